/*
 * Writes channel=wechat into the caller's map, replacing any earlier channel value.
 */
package com.welnetro.rank.activity

internal object WechatChannelSetter {
    fun putWechatChannel(params: HashMap<String, String>) {
        params.put("channel", "wechat")
    }
}
