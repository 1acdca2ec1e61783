/*
 * Holds one user's answers for a program: a nullable list of answer records, each with an optional
 * ServerResponse, plus identity and total fields.
 */
package com.welnetro.rank.bean

class RankOwnInfo {

    var answer_list: List<AnswerListBean>? = null
    var program_id:Int=0
    var user_nick: String?=null
    var user_iden: String?=null
    var answer_suc_total: String?=null
    var answer_total: String?=null

    class ServerResponse {
        var response_code: Int?=null
        var response_msg: String?=null
    }

    class AnswerListBean {

        var server_response: ServerResponse? = null
        var question_id:Int?= 0
        var question_seq:Int?= 0
        var answer_seq:Int?= 0
        var answer_suc_seq:Int?= 0
        /**
         * Like program_id, answer_type is a non-null Int defaulting to 0, whereas the other
         * numeric fields here are nullable.
         */
        var answer_type:Int=0
        var answer_stamp_1:Long?=0
        var answer_stamp_2:Long?=0
        var answer_stamp_3:Long?=0
        var answer_stamp_4:Long?=0
        var answer_stamp_5:Long?=0
        var answer_stamp_6:Long?=0
    }
}
