/*
 * JPush-backed PushInterfaceService registered with ARouter under /base/PushInterfaceService; each
 * call forwards straight to JPushInterface.
 */
package com.welnetro.base.service.impl

import android.content.Context

import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.service.PushInterfaceService

@Route(path = "/base/PushInterfaceService")
class PushInterfaceServiceImpl : PushInterfaceService {
    /**
     * ARouter calls init when it creates the provider; this one needs no setup.
     */
    override fun init(context: Context) {}

    override fun setAlias(context: Context, alias: String, callback: PushInterfaceService.AliasCallback?) {
        // The alias sent to JPush gets the prefix outer_, so alias 42 registers as outer_42; a
        // null callback stays null instead of being wrapped.
        JPushInterface.setAlias(context, "outer_" + alias, callback?.let { AliasCallbackAdapter(it) })
    }

    override fun resumePush(context: Context) {
        JPushInterface.resumePush(context)
    }

    override fun stopPush(context: Context) {
        JPushInterface.stopPush(context)
    }

    override fun clearNotifications(context: Context) {
        JPushInterface.clearAllNotifications(context)
    }

}
