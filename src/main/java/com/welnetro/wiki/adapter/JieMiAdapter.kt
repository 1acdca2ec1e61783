/*
 * Binds one JieMiResult to each row: Glide loads the article picture, the title is set, and an
 * advert marker is shown or hidden from isAd. A tap on the row starts an activity with the
 * article's address in the "url" extra. Advert rows go to AdDetailActivity; other rows go to
 * WebviewActivity, which also gets an "entry" extra.
 */
package com.welnetro.wiki.adapter

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.activity.AdDetailActivity
import com.welnetro.wiki.activity.WebviewActivity
import com.welnetro.wiki.bean.JieMiResult

/**
 * Rows of the JieMi article list. Tapping an article opens it in a web page; the advert row
 * (isAd 1) is marked and opens the advert page.
 */
class JieMiAdapter : BaseQuickAdapter<JieMiResult, BaseViewHolder>(R.layout.recycler_view_item_jiemi) {

    override fun convert(helper: BaseViewHolder, item: JieMiResult?) {
        Glide.with(mContext)
                .load(item?.article_img)
                .placeholder(R.drawable.default_news_cat_pic)
                .into(helper.getView<ImageView>(R.id.iv_jiemi_img))
        helper.setText(R.id.tv_jiemi_title, item?.article_title)
        val isAd = item?.isAd == 1
        // setGone keeps the marker visible only for isAd 1 and removes it from the layout for any
        // other value or a null item.
        helper.setGone(R.id.tv_jiemi_ad, isAd)
        helper.itemView.setOnClickListener {
            // A row without an address ignores the tap, so no activity is started with a null url.
            val url = item?.article_url ?: return@setOnClickListener
            val intent = if (isAd) {
                Intent(mContext, AdDetailActivity::class.java)
            } else {
                Intent(mContext, WebviewActivity::class.java).putExtra("entry", "百科解密")
            }
            intent.putExtra("url", url)
            mContext.startActivity(intent)
        }
    }
}
