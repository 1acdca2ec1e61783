/*
 * Writes channel=baike into the caller's map, replacing any earlier channel value.
 */
package com.welnetro.rank.activity

internal object BaikeChannelSetter {
    fun putBaikeChannel(params: HashMap<String, String>) {
        params.put("channel", "baike")
    }
}
