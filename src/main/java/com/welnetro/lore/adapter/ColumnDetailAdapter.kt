/*
 * Binds a feed of knowledge-card items into rows of several layouts (text, single image,
 * multi-image grid, four images, video, and a column-change module), and handles subscribing to
 * the columns listed in that module. convert fills the shared title, description, like and comment
 * views for every row except type 7, then branches on feedType to fill each layout. Subscribing
 * runs in a fixed order: a type 7 row creates a ColumnAdapter kept in changeAdapter. A tap on its
 * iv_state records selectedPosition and calls requestSubscribe. The reply then reaches
 * responseListener, which flips that column's flag in data[1], refreshes changeAdapter and posts a
 * SubscribeEvent. selectedPosition and changeAdapter are the shared state tying the tap, the
 * request and the reply together.
 */
package com.welnetro.lore.adapter

import android.content.Context
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.wiki.net.ApiJsonRequest as ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ImageLoader2
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.lore.R
import com.welnetro.lore.bean.FeedBean
import com.welnetro.lore.bean.SubscribeEvent
import com.welnetro.lore.view.VideoViewHolder
import org.json.JSONArray
import org.json.JSONObject
import org.simple.eventbus.EventBus
import java.net.URLEncoder

/**
 * The row layout is picked from the item type using the mapping registered in init; context is
 * used to inflate video rows, load images and build grid layouts.
 */
class ColumnDetailAdapter(private val context: Context) : BaseMultiItemQuickAdapter<FeedBean.DataBean, BaseViewHolder>(null) {
    /**
     * Resolved through the router on first use, which happens in requestSubscribe; the result is
     * cast straight to UserService.
     */
    private val userService by lazy {
        ARouter.getInstance().build("/app/UserService").navigation() as UserService
    }
    /**
     * Requests added here are tagged with this adapter, so they can be found or cancelled by that
     * tag.
     */
    val queue by lazy {
        VolleyUtils.getRequestQueue()
    }
    /**
     * Called when a user who is not logged in taps subscribe; if no listener is set, the tap does
     * nothing.
     */
    private var loginListener: LoginListener? = null
    /**
     * Replaced every time a type 7 row is bound, so responseListener refreshes whichever module
     * adapter was bound last.
     */
    var changeAdapter: ColumnAdapter? = null
        private set
    /**
     * Index into data[1].columns of the column being toggled; it stays -1 until the first
     * subscribe tap.
     */
    private var selectedPosition = -1

    interface LoginListener{
        fun onLoginRequired()
    } 

    /**
     * The numbers are the feedType values that convert branches on, and each one picks the layout
     * inflated for that row type.
     */
    init {
        //知识卡图片内容
        addItemType(2, R.layout.column_detail_image_item_layout)
        //知识卡多图内容
        addItemType(3, R.layout.column_detail_images_item_layout)
        //知识卡视频内容
        addItemType(5, R.layout.column_detail_video_item_layout)
        //知识卡四图内容
        addItemType(4, R.layout.column_detail_four_images_item_layout)
        //知识卡文本内容
        addItemType(1, R.layout.column_detail_text_item_layout)
        //话题调换模块
        addItemType(7,R.layout.column_detail_colunm_change_item_layout)
    }

    /**
     * Type 5 rows get a VideoViewHolder that keeps a reference to this adapter; every other type
     * uses the layout mapped in init.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(viewType){
            5 ->{
                val view = LayoutInflater.from(context).inflate(R.layout.column_detail_video_item_layout, parent, false)
                VideoViewHolder(context, view).apply {
                    setAdapter(this@ColumnDetailAdapter)
                }
            }
            else-> super.onCreateViewHolder(parent, viewType)
        } 
    }

    fun setLoginListener(listener: LoginListener){
       loginListener = listener
    }

    /**
     * subscribe is the requested state, 1 to subscribe and 0 to cancel; the network check runs
     * before the login check, and failing either one stops before any request is built.
     */
    private fun requestSubscribe(courseId:String,subscribe:Int){
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        if (!userService.isLogin()){
            loginListener?.onLoginRequired()
            return
        }
        // Only the user name is URL-encoded; the other query values are inserted as they are.
        val userName = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url = "http://content.example/app/v2/toSubscribe?userIden=${userService.getUserIden()}&counmId=$courseId&userName=${userName}&isSubscribe=$subscribe"
        // Snapshots the index at send time; if column 2 is tapped and then column 5 before the
        // first reply, that reply restores 2, so column 2 is the one flipped.
        val position = selectedPosition
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> {
            selectedPosition = position
            responseListener.onResponse(it)
        }, errorListener)
        request.tag = this
        queue.add(request)
    }

    /**
     * Flips the stored flag instead of applying the requested value, and always reads data[1], so
     * the change module must sit at index 1 of the list.
     */
    private val responseListener = Response.Listener<JSONObject> {
        if (!it.optBoolean("success")) {
            ToastUtils.showToast("操作失败" + it.optString("msg"))
        }else{
            val dataBean = data[1]
            // For example, isSubscribe 0 becomes 1, which then triggers the subscribe tracking
            // event and the success toast.
            val subscribe = if (dataBean.columns!![selectedPosition].isSubscribe == 1) 0 else 1
            dataBean.columns!![selectedPosition].isSubscribe= subscribe
            changeAdapter?.notifyItemChanged(selectedPosition)

            if (subscribe==1){
                EventTracker.trackEvent("event_lore_list_more_subscribe")
                ToastUtils.showToast("订阅成功")
            }else{
                EventTracker.trackEvent("event_lore_list_more_subscribe_cancel")
            }

            // The event carries this adapter as sender, together with the column id and its new
            // state, and is posted under the tag update_subscribe.
            val event = SubscribeEvent()
            event.columnId = dataBean.columns!![selectedPosition].id
            event.sender = this@ColumnDetailAdapter
            event.state = subscribe

            EventBus.getDefault().post(event,"update_subscribe")
        }
    }

    /**
     * On a network or server error only a toast is shown; no flag is changed, so the column keeps
     * its previous state.
     */
    private val errorListener = Response.ErrorListener { volleyError ->
        ToastUtils.showToast("操作失败" + volleyError.message)
    }
    
    
    override fun convert(helper: BaseViewHolder, item: FeedBean.DataBean?) {
        // Shared fields are bound for every row except type 7, including a null item, which leaves
        // title and description empty.
        if (item == null || item!!.feedType != 7) {
            helper.setText(R.id.tv_lore_title, item?.title)
            helper.setText(R.id.tv_desc, item?.content)
            // The like count is shown only when it is above zero; otherwise the text is cleared
            // and the view hidden, so a recycled row shows no stale count.
            if (item != null && item!!.praiseCount > 0) {
                helper.setText(R.id.tv_like, item!!.praiseCount.toString())
                helper.setGone(R.id.tv_like, true)
            } else {
                helper.setText(R.id.tv_like, null as CharSequence?)
                helper.setGone(R.id.tv_like, false)
            }
            if (item != null && item!!.commentCount > 0) {
                helper.setText(R.id.tv_comment, item!!.commentCount.toString())
            } else {
                helper.setText(R.id.tv_comment, null as CharSequence?)
            }
            // Taps on these children are passed to whatever child-click listener the owner of this
            // adapter has set.
            helper.addOnClickListener(R.id.ll_like)?.addOnClickListener(R.id.ll_comment)?.addOnClickListener(R.id.iv_link)?.addOnClickListener(R.id.tv_desc)?.addOnClickListener(R.id.iv_share)?.addOnClickListener(R.id.tv_lore_title)
            // ll_like is marked selected only when isPraise is 1; it is reset in the other branch
            // because rows are recycled.
            if (item?.isPraise != null && item?.isPraise == 1) {
                helper.getView<LinearLayout>(R.id.ll_like).isSelected = true
            } else {
                helper.getView<LinearLayout>(R.id.ll_like).isSelected = false
            }
        }

        when (item?.feedType) {
            2 -> {
                val imageView = helper.itemView.findViewById<ImageView>(R.id.iv_image)
                //解析pic字段
                val imgs = JSONArray(item.pic)
                // pic is a JSON array string of objects with an "img" key, and only the first
                // image is shown here; a pic that is not a JSON array throws from the JSONArray
                // constructor.
                val imgUrl = imgs.optJSONObject(0).optString("img")
                ImageLoader2.loadImageWithPlaceholder(imageView?.context, imgUrl, imageView)
                imageView?.setOnClickListener {
                    EventTracker.sendEvent("event_lore_topic_pic") {
                        it.put("话题名称",item.columnName?:"")
                        it.put("知识卡标题",item.title?:"")
                        it.put("知识卡id",item.id.toString())
                    }
                    // The viewer gets the whole pic string and type "topic", with no position, so
                    // it opens at its default position.
                    ARouter.getInstance()
                            .build("/Lore/ViewImageActivity")
                            .withString("type", "topic")
                            .withString("pic", item.pic)
                            .navigation()
                }
            }
            4 -> {

                //解析pic字段
                val imgs = JSONArray(item.pic)
                //第一张图片
                val imgView1 = helper.itemView.findViewById<ImageView>(R.id.iv_image_1)
                val imgView2 = helper.itemView.findViewById<ImageView>(R.id.iv_image_2)
                val imgView3 = helper.itemView.findViewById<ImageView>(R.id.iv_image_3)
                val imgView4 = helper.itemView.findViewById<ImageView>(R.id.iv_image_4)
                // The first two images are always loaded; the third and fourth appear only when
                // the array has exactly 4 entries, so with 3 entries only two are shown.
                ImageLoader2.loadImageWithPlaceholder(context, imgs.optJSONObject(0).optString("img"), imgView1)
                ImageLoader2.loadImageWithPlaceholder(context, imgs.optJSONObject(1).optString("img"), imgView2)
                helper.addOnClickListener(R.id.iv_image_1)?.addOnClickListener(R.id.iv_image_2)
                if (imgs.length() == 4) {
                    imgView3?.visibility=View.VISIBLE
                    imgView4?.visibility=View.VISIBLE
                    ImageLoader2.loadImageWithPlaceholder(context, imgs.optJSONObject(2).optString("img"), imgView3)
                    ImageLoader2.loadImageWithPlaceholder(context, imgs.optJSONObject(3).optString("img"), imgView4)
                    helper.addOnClickListener(R.id.iv_image_3)?.addOnClickListener(R.id.iv_image_4)
                } else {
                    // Hidden explicitly because a recycled row may have shown four images before.
                    imgView3?.visibility=View.GONE
                    imgView4?.visibility=View.GONE
                }
            }
            3 -> {
                val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.isNestedScrollingEnabled = false
                //1.解析pic字段
                //2.获取urlList
                //3.网格布局
                //4.添加列表数据
                //5,提供就点击事件，点击打开一个activity
                //解析pic字段
                val imgs = JSONArray(item!!.pic)
                // Four images use a 2-column grid (2x2); any other count uses 3 columns, so 6
                // images make two rows of three.
                if (imgs.length() == 4){
                    recyclerView.layoutManager = GridLayoutManager(context, 2)
                }else{
                    recyclerView.layoutManager = GridLayoutManager(context, 3)
                }
                val urlList = (0 until imgs.length()).map { i: Int ->
                    imgs.optJSONObject(i).optString("img")
                }
                // A new ImageAdapter is created on every bind, so its data always matches the
                // current item.
                val adapter = ImageAdapter()
                adapter.setNewData(urlList)
                recyclerView.adapter = adapter
                adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    // Passes the tapped grid index as position, so the viewer opens at that image.
                    override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, childView: View?, i: Int) {
                        //跳转并传递数据
                        EventTracker.sendEvent("event_lore_topic_pic") {
                            it.put("话题名称",item.columnName?:"")
                            it.put("知识卡标题",item.title?:"")
                            it.put("知识卡id",item.id.toString())
                        }
                        ARouter.getInstance()
                                .build("/Lore/ViewImageActivity")
                                .withString("type", "topic")
                                .withInt("position", i)
                                .withString("pic", item.pic)
                                .navigation()
                    }
                })
            }
            5 ->{
                //视频内容
               (helper as VideoViewHolder).bind(helper.layoutPosition,item,"topic")
            }
            7 ->{
                helper.addOnClickListener(R.id.tv_change)
                val recycleView = helper.itemView.findViewById<RecyclerView>(R.id.exchange_recycler_view)
                recycleView.layoutManager = GridLayoutManager(context, 4)
                // Rebinding this row replaces changeAdapter, and responseListener always refreshes
                // the newest one.
                changeAdapter = ColumnAdapter()
                changeAdapter?.setNewData(item!!.columns!!)
                changeAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {
                        val dataList = changeAdapter?.data!!
                        val bean = dataList[i]
                        //事件跟踪
                        EventTracker.sendEvent("event_lore_topic_more_list") {
                            it.put("话题名称",bean.columnName?:"")
                            it.put("话题id",bean.columnId.toString())
                        }

                        // The next screen scales up from the center of the tapped view.
                        val options = ActivityOptionsCompat.makeScaleUpAnimation(view, view?.width!! / 2, view.height / 2, 0, 0)
                        when(view.id) {
                            // The column id is read from item.columns at the same index i as the
                            // tapped entry.
                            R.id.tv_title, R.id.iv_column ->                //打开专栏详情
                                ARouter.getInstance().build("/Lore/ColumnDetailActivity")
                                        .withInt("column_id", item.columns!![i].id)
                                        .withOptionsCompat(options)
                                        .navigation()
                            // Records i for responseListener, then requests the opposite of the
                            // current state: 0 if already subscribed, otherwise 1, tracking the
                            // matching event first.
                            R.id.iv_state ->{
                                selectedPosition = i
                                var isSubscribe = 1
                                if (bean.isSubscribe == 1){
                                    EventTracker.sendEvent("event_lore_topic_more_subscribe_cancel") {
                                        it.put("话题名称",bean.columnName?:"")
                                        it.put("话题id",bean.columnId.toString())
                                    }
                                    isSubscribe = 0
                                }else{
                                    EventTracker.sendEvent("event_lore_topic_more_subscribe") {
                                        it.put("话题名称",bean.columnName?:"")
                                        it.put("话题id",bean.columnId.toString())
                                    }
                                }
                                requestSubscribe(bean.id.toString(),isSubscribe)
                            }
                        }


                    }
                })
                recycleView.adapter = changeAdapter
            }

        }


    }


}
