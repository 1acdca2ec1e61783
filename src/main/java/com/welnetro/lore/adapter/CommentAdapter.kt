package com.welnetro.lore.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.g_2
import com.chad.library.adapter.base.a_2
import com.chad.library.adapter.base.b_2
import com.chad.library.adapter.base.c_2
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R
import com.welnetro.lore.bean.CommentBean
import com.welnetro.lore.view.LandLayoutVideo
import com.welnetro.lore.view.MyGridLayoutManager
import org.json.JSONArray

/**
 * Each row's commentType picks its layout from the table below, so every type used in data needs
 * an entry there.
 */
class CommentAdapter : a_2<CommentBean, c_2>(null) {
    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_SINGLE_IMAGE = 1
        const val TYPE_VIDEO = 2
        const val TYPE_COLUMN = 3
        const val TYPE_TEXT = 4
    }

    init {
        a(TYPE_SINGLE_IMAGE, R.layout.column_detail_image_item_layout)
        a(TYPE_IMAGE, R.layout.column_detail_images_item_layout)
        a(TYPE_VIDEO, R.layout.column_detail_video_item_layout)
        a(TYPE_COLUMN, R.layout.comment_list_column_item_layout)
        a(TYPE_TEXT, R.layout.comment_list_item_layout)
    }

    override fun a(helper: c_2?, bean: CommentBean?) {
        // A commentType outside the five constants binds nothing.
        when (bean?.commentType) {
            // The three media types share the title, description, counters and like state; only
            // the media part differs below.
            TYPE_SINGLE_IMAGE, TYPE_IMAGE, TYPE_VIDEO -> {
                // 标题
                helper?.a(R.id.tv_lore_title, bean?.title)
                // Title "A" with content "B" shows as "【A】B".
                helper?.a(R.id.tv_desc, "【" + bean?.title + "】" + bean?.content)
                helper?.a(R.id.tv_like_count, bean?.praiseCount.toString())
                helper?.a(R.id.tv_comment_count, bean?.commentCount.toString())
                helper?.a(R.id.iv_like)
                    ?.a(R.id.iv_link)
                    ?.a(R.id.iv_comment)
                    ?.a(R.id.tv_desc)
                    ?.a(R.id.iv_share)
                // 是否点赞
                when (bean?.isPraise) { // 0：未点赞 1：已点赞
                    // Values other than 0 and 1 set no like icon.
                    0 -> helper?.b(R.id.iv_like, R.drawable.icon_like_normal)
                    1 -> helper?.b(R.id.iv_like, R.drawable.icon_like_focus)
                }
                // 图片
                when (bean?.commentType) {
                    TYPE_IMAGE -> { // 多张图片
                        val recyclerView = helper?.itemView?.findViewById<RecyclerView>(R.id.recycler_view)
                        // pic holds a JSON array of objects, each with an "img" URL.
                        val imageArray = JSONArray(bean?.pic)
                        // Exactly four images use two columns (a 2x2 grid); any other count uses
                        // three.
                        if (imageArray.length() == 4) {
                            recyclerView?.layoutManager = MyGridLayoutManager(b_4, 2)
                        } else {
                            recyclerView?.layoutManager = MyGridLayoutManager(b_4, 3)
                        }
                        val imageList = (0 until imageArray.length()).map {
                            val obj = imageArray.optJSONObject(it)
                            obj.optString("img")
                        }
                        // A new ImageAdapter is built on every bind, so a recycled row never keeps
                        // the previous row's images.
                        val adapter = ImageAdapter()
                        adapter.a(imageList)
                        adapter.a(CommentClickListener(adapter))
                        recyclerView?.adapter = adapter
                    }
                    TYPE_SINGLE_IMAGE -> { // 单张图
                        val iv_image = helper?.itemView?.findViewById<ImageView>(R.id.iv_image)

                        val imageArray = JSONArray(bean?.pic)

                        // Only the first element of the pic array is shown.
                        ImageLoader2.loadImageWithPlaceholder(iv_image?.context, imageArray.optJSONObject(0).optString("img"), iv_image)
                        helper?.a(R.id.iv_image)

                    }
                    TYPE_VIDEO -> { // 视频
                        val video = helper?.itemView?.findViewById<LandLayoutVideo>(R.id.iv_video)
                        // The thumbnail is always the default drawable, never taken from the bean,
                        // and a new ImageView is created on each bind.
                        val imageView = ImageView(b_4)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        imageView.setImageResource(R.drawable.default_entry_pic)

                        video?.setThumbImageView(imageView)
                    }
                }
            }
            TYPE_COLUMN -> {

                helper?.a(R.id.tv_column_title, bean?.columnName)?.a(R.id.tv_enter)

                val iv_column = helper?.itemView?.findViewById<ImageView>(R.id.iv_column)

                // Here pic is a plain URL, not a JSON array. The same URL also fills iv_column_bg
                // below.
                ImageLoader2.loadImageWithPlaceholder(b_4, bean?.pic, iv_column)

                val iv_column_bg = helper?.itemView?.findViewById<ImageView>(R.id.iv_column_bg)

                g_2.b(b_4)
                        .a(bean?.pic)
                        .a(jp.wasabeef.glide.transformations.a_2(b_4, 25))
                        .a(iv_column_bg)
            }
            TYPE_TEXT -> {
                // A missing userName falls back to "百科用户". createTime must be set, since a null
                // value throws.
                helper?.a(R.id.tv_nick, bean?.userName ?: "百科用户")
                        ?.a(R.id.tv_time, AppUtils.formatTimestamp(bean?.createTime!!))
                        ?.a(R.id.tv_content, bean?.content)
                val iv_avatar = helper?.itemView?.findViewById<ImageView>(R.id.iv_avatar)
                ImageLoader2.loadImageWithSize(b_4, bean?.userPic, iv_avatar, R.drawable.icon_head)
            }
        }

    }

    /**
     * Keeps the inner ImageAdapter so a tapped position can be looked up in that adapter's own
     * list.
     */
    internal inner class CommentClickListener(private val imageAdapter: ImageAdapter) : b_2.a {

        override fun a(adapter: b_2<*, *>?, view: View?, position: Int) {
            val data = imageAdapter.j().get(position)
        }

    }

}
