/*
 * ARouter provider for push control: setting an alias with an optional result callback, resuming
 * or stopping push, and clearing shown notifications.
 */
package com.welnetro.base.service

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface PushInterfaceService : IProvider {
    fun setAlias(context: Context, alias: String, callback: AliasCallback?)
    fun resumePush(context: Context)
    fun stopPush(context: Context)
    fun clearNotifications(context: Context)

    interface AliasCallback {
        fun onAliasResult(code: Int, alias: String?, tags: Set<String>?)
    }
}
