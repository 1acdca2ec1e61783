package com.welnetro.rank.bean

/**
 * The answer of a question, pushed in the question group (JSON with type "answer"). answer is the
 * 1-based number of the right option; counts holds how many users picked each option.
 */
class RankAnswer {
    var type: String? = null
    var qid: Int = 0
    var seq: Int = 0
    var answer: Int = 0
    var counts: List<Int>? = null
    var time: Long = 0
    /** arrival time on this device, in milliseconds */
    var localTime: Long = 0
    /** stream time, in seconds, at which the answer was shown */
    var streamTime: Long = 0
}
