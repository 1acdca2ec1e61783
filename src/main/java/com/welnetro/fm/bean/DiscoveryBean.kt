/*
 * Models a discovery response: state and msg, then data with three separate sections for programs,
 * a wrapped audio list and comments. Audio items use AudioInfoBean both inside each program and in
 * the standalone section, so one record type serves both places. All properties are mutable and
 * null by default.
 */
package com.welnetro.fm.bean

class DiscoveryBean {

    var state: String? = null
    var msg: String? = null
    var data: DataBean? = null

    class DataBean {

        var programInfo: List<ProgramInfoBean>? = null

        /**
         * An object, not a list, so the items are reached as data?.audioInfo?.audioInfoList.
         */
        var audioInfo: AudioInfo? = null

        var audioCommentInfo: List<AudioCommentInfoBean>? = null

        class ProgramInfoBean {
            var ID: String? = null
            var PROGRAM_TITLE: String? = null
            var PROGRAM_BRIEF: String? = null
            var PROGRAM_LABEL: String? = null
            var PROGRAM_DESC: String? = null
            var AUDIO_DESC: String? = null
            var PROGRAM_IMG_URL: String? = null
            var CREATE_TIME: String? = null
            var PROGRAM_IMG_ALT: String? = null
            var PROGRAM_STATUS: String? = null
            var CREATE_USER_NAME: String? = null
            var MODIFY_USER_NAME: String? = null
            var MODIFY_TIME: String? = null
            var PAYMENT_FORM: Int? = null
            var FMORDERMAP: Int? = null
            var PROGRAM_PRICE: Float? = null
            var PLAY_AUDIO_ID: String? = null
            var isBuy: Int? = null

            var isSubscribe: Int? = null
            var audioInfoList: List<AudioInfoBean>? = null
        }

        class AudioInfo {
            var audioInfoList: List<AudioInfoBean>? = null
        }

        /**
         * Unlike the other classes here, its properties are camelCase.
         */
        class AudioCommentInfoBean {
            var audioId: String? = null
            var audioTitle: String? = null
            var createTime: String? = null
            var audioComment: String? = null
            var commentImgUrl: String? = null
            var programId: String? = null
        }
    }
}
