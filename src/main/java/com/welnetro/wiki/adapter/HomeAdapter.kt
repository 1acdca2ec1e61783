/*
 * Binds one HomeData to each row of the list: Glide loads its picture into the row's image, and
 * its title and summary are set as texts.
 */
package com.welnetro.wiki.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.HomeData

/**
 * Rows of the science news list: picture, entry title and news summary.
 */
class HomeAdapter(private val context: Context, @LayoutRes layoutResId: Int) :
        BaseQuickAdapter<HomeData, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: HomeData?) {
        // Glide is tied to the context given to the constructor, and the placeholder stays in the
        // image until the picture has loaded.
        Glide.with(context)
                .load(item?.archiveImgURL)
                .placeholder(R.drawable.default_news_cat_pic)
                .into(helper.getView<ImageView>(R.id.iv_home_img))
        // A null item passes null to both setText calls, so the row shows empty texts.
        helper.setText(R.id.tv_home_title, item?.docTitle)
        helper.setText(R.id.tv_home_summary, item?.newsSummary)
    }
}
