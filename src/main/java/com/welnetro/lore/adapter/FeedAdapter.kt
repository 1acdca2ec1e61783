/*
 * Binds a mixed feed of beans into a RecyclerView, with one layout registered per item type and a
 * video view holder supplied for type 5. For each row, convert first fills a shared header for
 * non-ad beans of feedType 1 to 5, then runs a branch chosen by feedType, and finally hides the
 * subscribe view. Most taps are registered as child view ids, so they reach whatever child-click
 * listener the owner sets on this adapter. Image taps in types 2 and 3 instead go to the nested
 * listener classes, which log an event and open a screen through ARouter.
 */
package com.welnetro.lore.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.ImageLoader2
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.lore.R
import com.welnetro.lore.bean.FeedBean
import com.welnetro.lore.util.NotificationUtil
import com.welnetro.lore.view.MyGridLayoutManager
import com.welnetro.lore.view.VideoViewHolder
import org.json.JSONArray

/**
 * The adapter starts with no data (null is passed to the base class), so rows appear only after
 * data is set later; the context is kept for image loading in convert.
 */
class FeedAdapter(private val context: Context) :
        BaseMultiItemQuickAdapter<FeedBean.DataBean, BaseViewHolder>(null) {
    /**
     * Each number maps an item type to the layout inflated for it. The convert branches below look
     * up view ids by feedType and assume the row was inflated from the layout registered under
     * that same number.
     */
    init {
        addItemType(1, R.layout.recycler_view_item_lore_text)
        addItemType(2, R.layout.recycler_view_item_lore_image)
        addItemType(3, R.layout.recycler_view_item_lore_images)
        addItemType(4, R.layout.recycler_view_item_lore_four_images)
        addItemType(5, R.layout.recycler_view_item_lore_video)
        addItemType(6, R.layout.recycler_view_item_lore_just_see)
        addItemType(11, R.layout.recycler_view_item_decryption_text)
        addItemType(12, R.layout.recycler_view_item_decryption_image)
        addItemType(14, R.layout.recycler_view_item_decryption_right_image)
        addItemType(15, R.layout.recycler_view_item_decryption_more_image)
        addItemType(21, R.layout.recycler_view_item_feed_micro_baike)
    }

    /**
     * Routes through the base class, which calls onCreateDefViewHolder for item types, so that the video
     * override below also applies here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * View type 5 gets a VideoViewHolder tied to this adapter. It is inflated against the parent without
     * attaching, so the root's layout params are resolved against the RecyclerView. All other types go to
     * the base class.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == 5) {
            val context = parent.context
            val view = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_lore_video, parent, false)
            val videoViewHolder = VideoViewHolder(context, view)
            videoViewHolder.setAdapter(this)
            return videoViewHolder
        } else {
            return super.onCreateDefViewHolder(parent, viewType)
        }
    }

    /**
     * 展示数据
     * @param helper
     * @param bean
     */
    override fun convert(helper: BaseViewHolder, bean: FeedBean.DataBean?) {
        // Shared header for non-ad beans of types 1 to 5. Ad beans of types 2, 3 and 5 fill these
        // same views from their ad fields in their own branches instead.
        if (bean != null && (bean.feedType == 1
                || bean.feedType == 2
                || bean.feedType == 3
                || bean.feedType == 4
                || bean.feedType == 5)) {

            if (!bean.isAd) {
                val ivColumn = helper.itemView?.findViewById<ImageView>(R.id.iv_column)
                ImageLoader2.loadImageWithPlaceholder(context, bean.columnPic, ivColumn)
                helper.setText(R.id.tv_column_title, "#" + bean.columnName + "#")

                helper.setText(R.id.tv_lore_title, bean.title)
                // Drops everything up to and including the first closing bracket when an opening
                // bracket comes before it. For example, "ab【x】cd" gives begin 2 and end 4, so it
                // becomes "cd". If "】" comes first, or either bracket is missing, the text is kept
                // as it is.
                var desc = bean.content
                desc?.let {
                    val begin = desc!!.indexOf("【")
                    val end = desc!!.indexOf("】")
                    if (end > begin && begin > -1) {
                        desc = desc!!.substring(end + 1)
                    }
                }
                helper.setText(R.id.tv_desc, desc)

                // setGone(id, true) makes the view visible and false makes it gone. So the like
                // count shows only when it is above zero; at zero it is cleared and hidden.
                if (bean.praiseCount > 0) {
                    helper.setText(R.id.tv_like, bean.praiseCount.toString())
                    helper.setGone(R.id.tv_like, true)
                } else {
                    helper.setText(R.id.tv_like, null as CharSequence?)
                    helper.setGone(R.id.tv_like, false)
                }
                // Unlike the like count, the comment view keeps its visibility at zero and only
                // has its text emptied.
                if (bean.commentCount > 0) {
                    helper.setText(R.id.tv_comment, bean.commentCount.toString())
                } else {
                    helper.setText(R.id.tv_comment, "")
                }

                // 点击事件
                helper.addOnClickListener(R.id.ll_like)
                        ?.addOnClickListener(R.id.iv_link)
                        ?.addOnClickListener(R.id.ll_comment)
                        ?.addOnClickListener(R.id.tv_subscribe)?.addOnClickListener(R.id.tv_column_title)
                        ?.addOnClickListener(R.id.iv_column)
                        ?.addOnClickListener(R.id.tv_desc)
                        ?.addOnClickListener(R.id.iv_share)

                val ivFollow = helper.getView(R.id.tv_subscribe) as TextView
                // Both selected states are set on every bind, true or false, so a recycled holder
                // never carries over the previous row's state.
                ivFollow.setSelected(bean.isSubscribe == 1)
                val llLike = helper.getView(R.id.ll_like) as LinearLayout
                llLike.setSelected(bean.isPraise == 1)
            }

        }

        // A null bean skips every branch and reaches only the final subscribe-hiding step.
        if (bean != null) when (bean.feedType) {
            1//feed_type	是	int	1文字2图片3多图5视频11文章
            -> {
                // The link icon shows only when the bean has a non-empty url. The other non-ad
                // branches use the same rule.
                helper.setGone(R.id.iv_link, !TextUtils.isEmpty(bean.url))
            }
            2//feed_type	是	int	1文字2图片3多图5视频11文章
            -> {
                // Ad rows take their header from the ad fields (logo, ownerName, adTitle, adDesc).
                // They hide like, comment, link, share and subscribe, and show the ad label. The
                // non-ad branch sets every one of these views back, so recycled holders stay
                // consistent.
                if (bean.isAd) {// 广告
                    val ivColumn = helper.itemView.findViewById<ImageView>(R.id.iv_column)
                    ImageLoader2.loadImageWithPlaceholder(context, bean.logo, ivColumn)
                    helper.setText(R.id.tv_column_title, "#" + bean.ownerName + "#")
                    helper.setText(R.id.tv_lore_title, bean.adTitle)

                    helper.setText(R.id.tv_desc, bean.adDesc)

                    val ivPic = helper.itemView.findViewById<ImageView>(R.id.iv_image)
                    ImageLoader2.loadImageWithPlaceholder(context, bean.adPic, ivPic)
                    // Ad image taps go through the child-click path, while the non-ad image below
                    // uses its own click listener.
                    helper.addOnClickListener(R.id.iv_column)?.
                            addOnClickListener(R.id.tv_column_title)?.
                            addOnClickListener(R.id.tv_lore_title)?.
                            addOnClickListener(R.id.iv_image)

                    helper.setGone(R.id.ll_like, false)
                    helper.setGone(R.id.ll_comment, false)
                    helper.setGone(R.id.iv_link, false)
                    helper.setGone(R.id.iv_share, false)
                    helper.setGone(R.id.tv_ad, true)
                    helper.setGone(R.id.tv_subscribe, false)
                } else {// feed
                    val imageView = helper.itemView.findViewById<ImageView>(R.id.iv_image)
                    val picJson = bean.pic

                    // pic is parsed as a JSON array of objects, and only the first object's "img"
                    // is loaded. A null or malformed string makes the JSONArray constructor throw
                    // out of convert.
                    val image = JSONArray(picJson)
                    val url = image.optJSONObject(0).optString("img")
                    ImageLoader2.loadImageWithPlaceholder(imageView.context, url, imageView)
                    // A direct listener replaces any earlier one on this view, so a recycled
                    // holder always opens the current bean's images.
                    imageView.setOnClickListener(ImageClickListener(bean))

                    helper.setGone(R.id.ll_like, true)
                    helper.setGone(R.id.ll_comment, true)
                    helper.setGone(R.id.iv_link, !TextUtils.isEmpty(bean.url))
                    helper.setGone(R.id.iv_share, true)
                    helper.setGone(R.id.tv_ad, false)
                    helper.setGone(R.id.tv_subscribe, true)
                }
            }
            3//feed_type	是	int	1文字2图片3多图5视频11文章
            -> {
                // A new ImageAdapter is built on every bind and attached at the end of this
                // branch, replacing the one from any earlier bind of this holder.
                val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recycler_view)

                val imageAdapter = ImageAdapter()
                if (bean.isAd) {// 广告
                    val ivColumn = helper.itemView.findViewById<ImageView>(R.id.iv_column)
                    ImageLoader2.loadImageWithPlaceholder(context, bean.logo, ivColumn)
                    helper.setText(R.id.tv_column_title, "#" + bean.ownerName + "#")
                    helper.setText(R.id.tv_lore_title, bean.adTitle)

                    helper.setText(R.id.tv_desc, bean.adDesc)
                    helper.addOnClickListener(R.id.iv_column)?.
                            addOnClickListener(R.id.tv_column_title)?.
                            addOnClickListener(R.id.tv_lore_title)

                    helper.setGone(R.id.ll_like, false)
                    helper.setGone(R.id.ll_comment, false)
                    helper.setGone(R.id.iv_link, false)
                    helper.setGone(R.id.iv_share, false)
                    helper.setGone(R.id.tv_ad, true)
                    helper.setGone(R.id.tv_subscribe, false)
                    // The image grid is shown only when picInfo is non-null and non-empty;
                    // otherwise it is hidden. Its items are the adPic values in picInfo order,
                    // which AdImageClickListener relies on when it indexes picInfo by the tapped
                    // position.
                    bean.picInfo?.let {
                        if (it.isNotEmpty()) {
                            recyclerView.setLayoutManager(MyGridLayoutManager(context, 3))
                            recyclerView.visibility = View.VISIBLE
                            val data = it.map { it.adPic }
                            imageAdapter.setOnItemClickListener(AdImageClickListener(bean))
                            imageAdapter.setNewData(data)
                        } else {
                            recyclerView.visibility = View.GONE
                        }
                    } ?: kotlin.run {
                        recyclerView.visibility = View.GONE
                    }

                } else {
                    helper.setGone(R.id.ll_like, true)
                    helper.setGone(R.id.ll_comment, true)
                    helper.setGone(R.id.iv_link, !TextUtils.isEmpty(bean.url))
                    helper.setGone(R.id.iv_share, true)
                    helper.setGone(R.id.tv_ad, false)
                    helper.setGone(R.id.tv_subscribe, true)


                    // The count of entries in pic picks the grid. For example, 4 images use 2
                    // columns, giving a 2 by 2 grid, while 5 images use 3 columns, giving rows of
                    // 3 and 2.
                    val picJson = bean.pic

                    val jsonArray = JSONArray(picJson)
                    if (jsonArray.length() == 4) {
                        recyclerView.setLayoutManager(
                                GridLayoutManager(context, 2))

                    } else {
                        recyclerView.setLayoutManager(MyGridLayoutManager(context, 3))
                    }
                    // Builds one URL per entry from its "img" field. For an empty array the range
                    // 0..-1 is empty, so the list is empty too.
                    val data = (0..jsonArray.length() - 1).map { jsonArray.optJSONObject(it).optString("img") }
                    imageAdapter.setOnItemClickListener(IndexImageClickListener(bean))
                    imageAdapter.setNewData(data)
                    recyclerView.visibility = View.VISIBLE
                }
                // The new adapter is attached in both the ad and non-ad cases, even when the grid
                // has just been hidden.
                recyclerView.setAdapter(imageAdapter)
            }
            4//feed_type	是	int	1文字2图片3多图5视频11文章
            -> {
                // The first two slots are always filled. The second uses a safe call, so a
                // one-entry array passes a null URL for slot 2. Slots 3 and 4 are shown and made
                // clickable only when there are exactly 4 entries. With 3 entries, for example,
                // the third image is not shown.
                val picJson = bean.pic
                val jsonArray = JSONArray(picJson)
                val image1 = helper.itemView?.findViewById<ImageView>(R.id.iv_image_1)
                val image2 = helper.itemView?.findViewById<ImageView>(R.id.iv_image_2)
                val image3 = helper.itemView?.findViewById<ImageView>(R.id.iv_image_3)
                val image4 = helper.itemView?.findViewById<ImageView>(R.id.iv_image_4)
                ImageLoader2.loadImageWithPlaceholder(context, jsonArray.optJSONObject(0).optString("img"), image1)
                ImageLoader2.loadImageWithPlaceholder(context, jsonArray.optJSONObject(1)?.optString("img"), image2)
                helper.addOnClickListener(R.id.iv_image_1)?.addOnClickListener(R.id.iv_image_2)
                if (jsonArray.length() == 4) {
                    image3?.visibility = View.VISIBLE
                    image4?.visibility = View.VISIBLE
                    ImageLoader2.loadImageWithPlaceholder(context, jsonArray.optJSONObject(2).optString("img"), image3)
                    ImageLoader2.loadImageWithPlaceholder(context, jsonArray.optJSONObject(3).optString("img"), image4)
                    helper.addOnClickListener(R.id.iv_image_3)?.addOnClickListener(R.id.iv_image_4)
                } else {
                    image3?.visibility = View.GONE
                    image4?.visibility = View.GONE
                }
                helper.setGone(R.id.iv_link, !TextUtils.isEmpty(bean.url))
            }
            5//feed_type	是	int	1文字2图片3多图5视频11文章
            -> {
                // The ad or non-ad header and controls are set here, and then the holder is bound
                // with its layout position and the tag "ad" or "lore". The cast to VideoViewHolder
                // relies on onCreateDefViewHolder creating that holder for view type 5.
                if (bean.isAd) {// 广告
                    val ivColumn = helper.itemView.findViewById<ImageView>(R.id.iv_column)
                    ImageLoader2.loadImageWithPlaceholder(context, bean.logo, ivColumn)
                    helper.setText(R.id.tv_column_title, "#" + bean.ownerName + "#")
                    helper.setText(R.id.tv_lore_title, bean.adTitle)

                    helper.setText(R.id.tv_desc, bean.adDesc)
                    helper.addOnClickListener(R.id.iv_column)?.
                            addOnClickListener(R.id.tv_column_title)?.
                            addOnClickListener(R.id.tv_lore_title)

                    helper.setGone(R.id.ll_like, false)
                    helper.setGone(R.id.ll_comment, false)
                    helper.setGone(R.id.iv_link, false)
                    helper.setGone(R.id.iv_share, false)
                    helper.setGone(R.id.tv_ad, true)
                    helper.setGone(R.id.tv_subscribe, false)


                    (helper as VideoViewHolder).bind(helper.layoutPosition, bean, "ad")

                } else {
                    helper.setGone(R.id.ll_like, true)
                    helper.setGone(R.id.ll_comment, true)
                    helper.setGone(R.id.iv_link, !TextUtils.isEmpty(bean.url))
                    helper.setGone(R.id.iv_share, true)
                    helper.setGone(R.id.tv_ad, false)
                    helper.setGone(R.id.tv_subscribe, true)


                    (helper as VideoViewHolder).bind(helper.layoutPosition, bean, "lore")


                }
            }
            6//feed_type	是	int	1文字2图片3多图5视频11文章
            -> {
                // The refresh row reads the timestamp stored under "recommend_time", turns it into
                // relative text with NotificationUtil.formatTimeAgo, and puts that text in front
                // of the fixed prompt.
                helper.addOnClickListener(R.id.ll_refresh)
                val timeStamp = PreferenceUtils.getLong2("recommend_time")
                val time = NotificationUtil.formatTimeAgo(timeStamp)
                helper.setText(R.id.tv_refresh, "${time}看到这里，点击刷新")
            }

            11// 解密
            -> {
                // Ad rows show adTitle and ownerName and only make the title tappable. Link and
                // share are hidden and the ad label is shown; the non-ad branch reverses these.
                if (bean.isAd) {// 广告
                    helper.setText(R.id.tv_title, bean.adTitle)
                    helper.setText(R.id.tv_author, bean.ownerName)
                    helper.addOnClickListener(R.id.tv_title)
                    helper.setGone(R.id.iv_link, false)
                    helper.setGone(R.id.iv_share, false)
                    helper.setGone(R.id.tv_ad, true)
                } else {
                    helper.setText(R.id.tv_title, bean.article_title)
                    helper.setText(R.id.tv_author, bean.article_author)
                    helper.addOnClickListener(R.id.iv_link)
                    helper.addOnClickListener(R.id.iv_share)


                    helper.setGone(R.id.iv_link, true)
                    helper.setGone(R.id.iv_share, true)

                    helper.setGone(R.id.tv_ad, false)
                    helper.addOnClickListener(R.id.tv_title)
                            ?.addOnClickListener(R.id.iv_link)
                            ?.addOnClickListener(R.id.iv_share)
                }
            }
            12// 解密
            -> {
                // Type 12 has no ad branch, so it always uses the article fields and makes title,
                // picture, link and share tappable.
                helper.setText(R.id.tv_title, bean.article_title)
                val ivETime = helper.getView<ImageView>(R.id.iv_pic)
                ImageLoader2.loadImageWithPlaceholder(context, bean.article_img, ivETime)

                helper.setText(R.id.tv_author, bean.article_author)
                helper.addOnClickListener(R.id.tv_title)?.
                        addOnClickListener(R.id.iv_pic)?.
                        addOnClickListener(R.id.iv_link)?.
                        addOnClickListener(R.id.iv_share)
            }
            14// 解密
            -> {
                if (bean.isAd) {// 广告
                    helper.setText(R.id.tv_title, bean.adTitle)
                    val ivETime = helper.getView<ImageView>(R.id.iv_pic)
                    ImageLoader2.loadImageWithPlaceholder(context, bean.adPic, ivETime)

                    helper.setText(R.id.tv_author, bean.ownerName)
                    // addOnClickListener and setGone both return the holder, so clicks and
                    // visibility can be set in one chain.
                    helper.addOnClickListener(R.id.tv_title)?.
                            addOnClickListener(R.id.iv_pic)?.
                            setGone(R.id.iv_link, false)?.
                            setGone(R.id.iv_share, false)?.
                            setGone(R.id.tv_ad, true)
                } else {

                    helper.setText(R.id.tv_title, bean.article_title)
                    val ivETime = helper.getView<ImageView>(R.id.iv_pic)
                    ImageLoader2.loadImageWithPlaceholder(context, bean.article_img, ivETime)

                    helper.setText(R.id.tv_author, bean.article_author)

                    helper.addOnClickListener(R.id.iv_link)
                    helper.addOnClickListener(R.id.iv_share)


                    helper.setGone(R.id.iv_link, true)
                    helper.setGone(R.id.iv_share, true)

                    helper.setGone(R.id.tv_ad, false)

                    helper.addOnClickListener(R.id.tv_title)
                            ?.addOnClickListener(R.id.iv_pic)
                            ?.addOnClickListener(R.id.iv_link)
                            ?.addOnClickListener(R.id.iv_share)
                }
            }
            15// 解密
            -> {
                helper.setText(R.id.tv_title, bean.article_title)
                val iV1 = helper.getView<ImageView>(R.id.iv_pic1)
                val iV2 = helper.getView<ImageView>(R.id.iv_pic2)
                val iV3 = helper.getView<ImageView>(R.id.iv_pic3)
                // Fills up to three picture slots from article_img_list, and null is passed for
                // slots with no entry. For example, 2 entries fill slots 1 and 2 and send null to
                // slot 3, while 5 entries use only the first three.
                val list = bean.article_img_list
                if (list.isNullOrEmpty()) {
                    ImageLoader2.loadImageWithPlaceholder(context, null, iV1)
                    ImageLoader2.loadImageWithPlaceholder(context, null, iV2)
                    ImageLoader2.loadImageWithPlaceholder(context, null, iV3)
                } else {
                    if (list.size == 1) {
                        ImageLoader2.loadImageWithPlaceholder(context, list[0], iV1)
                        ImageLoader2.loadImageWithPlaceholder(context, null, iV2)
                        ImageLoader2.loadImageWithPlaceholder(context, null, iV3)
                    } else if (list.size == 2) {
                        ImageLoader2.loadImageWithPlaceholder(context, list[0], iV1)
                        ImageLoader2.loadImageWithPlaceholder(context, list[1], iV2)
                        ImageLoader2.loadImageWithPlaceholder(context, null, iV3)
                    } else {
                        ImageLoader2.loadImageWithPlaceholder(context, list[0], iV1)
                        ImageLoader2.loadImageWithPlaceholder(context, list[1], iV2)
                        ImageLoader2.loadImageWithPlaceholder(context, list[2], iV3)
                    }
                }
                helper.setText(R.id.tv_author, bean.article_author)
                helper.addOnClickListener(R.id.tv_title)?.
                        addOnClickListener(R.id.iv_pic1)?.
                        addOnClickListener(R.id.iv_pic2)?.
                        addOnClickListener(R.id.iv_pic3)?.
                        addOnClickListener(R.id.iv_link)?.
                        addOnClickListener(R.id.iv_share)
            }
            21 -> {
                //知识卡
                var topic = bean.categoryList?.firstOrNull()?.categoryName ?: ""
                // The topic is the first category's name, or empty when there is none, cut to 15
                // characters before the surrounding # marks are added. For example, a 20-character
                // name keeps its first 15 characters.
                if (topic.length > 15) {
                    topic = topic.substring(0, 15)
                }
                helper.setText(R.id.tv_column_title, "#" + topic + "#")
                // Same bracket stripping as the description in the shared header: text up to and
                // including the first "】" is dropped when a "【" comes before it.
                var title: String? = bean.title
                title?.let {
                    val begin = title!!.indexOf("【")
                    val end = title!!.indexOf("】")
                    if (end > begin && begin > -1) {
                        title = title!!.substring(end + 1)
                    }
                }
                helper.setText(R.id.tv_title, title)
                helper.setText(R.id.tv_summary, bean.summary)

                val ivPic = helper.getView(R.id.iv_pic) as ImageView
                // The picture is hidden when firstimg is null or empty. Otherwise "_140" in the
                // URL is replaced with "_s" before it is loaded.
                if (TextUtils.isEmpty(bean.firstimg)) {
                    ivPic.visibility = View.GONE
                } else {
                    ivPic.visibility = View.VISIBLE
                    ImageLoader2.loadImageWithPlaceholder(context,
                            bean.firstimg?.replace("_140", "_s"),
                            ivPic)
                }
                helper.addOnClickListener(R.id.iv_column)
                helper.addOnClickListener(R.id.iv_column)?.
                        addOnClickListener(R.id.tv_column_title)?.
                        addOnClickListener(R.id.cl_micro_baike)?.
                        addOnClickListener(R.id.iv_pic)?.
                        addOnClickListener(R.id.iv_link)?.
                        addOnClickListener(R.id.iv_share)
            }
        }
        // Runs after every branch, including for a null bean. The subscribe view ends up gone in
        // any layout that has it, whatever visibility the code above set. The safe call skips
        // layouts without that id.
        helper.itemView.findViewById<TextView>(R.id.tv_subscribe)?.visibility = View.GONE
    }

    /**
     * Handles a tap on the single non-ad image of type 2. It logs the column name, title and id,
     * each defaulting to an empty string or the id as text. It then opens the image viewer with
     * type "lore" and the raw pic JSON string, and passes no position.
     */
    class ImageClickListener(val bean: FeedBean.DataBean) : View.OnClickListener {


        override fun onClick(v: View) {
            EventTracker.sendEvent("event_index_lore_pic") { map ->
                map.put("话题名称", bean.columnName ?: "")
                map.put("知识卡标题", bean.title ?: "")
                map.put("知识卡id", bean.id.toString())
            }

            val pic = bean.pic

            ARouter.getInstance().build("/Lore/ViewImageActivity")
                    .withString("type", "lore")
                    .withString("pic", pic).navigation()
        }
    }


    /**
     * Handles a tap on a non-ad grid image of type 3. It logs the event without parameters and
     * opens the same viewer with the pic JSON. The tapped position matches the index in that JSON
     * array, because the grid items were built from it in order.
     */
    class IndexImageClickListener(val bean: FeedBean.DataBean) :
            BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int) {
            EventTracker.sendEvent("event_lore_index_pic")
            val pic = bean.pic

            ARouter.getInstance().build("/Lore/ViewImageActivity")
                    .withString("type", "lore")
                    .withInt("position", position)
                    .withString("pic", pic).navigation()
        }
    }

    /**
     * Handles a tap on an ad grid image of type 3. It logs the same parameters as
     * ImageClickListener, then opens the ad detail screen with the adPicUrl of the tapped picInfo
     * entry. The position lines up with picInfo because the grid data was mapped from picInfo in
     * the same order.
     */
    class AdImageClickListener(val bean: FeedBean.DataBean) :
            BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int) {
            EventTracker.sendEvent("event_index_lore_pic") { map ->
                map.put("话题名称", bean.columnName ?: "")
                map.put("知识卡标题", bean.title ?: "")
                map.put("知识卡id", bean.id.toString())
            }
            ARouter.getInstance().build("/app/AdDetailActivity").
                    withString("url", bean.picInfo!![position].adPicUrl)
                    .navigation()
        }
    }
}
