/*
 * Pages through a list of audio comments, inflating one view per page with the commenter image,
 * comment text, formatted date and audio title. Tapping a page opens the player route for that
 * audio. Each page's view is returned as its own key, which isViewFromObject, instantiateItem and
 * destroyItem rely on together.
 */
package com.welnetro.fm.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.welnetro.fm.R
import com.welnetro.fm.bean.DiscoveryBean
import com.welnetro.fm.util.formatDate

class HotspotPagerAdapter : PagerAdapter() {
    /**
     * A null list gives zero pages. After this is reassigned, the host must call
     * notifyDataSetChanged for the pager to pick up the new size.
     */
    var comments: List<DiscoveryBean.DataBean.AudioCommentInfoBean>? = null
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = comments?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemBean = comments!![position]
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.view_pager_item_hotspot, container,
            false)
        Glide.with(container.context).load(itemBean.commentImgUrl).centerCrop().into(itemView.findViewById(R.id
            .iv_avator) as ImageView)
        (itemView.findViewById(R.id.tv_content) as TextView).text = itemBean.audioComment
        val createTime = itemBean.createTime
        (itemView.findViewById(R.id.tv_date) as TextView).text = if (createTime != null) createTime.formatDate() else null
        (itemView.findViewById(R.id.tv_source) as TextView).text = itemBean.audioTitle
        itemView.setOnClickListener {
            ARouter.getInstance().build("/FM/FMPlayActivity").withString("program_id", itemBean.programId)
                .withString("audio_id", itemBean.audioId).navigation()
        }
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as? View)
    }


}
