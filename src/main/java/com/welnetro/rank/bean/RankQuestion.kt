package com.welnetro.rank.bean

/**
 * A question pushed in the question group (JSON with type "question"). time is the stream time at
 * which it shows, in milliseconds as sent and in seconds once ChatManager has divided it.
 */
class RankQuestion {
    var type: String? = null
    var qid: Int = 0
    /** 1-based number of the question in the programme */
    var seq: Int = 0
    var title: String? = null
    var options: List<String>? = null
    var time: Long = 0
    /** arrival time on this device, in milliseconds */
    var localTime: Long = 0
    /** stream time, in seconds, at which the question was shown */
    var streamTime: Long = 0
}
