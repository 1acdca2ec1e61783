/*
 * Holds a nested response: a top-level state and msg beside a DataBean that carries one
 * ProgramInfoBean and a list of AudioInfoBean items. Every property is a mutable var that defaults
 * to null, so readers must null-check each level. The one exception is currentDanmakuIndex, which
 * starts at 0.
 */
package com.welnetro.fm.bean

class FMBean {

    var data: DataBean? = null
    var state: String? = null
    var msg: String? = null

    class DataBean {

        var programInfo: ProgramInfoBean? = null
        var audioInfoList: List<AudioInfoBean>? = null

        class ProgramInfoBean {

            var ID: String? = null
            var PROGRAM_BRIEF: String? = null
            var PROGRAM_DESC: String? = null
            var PROGRAM_IMG_URL: String? = null
            /**
             * Price is a nullable Float, so fractional amounts are subject to floating-point
             * rounding.
             */
            var PROGRAM_PRICE: Float? = null
            var PROGRAM_STATUS: Int? = null
            var PROGRAM_TITLE: String? = null
            var PCOUNT: Int? = null
            var programLast: String? = null
            var PLAY_AUDIO_ID: String? = null
            var CREATE_TIME: String? = null
            var MODIFY_TIME: String? = null
            var PAYMENT_FORM: Int? = null
            var programState: Int? = null
            var FMORDERMAP: Int? = null
        }

        class AudioInfoBean {

            var ID: String? = null
            var PROGRAM_ID: String? = null
            var AUDIO_TITLE: String? = null
            var AUDIO_DESC: String? = null
            var AUDIO_URL: String? = null
            var AUDIO_IMG_URL: String? = null
            var CREATE_TIME: String? = null
            var CREATE_USER_NAME: String? = null
            var MODIFY_TIME: String? = null
            var MODIFY_USER_NAME: String? = null
            var PAYMENT_FORM: Int? = null
            var fmOrderMap: Int? = null
            var PROGRAM_TITLE: String? = null
            var CAN_LISTEN: Int? = null
            var COMMENT_NUM: String? = null
            var programPrice: Float? = null
            var isNew: Int? = null
            /**
             * This is the only non-nullable field. It starts at 0 on each new instance, and as a
             * var it can be advanced per item.
             */
            var currentDanmakuIndex: Int = 0
        }
    }
}
