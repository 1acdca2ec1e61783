/*
 * Wraps one page of audio items: pageNow defaults to 0, while the list may stay null.
 */
package com.welnetro.fm.bean

class GuessULikeBean {
    var data: DataBean? = null
    var msg: String? = null
    var state: String? = null

    class DataBean {
        var pageNow: Int = 0
        var audioInfoList: List<AudioInfoBean>? = null
    }
}
