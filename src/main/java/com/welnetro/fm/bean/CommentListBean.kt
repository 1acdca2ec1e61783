/*
 * Models a comment-list response in three nested mutable classes: the outer state and msg, then
 * data, whose audioCommentList holds one AudioCommentListBean per comment; every level is
 * nullable, so readers must check each step.
 */
package com.welnetro.fm.bean

class CommentListBean {

    var state: String? = null
    var msg: String? = null

    var data: DataBean? = null

    class DataBean {

        /**
         * Null when the response carried no list, which is distinct from an empty list.
         */
        var audioCommentList: List<AudioCommentListBean>? = null

        class AudioCommentListBean {

            var ID: String? = null
            var AUDIO_ID: String? = null
            var AUDIO_COMMENT: String? = null
            var CREATE_TIME: String? = null
            var COMMENT_IMG_URL: String? = null //头像
            var CREATE_USER_NAME: String? = null
            var MODIFY_USER_NAME: String? = null
            var MODIFY_TIME: String? = null
            var COMMENT_STATUS: String? = null //0：未审核 1：审核通过
            var COMMEN_SOURCE: String? = null
            var PRIORITY_DISPLAY: String? = null
            var AUDIO_TITLE: String? = null
        }
    }
}
