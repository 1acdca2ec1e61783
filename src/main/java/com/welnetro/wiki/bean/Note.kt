package com.welnetro.wiki.bean

/**
 * One note; tips is a comma separated tag list and content the note's html.
 */
class Note {
    var id: Int = 0
    var title: String? = null
    var content: String? = null
    var updateTime: Long = 0
    var tips: String? = null
    var url: String? = null
}
