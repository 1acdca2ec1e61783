/*
 * Wraps state, msg and one page of items: pageNow starts at 0, and audioInfo may stay null.
 */
package com.welnetro.fm.bean

class ProgramListBean {

    var data: DataBean? = null
    var state: String? = null
    var msg: String? = null

    class DataBean {

        var pageNow: Int = 0
        var audioInfo: List<AudioInfoBean>? = null
    }
}
