/*
 * Wraps a program, an audio item or a more link as one row of a multi-type adapter list, whose
 * layout getItemType picks from type.
 */
package com.welnetro.fm.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class DiscoveryRecommendBean : MultiItemEntity {

    /**
     * Defaults to TYPE_AUDIO, so a row whose type is never set is treated as audio.
     */
    var type = TYPE_AUDIO
    var programInfo: DiscoveryBean.DataBean.ProgramInfoBean? = null

    override fun getItemType(): Int = type
    var audioInfo: AudioInfoBean? = null
    var programId: String? = null

    companion object {
        /**
         * 专题
         */
        const val TYPE_PROGRAM = 0
        /**
         * 音频
         */
        const val TYPE_AUDIO = 1
        /**
         * 专题更多
         */
        const val TYPE_MORE = 2
    }
}
