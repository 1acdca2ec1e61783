/*
 * Wraps the app's PushInterfaceService.AliasCallback as a JPush TagAliasCallback, passing the
 * result code, alias and tags through unchanged.
 */
package com.welnetro.base.service.impl

import cn.jpush.android.api.TagAliasCallback

import com.welnetro.base.service.PushInterfaceService

internal class AliasCallbackAdapter(private val callback: PushInterfaceService.AliasCallback) : TagAliasCallback {
    override fun gotResult(code: Int, alias: String?, tags: Set<String>?) {
        callback.onAliasResult(code, alias, tags)
    }
}
