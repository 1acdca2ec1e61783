/*
 * Shows one knowledge card with its column and comments, and lets the user like it, comment on it,
 * share it or follow its link. onCreate sets up the fixed views in initViews and then calls
 * loadLoreDetail, which sends a Volley GET. On a response, loadSuccessListener inflates one of
 * four ViewStubs, chosen by whether the card has a video and how many pictures it has. It then
 * binds the text, counters, column header and first comments, and keeps loreBean, columnBean and
 * imageUrl for later clicks. Commenting and liking both need network and login; their success
 * listeners update the on-screen counters and post a SubscribeEvent, and liked() applies such
 * events when they come from other screens. The lifecycle overrides pass pause, resume, back,
 * rotation and destroy to the video player, and onDestroy cancels every request tagged with this
 * activity.
 */
package com.welnetro.lore.activity

import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.wiki.net.ApiJsonRequest as ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ImageLoader2
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.lore.R
import com.welnetro.lore.adapter.CommentAdapter
import com.welnetro.lore.adapter.ImageAdapter
import com.welnetro.lore.bean.CommentBean
import com.welnetro.lore.bean.SubscribeEvent
import com.welnetro.lore.view.DecorationItemDecoration
import com.welnetro.lore.view.FullyLinearLayoutManager
import com.welnetro.lore.view.HairlineDecorationProvider
import com.welnetro.lore.view.LandLayoutVideo
import com.welnetro.lore.view.MyGridLayoutManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.wx.goodview.GoodView
import jp.wasabeef.glide.transformations.BlurTransformation
import org.json.JSONArray
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.net.URLEncoder

/**
 * 知识卡详情页面
 */
@Route(path = "/Lore/LoreDetailActivity")
class LoreDetailActivity : BaseActivity(), View.OnClickListener,
        TextView.OnEditorActionListener, BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {
    //整图
    private var singleImageView: ImageView? = null
    //多图
    private var imagesRecyclerView: RecyclerView? = null
    //视频
    private var videoPlayer: LandLayoutVideo? = null
    //知识卡标题
    private var loreTitleView: TextView? = null
    private var descView: TextView? = null
    private var columnIconView: ImageView? = null
    /**
     * Shows the column picture blurred by Glide (radius 25) behind the column header, while
     * columnIconView shows the same picture unblurred.
     */
    private var columnBgView: ImageView? = null
    //专栏名
    private var columnTitleView: TextView? = null
    //进入话题
    private var enterView: TextView? = null
    /**
     * The text of this view also stores the like count: empty text stands for zero, and the like
     * handlers parse it back with Integer.parseInt before adding or subtracting one.
     */
    private var likeCountView: TextView? = null
    /**
     * Same convention as likeCountView: empty text means zero, and a successful comment parses it
     * and writes back the count plus one.
     */
    private var commentCountView: TextView? = null

    //视频是否加载完成
    private var videoReady: Boolean = false
    /**
     * True between onPause and onResume; together with videoReady it decides whether
     * onConfigurationChanged hands rotation to the player.
     */
    private var paused: Boolean = false

    //全面屏旋转方向
    private var orientationUtils: OrientationUtils? = null

    /**
     * Card parsed from obj.knowledge, null until the detail request succeeds, so click handlers
     * read it through safe calls. Its isPraise field is inverted after each successful like
     * request, and that value decides what the next like request asks for.
     */
    private var loreBean: CommentBean? = null
    /**
     * Column parsed from obj.column; it supplies the icon, name and id used by the header, the
     * column page, the share page and the link page.
     */
    private var columnBean: CommentBean? = null
    //用于分享
    private var imageUrl: String? = null

    /**
     * Every request added to this queue is tagged with the activity, so onDestroy can cancel all
     * of them with one cancelAll call.
     */
    private val queue: RequestQueue by lazy { VolleyUtils.getRequestQueue() }
    /**
     * Resolved through ARouter on first use; supplies login state, the user identity sent in every
     * request, and the name and avatar used for comments.
     */
    private val userService: UserService by lazy { ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    private val commentAdapter: CommentAdapter by lazy { CommentAdapter() }
    /**
     * Comment count passed in by the caller, 0 if absent. It is only used to decide whether to
     * auto-scroll to the comments; the counter shown on screen comes from the server.
     */
    private val commentCount: Int by lazy { intent.getIntExtra("comment_count", 0) }
    /**
     * Card id from the intent; it goes into every request URL and is compared in liked() so that
     * events for other cards are ignored.
     */
    private val loreId by lazy { intent.getStringExtra("lore_id") }
    /**
     * Shown while a comment or like request runs; both the success and error listeners of those
     * requests dismiss it.
     */
    private val pd: ProgressDialog2 by lazy { ProgressDialog2.createProgressDialog(this@LoreDetailActivity) }
    /**
     * Plays the floating like animation over the like icon when a like succeeds.
     */
    private val goodView: GoodView by lazy { GoodView(this@LoreDetailActivity) }

    /**************拉取详情数据*****************/
    private val loadSuccessListener = Response.Listener<JSONObject> { response ->
        if (!ActivityUtils.isActivityDestroyed(this@LoreDetailActivity)) {
            // A response without success set to true, or without an obj, ends in loading state 3,
            // the same state the error listener sets.
            if (response.optBoolean("success")) {
                val objJson = response.optJSONObject("obj")
                if (objJson != null) {
                    // The card JSON is mapped onto CommentBean, which this screen also uses as the
                    // card model.
                    loreBean = Gson().fromJson<CommentBean>(objJson.optJSONObject("knowledge").toString(), CommentBean::class.java)
                    var loreLayout: View? = null
                    // An empty or missing videoUrl means a picture card. Its pic field is itself a
                    // JSON array string of objects with an img field, and the array length picks
                    // the layout: 1 gives a single image, 2 or 4 a fixed grid, and any other count
                    // (0, 3, 5…) the RecyclerView grid.
                    if (TextUtils.isEmpty(loreBean?.videoUrl)) {
                        val array = JSONArray(loreBean?.pic)
                        val size = array.length()
                        when {
                            size == 1 -> {
                                // Each branch inflates one stub and assigns loreLayout; the views
                                // shared by all layouts are looked up from it after the when.
                                loreLayout = findViewById<ViewStub>(R.id.view_stub_img).inflate()
                                singleImageView = loreLayout.findViewById(R.id.iv_image)
                                // The first picture's URL is kept in imageUrl so the share page
                                // can use it.
                                imageUrl = array.optJSONObject(0).optString("img")
                                ImageLoader2.loadImageWithPlaceholder(this@LoreDetailActivity, imageUrl, singleImageView)
                                // Opens the image viewer with the whole array as a string and no
                                // position extra.
                                singleImageView?.setOnClickListener {
                                    EventTracker.sendEvent("event_lore_detail_pic")
                                    ARouter.getInstance().build("/Lore/ViewImageActivity")
                                            .withString("pic", array.toString())
                                            .withString("type", "lore_detail")
                                            .navigation()
                                }
                            }
                            // With 2 pictures only the top two slots are filled and the lower two
                            // are hidden; with 4, all four are filled. Clicks go to onClick, which
                            // maps each view id to index 0–3.
                            size == 2 || size == 4 -> {
                                loreLayout = findViewById<ViewStub>(R.id.view_stub_four_img).inflate()
                                val image1 = loreLayout.findViewById<ImageView>(R.id.iv_image_1)
                                val image2 = loreLayout.findViewById<ImageView>(R.id.iv_image_2)
                                val image3 = loreLayout.findViewById<ImageView>(R.id.iv_image_3)
                                val image4 = loreLayout.findViewById<ImageView>(R.id.iv_image_4)
                                imageUrl = array.optJSONObject(0).optString("img")
                                ImageLoader2.loadImageWithPlaceholder(this@LoreDetailActivity, imageUrl, image1)
                                ImageLoader2.loadImageWithPlaceholder(this@LoreDetailActivity, array.optJSONObject(1).optString("img"), image2)
                                image1.setOnClickListener(this@LoreDetailActivity)
                                image2.setOnClickListener(this@LoreDetailActivity)
                                if (array.length() == 4) {
                                    image3.visibility = View.VISIBLE
                                    image4.visibility = View.VISIBLE
                                    ImageLoader2.loadImageWithPlaceholder(this@LoreDetailActivity, array.optJSONObject(2).optString("img"), image3)
                                    ImageLoader2.loadImageWithPlaceholder(this@LoreDetailActivity, array.optJSONObject(3).optString("img"), image4)
                                    image3.setOnClickListener(this@LoreDetailActivity)
                                    image4.setOnClickListener(this@LoreDetailActivity)
                                } else {
                                    image3.visibility = View.GONE
                                    image4.visibility = View.GONE
                                }
                            }
                            else -> {
                                loreLayout = findViewById<ViewStub>(R.id.view_stub_imgs).inflate()
                                imagesRecyclerView = loreLayout.findViewById(R.id.recycler_view)
                                if (array.length() == 4) {
                                    imagesRecyclerView?.layoutManager = MyGridLayoutManager(this@LoreDetailActivity, 2)
                                } else {
                                    // Three columns here, so for example 3 pictures form one row
                                    // and 5 form rows of three and two.
                                    imagesRecyclerView?.layoutManager = MyGridLayoutManager(this@LoreDetailActivity, 3)
                                }
                                // Collects every img URL in array order. The first becomes
                                // imageUrl for sharing; an empty array leaves imageUrl unset.
                                val imgArray = List(array.length()) { index -> array.optJSONObject(index).optString("img") }
                                if (imgArray.isNotEmpty()) {
                                    imageUrl = imgArray[0]
                                }

                                val adapter = ImageAdapter()
                                adapter.setNewData(imgArray)
                                // Passes the tapped position together with the card's raw pic
                                // string, so the viewer opens on that picture.
                                adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
                                    EventTracker.sendEvent("event_lore_detail_pic")
                                    val pic = loreBean?.pic
                                    ARouter.getInstance().build("/Lore/ViewImageActivity")
                                            .withInt("position", position)
                                            .withString("type", "lore_detail")
                                            .withString("pic", pic)
                                            .navigation()
                                })
                                imagesRecyclerView?.adapter = adapter
                            }
                        }
                    } else {
                        // A non-empty videoUrl takes priority over any pictures the card has.
                        loreLayout = findViewById<ViewStub>(R.id.view_stub_video).inflate()
                        videoPlayer = loreLayout.findViewById(R.id.iv_video)
                        // videoPlayer must be assigned before this call, because setupVideoPlayer
                        // builds its options onto that view.
                        setupVideoPlayer(loreBean?.videoPic, loreBean?.videoUrl, loreBean?.title)
                    }
                    // All four layouts share these ids, so the header, description and counters
                    // are bound once here whichever layout was inflated; a field stays null if a
                    // layout lacks that id.
                    loreTitleView = loreLayout?.findViewById(R.id.tv_lore_title)
                    descView = loreLayout?.findViewById(R.id.tv_desc)
                    columnIconView = loreLayout?.findViewById(R.id.iv_column)
                    columnBgView = loreLayout?.findViewById(R.id.iv_column_bg)
                    columnTitleView = loreLayout?.findViewById(R.id.tv_column_title)
                    enterView = loreLayout?.findViewById(R.id.tv_enter)
                    enterView?.setOnClickListener(this@LoreDetailActivity)
                    loreLayout?.findViewById<LinearLayout>(R.id.ll_like)?.setOnClickListener(this@LoreDetailActivity)
                    loreLayout?.findViewById<ImageView>(R.id.iv_link)?.setOnClickListener(this@LoreDetailActivity)
                    loreLayout?.findViewById<TextView>(R.id.tv_desc)?.setOnClickListener(this@LoreDetailActivity)
                    loreLayout?.findViewById<ImageView>(R.id.iv_share)?.setOnClickListener(this@LoreDetailActivity)

                    // isPraise comes from obj, not from the card JSON, and overwrites the bean's
                    // value; toggleLike and praiseSuccessListener both derive the next state from
                    // it.
                    loreBean?.isPraise = objJson.optInt("isPraise")
                    findViewById<LinearLayout>(R.id.ll_like).isSelected = objJson.optInt("isPraise") == 1
                    likeCountView = loreLayout?.findViewById(R.id.tv_like)
                    commentCountView = loreLayout?.findViewById(R.id.tv_comment)

                    loreTitleView?.text = loreBean?.title
                    descView?.text = loreBean?.content
                    // A null or zero count shows empty text, which the like and comment handlers
                    // later read back as 0.
                    if (loreBean?.praiseCount != null && loreBean!!.praiseCount!! > 0) {
                        likeCountView?.text = loreBean?.praiseCount.toString()
                    } else {
                        likeCountView?.text = ""
                    }
                    if (loreBean?.commentCount != null && loreBean!!.commentCount!! > 0) {
                        commentCountView?.text = loreBean?.commentCount.toString()
                    } else {
                        commentCountView?.text = ""
                    }

                    // The column is parsed into the same CommentBean type; its pic feeds both the
                    // icon and the blurred background.
                    columnBean = Gson().fromJson<CommentBean>(objJson.optJSONObject("column").toString(), CommentBean::class.java)
                    ImageLoader2.loadImageWithPlaceholder(this@LoreDetailActivity, columnBean?.pic, columnIconView)
                    Glide.with(this@LoreDetailActivity).load(columnBean?.pic)
                            .bitmapTransform(BlurTransformation(this@LoreDetailActivity, Glide.get(this@LoreDetailActivity).bitmapPool, 25)).into(columnBgView)
                    columnTitleView?.text = columnBean?.columnName

                    //专栏评论
                    val commentArray = objJson.optJSONArray("commentList")
                    // With comments, the list is filled and the loading layout goes to state 1.
                    // Without comments, the list is hidden, tv_empty is shown, and the state is
                    // also 1.
                    if (commentArray != null && commentArray.length() != 0) {
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<CommentBean> available to Gson at runtime.
                        val commentList = Gson().fromJson<List<CommentBean>>(commentArray.toString(), object : TypeToken<List<CommentBean>>() {

                        }.type)
                        commentAdapter.setNewData(commentList)
                        commentAdapter.loadMoreComplete()
                        findViewById<LoadingLayout>(R.id.loading_layout).state = 1
                        // When the caller reported more than 4 comments, the page scrolls so the
                        // comments sit near the top. post waits for layout so that loreLayout has
                        // a real height. For example, if dpToPx gives 300 for 150f, a card 1200
                        // pixels high scrolls to y = 900.
                        if (commentCount > 4) {
                            findViewById<NestedScrollView>(R.id.scroll_view).post {
                                val distance = loreLayout!!.height - AppUtils.dpToPx(this@LoreDetailActivity, 150f)
                                findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0, distance)
                                Logger.logWiki("distance -- $distance")
                            }
                        }
                    } else {
                        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                        findViewById<LoadingLayout>(R.id.loading_layout).state = 1
                    }
                } else {
                    findViewById<LoadingLayout>(R.id.loading_layout).state = 3
                }
            } else {
                findViewById<LoadingLayout>(R.id.loading_layout).state = 3
            }
        }
    }

    /**
     * Network or server failure: sets loading state 3 and shows the error message, unless the
     * activity is already destroyed.
     */
    private val loadErrorListener = Response.ErrorListener { error ->
        if (!ActivityUtils.isActivityDestroyed(this)) {
            findViewById<LoadingLayout>(R.id.loading_layout).state = 3
            ToastUtils.showToast("服务端异常" + error.message)
        }
    }
    /**************************************/


    /************发布评论*******************/
    private val requestCodeLogin = 0x3EA
    private val pushSuccessListener = Response.Listener<JSONObject> {
        if (!ActivityUtils.isActivityDestroyed(this)) {
            pd.dismiss()
            // A response can report success and still carry the "too many comments" message; in
            // that case only the message is shown, and the input text and counters stay as they
            // are.
            if (it.optBoolean("success")) {
                //评论的次数过多
                if (it.optString("msg").contains("评论的次数过多")) {
                    ToastUtils.showToast(it.optString("msg"))
                    return@Listener
                }

                // The first comment replaces the empty placeholder with the list.
                if (findViewById<TextView>(R.id.tv_empty).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                }

                // The new comment is rebuilt locally from the input text and the user profile and
                // inserted at position 0, with no reload. The input is read here, before it is
                // cleared below, so this order matters.
                val content = findViewById<EditText>(R.id.et_content).text.toString()
                val formatContent = content.trim()
                val comment = CommentBean()
                comment.userName = userService.getUserName()
                comment.userPic = userService.getAvatarUrl()
                comment.createTime = System.currentTimeMillis()
                comment.content = formatContent
                commentAdapter.addData(0, comment)

                findViewById<EditText>(R.id.et_content).setText(null)
                // Reads the counter back from its text: empty becomes 0, and for example "7"
                // becomes 8 after the increment.
                var count = if (TextUtils.isEmpty(commentCountView?.text.toString())) {
                    0
                } else {
                    Integer.parseInt(commentCountView?.text.toString())
                }
                count++
                commentCountView?.text = count.toString()
                // The event carries this activity as sender, so subscribers can tell events they
                // posted themselves from ones posted by other screens.
                val event = SubscribeEvent()
                event.sender = this@LoreDetailActivity
                event.loreId = loreId
                event.count = count
                EventBus.getDefault().post(event, "update_comment_count")

                ToastUtils.showToast("发布成功")
                // Moves focus from the input to the edit bar container.
                findViewById<LinearLayout>(R.id.ll_edit).requestFocus()
                // The scroll position is offset by the adapter's header count, so the new comment
                // rather than a header comes into view.
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0 + commentAdapter.headerLayoutCount)
            } else {
                ToastUtils.showToast("评论发布失败" + it.optString("msg"))
            }
        }
    }

    /**
     * Dismisses the progress dialog and shows the error; the typed text stays in the input.
     */
    private val pushErrorListener = Response.ErrorListener {
        if (!ActivityUtils.isActivityDestroyed(this)) {
            pd.dismiss()
            ToastUtils.showToast("服务端异常" + it.message)
        }
    }
    /****************************************/

    /**************点赞顶***********/
    private val praiseSuccessListener = Response.Listener<JSONObject> {
        if (!ActivityUtils.isActivityDestroyed(this)) {
            pd.dismiss()
            if (it.optBoolean("success")) {
                // Recomputes the state this request asked for, with the same formula as toggleLike
                // (the inverse of the cached isPraise). For example, cached 1 gives 0, an unlike,
                // and a counter of "5" becomes "4".
                val state = if (loreBean != null && loreBean!!.isPraise == 1) 0 else 1
                val event = SubscribeEvent()
                event.sender = this@LoreDetailActivity
                event.loreId = loreId

                val count = if (TextUtils.isEmpty(likeCountView?.text.toString())) {
                    0
                } else {
                    Integer.parseInt(likeCountView?.text.toString())
                }
                if (state == 1) {
                    event.state = 1
                    goodView.setImage(R.drawable.icon_like_focus)
                    goodView.show(findViewById<ImageView>(R.id.iv_like))
                    findViewById<LinearLayout>(R.id.ll_like).isSelected = true
                    likeCountView?.text = (count + 1).toString()
                } else {
                    event.state = 0
                    findViewById<LinearLayout>(R.id.ll_like).isSelected = false
                    likeCountView?.text = (count - 1).toString()
                }
                // Other screens subscribed to this tag update their like state; liked() in this
                // class ignores it because the sender is this activity.
                EventBus.getDefault().post(event, "update_like_state")
                // Storing the new state only after the request succeeds means the next toggle
                // inverts it again; a failed request leaves it unchanged.
                loreBean?.isPraise = state
            } else {
                ToastUtils.showToast("操作失败" + it.optString("msg"))
            }
        }
    }

    /**
     * Failure leaves the like state, the counter and loreBean.isPraise untouched.
     */
    private val praiseErrorListener = Response.ErrorListener {
        if (!ActivityUtils.isActivityDestroyed(this)) {
            pd.dismiss()
            ToastUtils.showToast("操作失败" + it.message)
        }
    }
    /**************************/


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lore_detail_layout)
        // The views, the adapter and the EventBus registration are set up before the first
        // request, so the response always finds them ready.
        initViews()
        loadLoreDetail()
    }

    /**
     * Gives the player a cover image and no title or back button, keeps auto-rotation off until
     * onPrepared enables it, and replaces the fullscreen button action. It expects videoPlayer to
     * be set already.
     */
    private fun setupVideoPlayer(cover: String?, url: String?, title: String?) {
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader2.loadImageWithPlaceholder(this, cover, imageView)

        hideVideoTitleAndBack()

        orientationUtils = OrientationUtils(this, videoPlayer)
        // Rotation tracking stays disabled until the video is prepared, so turning the device
        // before playback does nothing.
        orientationUtils?.setEnable(false)

        GSYVideoOptionBuilder()
                .setThumbImageView(imageView)//设置封面
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1f)//设置滑动的速度
                .setUrl(url)
                .setCacheWithPlay(false)
                .setVideoTitle(title)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    // Once prepared, rotation is enabled and videoReady is set;
                    // onConfigurationChanged checks that flag.
                    override fun onPrepared(url: String?, vararg objects: Any) {
                        super.onPrepared(url, *objects)
                        EventTracker.sendEvent("event_lore_detail_video")
                        orientationUtils?.setEnable(true)
                        videoReady = true
                    }

                    // Leaving fullscreen returns the screen to portrait.
                    override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                        super.onQuitFullscreen(url, *objects)
                        if (orientationUtils != null) {
                            orientationUtils?.backToProtVideo()
                        }
                    }
                }).setLockClickListener { _, lock ->
                    if (orientationUtils != null) {
                        // While the player is locked, orientation tracking is switched off so the
                        // device can rotate without changing the video.
                        orientationUtils?.setEnable(!lock)
                    }
                }.setGSYVideoProgressListener { _, _, _, _ ->
                }.build(videoPlayer)

        // Fullscreen rotates to landscape first, then opens the player's window fullscreen, hiding
        // both the action bar and the status bar.
        videoPlayer?.fullscreenButton?.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            videoPlayer?.startWindowFullscreen(this@LoreDetailActivity, true, true)
        }
    }

    /**
     * The page shows its own title, so the player's title and back button are hidden.
     */
    private fun hideVideoTitleAndBack() {
        videoPlayer?.titleTextView?.visibility = View.GONE
        videoPlayer?.backButton?.visibility = View.GONE
    }

    /**
     * Pauses whichever player is active (the fullscreen copy if one exists) and records that the
     * page is paused.
     */
    override fun onPause() {
        currentPlayer()?.onVideoPause()
        super.onPause()
        paused = true
    }

    /**
     * Returns the screen to portrait, and if the player was in window fullscreen, that back press
     * only leaves fullscreen instead of closing the page.
     */
    override fun onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils?.backToProtVideo()
        }
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * In window fullscreen the player runs as a separate instance, so lifecycle calls must go to
     * that instance when it exists.
     */
    private fun currentPlayer(): GSYVideoPlayer? {
        return if (videoPlayer?.fullWindowPlayer != null) {
            videoPlayer?.fullWindowPlayer
        } else videoPlayer
    }

    /**
     * Resumes the active player and clears the paused flag, which allows rotation again.
     */
    override fun onResume() {
        currentPlayer()?.onVideoResume(false)
        super.onResume()
        paused = false
    }

    private fun initViews() {
        updateTitle("", true)
        EventBus.getDefault().register(this)

        // State 0 is set before the first load; onRetry sets the same state before loading again.
        findViewById<LoadingLayout>(R.id.loading_layout).state = 0
        findViewById<LoadingLayout>(R.id.loading_layout).setOnRetryListener(this)
        // A fully measuring layout manager with nested scrolling off lets the comment list scroll
        // as part of the outer NestedScrollView.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = FullyLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).isNestedScrollingEnabled = false
        val decoration = DecorationItemDecoration()
        decoration.setProvider(HairlineDecorationProvider(this@LoreDetailActivity))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = commentAdapter

        findViewById<TextView>(R.id.tv_send).setOnClickListener(this)
        findViewById<EditText>(R.id.et_content).setOnEditorActionListener(this)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        // The toolbar shows the card title only once the page has scrolled past 120 pixels, and
        // clears it again above that.
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 120) {
                tvTitle.text = loreBean?.title
            }else{
                tvTitle.text = null
            }
        })
    }

    /**
     * 拉取知识卡详情
     */
    private fun loadLoreDetail() {
        // Without network, the loading layout goes to state 4 and no request is sent.
        if (!AppUtils.isNetworkAvailable()) {
            findViewById<LoadingLayout>(R.id.loading_layout).state = 4
            return
        }

        // The card id and the user identity are passed as query parameters on a GET request.
        val url = "http://api.knowledge.example/app/v2/detail?id=" + loreId + "&userIden=" + userService.getUserIden()
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, loadSuccessListener, loadErrorListener)
        // The tag lets onDestroy cancel this request through queue.cancelAll(this).
        request.setTag(this)
        queue.add(request)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The keyboard's send action submits the comment; returning false leaves the event
        // unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitComment()
        }
        return false
    }


    /**
     * 发表评论
     */
    private fun submitComment() {
        // The checks run in order (network, login, non-blank text), and each stops the submit.
        // Logging in opens the login screen for a result instead of sending.
        if (!isNetworkConnected()) {
            ToastUtils.showToast("检查网络连接")
            return
        }

        if (!userService.isLogin()) {
            userService.openLoginForResult(this, requestCodeLogin)
            return
        }

        val comment = findViewById<EditText>(R.id.et_content).text.toString()
        // Surrounding whitespace is trimmed, so input like "  hi " is sent as "hi", and
        // whitespace-only input is rejected below.
        val formatContent = comment.trim()

        if (TextUtils.isEmpty(formatContent)) {
            ToastUtils.showToast("说点什么吧...")
            return
        }

        pd.show()
        // Content, nickname and avatar URL are URL-encoded as UTF-8 before they go into the query
        // string.
        val params = URLEncoder.encode(formatContent, "UTF-8")
        val userNick = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url =
                "http://api.knowledge.example/app/v2/doComment/?id=" + loreId + "&content=" + params + "&userIden=" + userService.getUserIden() + "&userNick=" + userNick + "&userPic=" + URLEncoder.encode(userService.getAvatarUrl(), "UTF-8")
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, pushSuccessListener, pushErrorListener, false)
        request.setTag(this)
        queue.add(request)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Scale-up animation from the centre of the clicked view; the column page and the link
        // page use it.
        val options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.width / 2, v.height / 2, 0, 0)
        when (v.id) {
            R.id.tv_send -> {
                EventTracker.sendEvent("event_lore_detail_publish")
                submitComment()
            }
            // Opens the column page with columnBean's id, or 0 if the details have not loaded.
            R.id.tv_enter -> {
                EventTracker.sendEvent("event_lore_detail_topic") { map ->
                    map["话题名称"] = loreBean?.columnName ?: ""
                    map["话题id"] = loreBean?.columnId.toString()
                }
                ARouter.getInstance().build("/Lore/ColumnDetailActivity")
                        .withInt("column_id", this@LoreDetailActivity.columnBean?.id ?: 0)
                        .withOptionsCompat(options)
                        .navigation()
            }
            // Both the link icon and the description open the card's URL; only the icon records a
            // tracking event. A null URL does nothing.
            R.id.iv_link, R.id.tv_desc -> {
                if (v.id == R.id.iv_link) {
                    EventTracker.sendEvent("event_lore_detail_link") { map ->
                        map["话题名称"] = loreBean?.columnName ?: ""
                        map["知识卡标题"] = loreBean?.title ?: ""
                        map["知识卡id"] = loreBean?.id.toString()
                    }
                }

                if (loreBean?.url == null) {
                    return
                }
                // URLs outside the two wiki prefixes open in the link page. Wiki URLs are turned
                // into an entry name and opened natively.
                if (!loreBean!!.url!!.startsWith("http://www.knowledge.example/wiki/") &&
                        !loreBean!!.url!!.startsWith("http://www.knowledge.example/gwiki/")) {
                    openLinkPage(options)
                    return
                }
                //从词条链接中截取词条名
                var entry: String? = null
                val spaceStartIndex: Int
                spaceStartIndex = if (loreBean!!.url!!.startsWith("http://www.knowledge.example/wiki/")) {
                    "http://www.knowledge.example/wiki/".length
                } else if (loreBean!!.url!!.startsWith("http://www.knowledge.example/gwiki/")) {
                    "http://www.knowledge.example/gwiki/".length
                } else {
                    0
                }
                try {
                    if (loreBean!!.url!!.contains("&prd=button_doc_entry")) {
                        // The entry name is the text after the prefix, with a trailing
                        // "&prd=button_doc_entry" removed. For example, prefix +
                        // "Foo&prd=button_doc_entry" gives "Foo".
                        entry = loreBean!!.url!!.substring(spaceStartIndex, loreBean!!.url!!.length - "&prd=button_doc_entry".length)
                    } else {
                        entry = loreBean!!.url!!.substring(spaceStartIndex)
                    }
                } catch (e: IndexOutOfBoundsException) {
                    openLinkPage(options)
                }
                // An empty entry name, for example a URL equal to the prefix itself, falls back to
                // the link page.
                if (TextUtils.isEmpty(entry)) {
                    openLinkPage(options)
                } else {
                    ARouter.getInstance().build("/app/EntryDetailActivity")
                            .withString("entry", entry)
                            .navigation()
                }
            }
            R.id.ll_like -> {
                EventTracker.sendEvent("event_lore_detail_like")
                toggleLike()
            }
            // Share page extras come from the column and the card. column_id is parsed from the
            // card's string id, with 0 when parsing fails.
            R.id.iv_share -> {
                ARouter.getInstance().build("/Lore/ShareCardActivity")
                        .withString("column_img", columnBean?.pic)
                        .withString("column_title", columnBean?.columnName)
                        .withString("lore_title", loreBean?.title)
                        .withString("lore_desc", loreBean?.content)
                        .withString("link_url", loreBean?.url)
                        .withString("type", "lore")
                        .withString("lore_id", loreBean?.id.toString())
                        .withInt("column_id", loreBean?.columnId?.toIntOrNull() ?: 0)
                        .apply {
                            // lore_img is only added when a picture card set imageUrl; video cards
                            // never set it.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                withString("lore_img", imageUrl)
                            }
                        }
                        .navigation()
            }
            // Maps the four grid image ids to positions 0–3, so the image viewer opens on the
            // tapped picture.
            R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3, R.id.iv_image_4 -> {
                EventTracker.sendEvent("event_lore_index_pic")
                val position: Int = when {
                    v.id == R.id.iv_image_1 -> 0
                    v.id == R.id.iv_image_2 -> 1
                    v.id == R.id.iv_image_3 -> 2
                    else -> 3
                }
                val pic = loreBean?.pic
                EventTracker.sendEvent("event_lore_detail_pic")
                ARouter.getInstance().build("/Lore/ViewImageActivity")
                        .withString("type", "lore_detail")
                        .withInt("position", position)
                        .withString("pic", pic)
                        .navigation()
            }
        }
    }

    /**
     * Passes the URL together with the card, column, counts and like state, so the link page can
     * show and act on them without loading the details again.
     */
    private fun openLinkPage(options: ActivityOptionsCompat) {
        ARouter.getInstance().build("/Lore/LinkActivity")
                .withString("url", loreBean?.url)
                .withString("column_pic", columnBean?.pic)
                .withString("column_name", columnBean?.columnName)
                .withString("lore_title", loreBean?.title)
                .withString("lore_content", loreBean?.content)
                .withInt("column_id", columnBean?.columnId?.toIntOrNull() ?: 0)
                .withString("lore_id", loreBean?.id.toString())
                .withInt("comment_count", loreBean?.commentCount ?: 0)
                .withInt("like_count", loreBean?.praiseCount ?: 0)
                .withInt("like_state", loreBean?.isPraise ?: 0)
                .withOptionsCompat(options)
                .navigation()
    }


    /**
     * 点赞顶
     */
    private fun toggleLike() {
        // Uses the same guards as submitComment: network first, then login.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        if (!userService.isLogin()) {
            userService.openLoginForResult(this@LoreDetailActivity, requestCodeLogin)
            return
        }
        pd.show()
        val userNick = URLEncoder.encode(userService.getUserName(), "UTF-8")
        //缓存的是上一次的数据，所以得点赞/取消点赞是相反的结果
        val state = if (loreBean != null && loreBean!!.isPraise == 1) 0 else 1
        // isPraise in the URL is the desired new state: a cached 0 sends 1 (like) and a cached 1
        // sends 0 (unlike).
        val url = "http://api.knowledge.example/app/v2/doPraise/?id=" + loreId + "&userNick=" + userNick + "&userIden=" + userService.getUserIden() + "&isPraise=" + state

        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, praiseSuccessListener, praiseErrorListener)
        request.setTag(this)
        queue.add(request)
    }

    /**
     * Load-more requests the whole detail again; it does not ask for a next page.
     */
    override fun onLoadMoreRequested() {
        loadLoreDetail()
    }

    override fun onRetry(errorType: Int) {
        // Returns the layout to state 0 before requesting again.
        findViewById<LoadingLayout>(R.id.loading_layout).state = 0
        loadLoreDetail()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (videoReady && !paused) {
            videoPlayer?.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    @Subscriber(tag = "update_like_state")
    fun liked(event: SubscribeEvent) {
        // Ignores events this activity posted itself and events for other cards.
        if (event.sender != this && loreId == event.loreId) {
            val count = if (TextUtils.isEmpty(likeCountView?.text.toString())) {
                0
            } else {
                Integer.parseInt(likeCountView?.text.toString())
            }
            // The counter only changes when the selection actually changes, so a repeated event
            // does not count twice. For example, an unselected "3" with state 1 becomes a selected
            // "4".
            if (event.state == 1) {
                if (!findViewById<LinearLayout>(R.id.ll_like).isSelected) {
                    findViewById<LinearLayout>(R.id.ll_like).isSelected = true
                    findViewById<TextView>(R.id.tv_like).text = (count + 1).toString()
                }
            } else {
                if (findViewById<LinearLayout>(R.id.ll_like).isSelected) {
                    findViewById<LinearLayout>(R.id.ll_like).isSelected = false
                    findViewById<TextView>(R.id.tv_like).text = (count - 1).toString()
                }
            }
        }
    }

    /**
     * Unregisters from EventBus, cancels every request tagged with this activity, releases the
     * active player and releases the orientation listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        queue.cancelAll(this)
        if (videoPlayer != null) {
            val player: GSYVideoPlayer? = currentPlayer()
            player?.release()
        }
        if (orientationUtils != null) {
            orientationUtils?.releaseListener()
        }
    }

    companion object {
        private val SHARE_CHANNELS = arrayOf("wechatfriend", "wechatcircle", "sina", "qqfriend", "qqzone")
    }
}
