/*
 * Renders a mixed list of posts, column cards and user comments with one multi-type adapter. The
 * init block maps each type constant to its own layout. convert then branches on commentType. The
 * three media types share title, description, counts, like icon and child-click binding. They then
 * fill a nested image grid parsed from the JSON in pic, a single image or a video player. Column
 * cards show a sharp and a blurred copy of one picture, and text comments show the author's name,
 * time, avatar and content.
 */
package com.welnetro.lore.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R
import com.welnetro.lore.bean.CommentBean
import com.welnetro.lore.view.LandLayoutVideo
import com.welnetro.lore.view.MyGridLayoutManager
import org.json.JSONArray

class CommentAdapter : BaseMultiItemQuickAdapter<CommentBean, BaseViewHolder>(null) {
    /**
     * These values serve both as the view types registered in init and as the commentType values
     * matched in convert.
     */
    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_SINGLE_IMAGE = 1
        const val TYPE_VIDEO = 2
        const val TYPE_COLUMN = 3
        const val TYPE_TEXT = 4
    }

    /**
     * The library inflates the layout from each bean's item type, while convert branches on
     * commentType. The two must agree, or the view ids looked up below will not exist in the
     * inflated row.
     */
    init {
        addItemType(TYPE_SINGLE_IMAGE, R.layout.column_detail_image_item_layout)
        addItemType(TYPE_IMAGE, R.layout.column_detail_images_item_layout)
        addItemType(TYPE_VIDEO, R.layout.column_detail_video_item_layout)
        addItemType(TYPE_COLUMN, R.layout.comment_list_column_item_layout)
        addItemType(TYPE_TEXT, R.layout.comment_list_item_layout)
    }

    override fun convert(helper: BaseViewHolder?, bean: CommentBean?) {
        // A null bean, or a commentType outside these five, leaves the row unbound.
        when (bean?.commentType) {
            TYPE_SINGLE_IMAGE, TYPE_IMAGE, TYPE_VIDEO -> {
                // 标题
                helper?.setText(R.id.tv_lore_title, bean?.title)
                // A title "A" with content "B" is shown as "【A】B".
                helper?.setText(R.id.tv_desc, "【" + bean?.title + "】" + bean?.content)
                helper?.setText(R.id.tv_like_count, bean?.praiseCount.toString())
                helper?.setText(R.id.tv_comment_count, bean?.commentCount.toString())
                helper?.addOnClickListener(R.id.iv_like)
                    ?.addOnClickListener(R.id.iv_link)
                    ?.addOnClickListener(R.id.iv_comment)
                    ?.addOnClickListener(R.id.tv_desc)
                    ?.addOnClickListener(R.id.iv_share)
                // 是否点赞
                when (bean?.isPraise) { // 0：未点赞 1：已点赞
                    // Only 0 and 1 set an icon. Any other value keeps whatever icon the recycled
                    // row already shows.
                    0 -> helper?.setImageResource(R.id.iv_like, R.drawable.icon_like_normal)
                    1 -> helper?.setImageResource(R.id.iv_like, R.drawable.icon_like_focus)
                }
                // 图片
                when (bean?.commentType) {
                    TYPE_IMAGE -> { // 多张图片
                        val recyclerView = helper?.itemView?.findViewById<RecyclerView>(R.id.recycler_view)
                        // pic holds a JSON array of objects, and each object carries its image URL
                        // under "img".
                        val imageArray = JSONArray(bean?.pic)
                        // Exactly four images form a 2x2 grid. Any other count uses three columns,
                        // so five images become rows of 3 and 2.
                        if (imageArray.length() == 4) {
                            recyclerView?.layoutManager = MyGridLayoutManager(mContext, 2)
                        } else {
                            recyclerView?.layoutManager = MyGridLayoutManager(mContext, 3)
                        }
                        // This keeps the array order, giving one URL per element.
                        val imageList = (0 until imageArray.length()).map {
                            val obj = imageArray.optJSONObject(it)
                            obj.optString("img")
                        }
                        // Each bind builds a fresh nested adapter and attaches it to this row's
                        // RecyclerView.
                        val adapter = ImageAdapter()
                        adapter.setNewData(imageList)
                        adapter.setOnItemChildClickListener(CommentClickListener(adapter))
                        recyclerView?.adapter = adapter
                    }
                    TYPE_SINGLE_IMAGE -> { // 单张图
                        val iv_image = helper?.itemView?.findViewById<ImageView>(R.id.iv_image)

                        // The pic JSON has the same shape as in the multi-image case, but only
                        // element 0 is displayed.
                        val imageArray = JSONArray(bean?.pic)

                        ImageLoader2.loadImageWithPlaceholder(iv_image?.context, imageArray.optJSONObject(0).optString("img"), iv_image)
                        // Taps on the single image go to the outer adapter's child-click listener,
                        // unlike grid images, which go to CommentClickListener.
                        helper?.addOnClickListener(R.id.iv_image)

                    }
                    TYPE_VIDEO -> { // 视频
                        // In the video layout, the iv_image id belongs to a LandLayoutVideo player
                        // rather than an ImageView.
                        val video = helper?.itemView?.findViewById<LandLayoutVideo>(R.id.iv_image)
                        // A new cover view with the default picture is created for every bind and
                        // set as the player's thumbnail.
                        val imageView = ImageView(mContext)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        imageView.setImageResource(R.drawable.default_entry_pic)

                        video?.setThumbImageView(imageView)
                        // This passes the video URL and the post title to the player.
                        video?.setUp(bean?.videoUrl, true, bean?.title)
                    }
                }
            }
            TYPE_COLUMN -> {

                // Only the enter button of a column card is reported as a child click.
                helper?.setText(R.id.tv_column_title, bean?.columnName)?.addOnClickListener(R.id.tv_enter)

                val iv_column = helper?.itemView?.findViewById<ImageView>(R.id.iv_column)

                ImageLoader2.loadImageWithPlaceholder(mContext, bean?.pic, iv_column)

                val iv_column_bg = helper?.itemView?.findViewById<ImageView>(R.id.iv_column_bg)

                // The same pic URL is loaded twice: sharp into iv_column above, and here with a
                // blur of radius 25 as the card background.
                Glide.with(mContext)
                        .load(bean?.pic)
                        .bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(mContext, Glide.get(mContext).bitmapPool, 25))
                        .into(iv_column_bg)
            }
            TYPE_TEXT -> {
                // A null userName shows a fixed default nickname. createTime is asserted non-null
                // before it is formatted.
                helper?.setText(R.id.tv_nick, bean?.userName ?: "百科用户")
                        ?.setText(R.id.tv_time, AppUtils.formatTimestamp(bean?.createTime!!))
                        ?.setText(R.id.tv_content, bean?.content)
                val iv_avatar = helper?.itemView?.findViewById<ImageView>(R.id.iv_avatar)
                // The avatar falls back to the icon_head placeholder while loading or when no
                // picture is available.
                ImageLoader2.loadImageWithPlaceholder(mContext, bean?.userPic, iv_avatar, R.drawable.icon_head)
            }
        }

    }

    /**
     * Receives child clicks from a nested image grid and looks up the tapped URL by position in
     * that grid's own adapter.
     */
    internal inner class CommentClickListener(private val imageAdapter: ImageAdapter) : BaseQuickAdapter.OnItemChildClickListener {

        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            val data = imageAdapter.getData().get(position)
        }

    }

}
