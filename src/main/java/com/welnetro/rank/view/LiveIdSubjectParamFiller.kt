package com.welnetro.rank.view

/**
 * 会填充live id与subject id参数的函数对象
 * @param subjectId subject_id 参数
 */
internal class LiveIdSubjectParamFiller(private val subjectId: Int?) : (HashMap<String, String>) -> Unit {
    override fun invoke(param: HashMap<String, String>) {
        fillLiveIdAndSubject(param)
    }

    /** 填充live id与subject id */
    private fun fillLiveIdAndSubject(param: HashMap<String, String>) {
        // Without own info, live_id becomes an empty string rather than being left out.
        param["live_id"] = RankView.ownInfo?.program_id?.toString() ?: ""
        // A null subjectId is stored as the text "null".
        param["subject_id"] = subjectId.toString()
    }
}
