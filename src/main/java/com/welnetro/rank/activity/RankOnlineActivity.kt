/*
 * Runs a live quiz room. After it checks the program id and the login, it fetches the room data
 * with a signed POST, starts and logs in to the chat service, joins two groups, and only then
 * starts the live stream. Questions and answers that arrive over chat wait in pendingMessages.
 * They are released only when the stream's own timestamp, carried in 8-byte player messages,
 * reaches their time, so what the user sees stays in step with the video. Share results come back
 * through onActivityResult, selected by request code and shareScene. onDestroy dismisses every
 * dialog that is still showing, cancels this page's requests, and stops the player and chat.
 */
package com.welnetro.rank.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.base.BaseApplication
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.bean.BResultBean
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.base.service.VersionService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.UiUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.HDAlertDialog
import com.welnetro.rank.R
import com.welnetro.rank.adapter.ChatMessageAdapter
import com.welnetro.rank.bean.ChatMessage
import com.welnetro.rank.bean.RankAnswer
import com.welnetro.rank.bean.RankOnline
import com.welnetro.rank.bean.RankQuestion
import com.welnetro.rank.core.ChatManager
import com.welnetro.rank.core.LoggingStringRequest
import com.welnetro.rank.core.RankHelper
import com.welnetro.rank.core.ShareConfigManager
import com.welnetro.rank.view.RankFailDialog
import com.welnetro.rank.view.InfoDialog
import com.welnetro.rank.view.ReviveCardDialog
import com.welnetro.rank.view.SuccessDialog
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLivePlayConfig
import com.tencent.rtmp.TXLivePlayer
import com.wx.goodview.GoodView
import kotlinx.android.synthetic.main.activity_rank_online.*

import java.util.HashMap

/**
 * The activity is registered under this route, so other modules open it through ARouter by path
 * and pass the "programId" extra that onCreate requires.
 */
@Route(path = "/rank/RankOnlineActivity")
class RankOnlineActivity : BaseActivity() {

    companion object {
        // 即时通信 SDK 的 AppID 和 accountType
        private const val IM_SDK_APP_ID = 0
        private const val IM_ACCOUNT_TYPE = 0

        /**
         * Set true in onResume and false in onStop, not in onPause, so it stays true while the
         * activity is paused but not yet stopped. Because it lives in the companion, every
         * instance shares the one flag.
         */
        private var activityResumed = false

        /**
         * Lets other code ask whether a quiz room is in the foreground without holding a reference
         * to the activity.
         */
        fun isActivityResumed(): Boolean {
            return activityResumed
        }
    }

    /**
     * Reads -1 when the extra is absent, and onCreate treats -1 as missing and finishes the
     * activity.
     */
    private val programId: Int by lazy { intent.getIntExtra("programId", -1) }
    /**
     * Both services are looked up by ARouter path on first use and cast with as, so a provider
     * that is missing or of another type throws at that first access.
     */
    private val userService: UserService by lazy { ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    private val versionService: VersionService by lazy { ARouter.getInstance().build("/app/VersionService").navigation() as VersionService }
    private val gson: Gson by lazy { Gson() }
    private val imm: InputMethodManager by lazy { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
    /**
     * The queue is shared, and every request made here is tagged with this activity so that
     * onDestroy can cancel only this page's requests.
     */
    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()
    /**
     * The question now on screen. dispatchByStreamTime uses its qid to drop repeated question
     * messages and to accept only answers that belong to it.
     */
    private var currentQuestion: RankQuestion? = null
    private val handler = Handler()
    private val livePlayer: TXLivePlayer by lazy { TXLivePlayer(this) }
    /**
     * The last whole second of stream time that was dispatched. The player reports timestamps many
     * times a second, so dispatch runs only when the second changes.
     */
    private var streamTime: Long = 0
    /**
     * While this stays IDLE, appendChatMessage scrolls to the newest message. The scroll listener
     * keeps it non-idle for 2 seconds after a user drag ends, and idleRunnable then resets both
     * fields.
     */
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    private var dragging = false
    private val idleRunnable = Runnable {
        dragging = false
        scrollState = RecyclerView.SCROLL_STATE_IDLE
    }
    /**
     * Holds RankQuestion and RankAnswer objects from the chat listener until the stream time
     * catches up. Every access is synchronized on this list.
     */
    private val pendingMessages: MutableList<Any> = mutableListOf()
    private val chatAdapter = ChatMessageAdapter()
    private val goodView: GoodView by lazy {
        // 复活卡使用时的 -1 动画
        GoodView(this).also {
            it.setTextInfo("-1", Color.parseColor("#FC316C"), 16)
        }
    }
    // 数据错误 或 网络问题引起的弹窗
    private val errorDialog: HDAlertDialog by lazy {
        HDAlertDialog(this, "主持人开小差啦，叫醒他？", "快醒来", "扣他绩效")
                .apply {
                    setCancelable(false)
                    // OK restarts the whole chain from fetchOnlineInfo: user info, room data, chat
                    // init, login, group join and playback.
                    setOkListener { fetchOnlineInfo() } // 此处重新拉取初始数据
                    setCancelListener { this@RankOnlineActivity.finish() }
                }
    }
    /**
     * Shown when the player reports that the network dropped. OK only reconfigures and restarts
     * the player with the same stream URL; room data is not fetched again.
     */
    private val liveNetDisconnectDialog: HDAlertDialog by lazy {
        HDAlertDialog(this, "挤爆了，挤爆了，强力加速一下？", "加速", "休息一下")
                .apply {
                    setCancelable(false)
                    setOkListener { startPlayback() } // 此处重新播放
                    setCancelListener { this@RankOnlineActivity.finish() }
                }
    }
    private val rankInfoDialog: InfoDialog by lazy {
        // The lambda passed to create finishes the activity, which is the only way the back key
        // can close this screen.
        InfoDialog.create(this, { this@RankOnlineActivity.finish() })
                .apply {
            setReason("离开可能错过现金大奖，确定离开么？")
            setIconRes(R.drawable.ic_rank_in_exam_exit)
            setButtonMode(2)
        }
    }
    private var rankOnline: RankOnline? = null
    private var userId: String? = null
    private var userNick: String? = null
    private var userAvatarUrl: String? = null
    /**
     * Makes onWinner show at most one result dialog during the life of this activity.
     */
    private var resultShown = false

    // 成功领奖，本轮可得金额
    private var bonusAmount = "0"
    // 分享类型
    private var shareScene = 1

    /**
     * onDestroy dismisses whatever here is still showing. rankInfoDialog is added on each back
     * press, so the same instance can appear more than once, and dismissing only showing dialogs
     * handles that.
     */
    private val dialogs = mutableListOf<Dialog>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // swipeFinishEnable comes from BaseActivity. Turning it off leaves the back key and the
        // exit dialog as the only ways to leave.
        swipeFinishEnable = false // 禁止屏幕滑动关闭

        // Both checks run before setContentView, so an early finish inflates no layout. onDestroy
        // relies on this when it tests video_view for null.
        if (programId == -1) {
            ToastUtils.showToast("programId为空")
            this.finish()
            return
        }

        if (!userService.isLogin()) {
            ToastUtils.showToast("请先登录")
            this.finish()
            return
        }

        setContentView(R.layout.activity_rank_online)

        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The player must be bound to its view before any startPlay call in startPlayback.
        livePlayer.setPlayerView(video_view)

        // 聊天区域定位到最底部
        val layoutManager = LinearLayoutManager(this)
        // With stackFromEnd a short chat list fills from the bottom, so new messages appear next
        // to the input area.
        layoutManager.stackFromEnd = true
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = chatAdapter
        // 利用拖动事件监听，其实是做 当用户拖动时，2秒内无操作，用户再次收到消息时，列表被定位到最后一条
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Every state change cancels a pending reset, so a new drag within 2 seconds keeps
                // the list in dragging mode. For example, the user releases, a reset is posted for
                // 2000 ms, and a drag again at 1 s cancels it.
                handler.removeCallbacks(idleRunnable) // 试图删除上一个等待
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true
                }
                // After a user drag, IDLE is not stored at once. scrollState keeps its last
                // non-idle value, so new messages do not jump the list for 2 seconds. Scrolls that
                // the user did not start, such as smoothScrollToPosition, go to the else branch
                // and update scrollState directly.
                if (dragging && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(idleRunnable, 2000)
                } else {
                    scrollState = newState
                }
            }
        })

        et_message.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only ACTION_UP sends, and the key-down event falls through to return false, so
                // one Enter press sends exactly once.
                if (event.action == KeyEvent.ACTION_UP) {
                    val keyword = et_message.text.toString() //拿到输入框中的内容
                    sendComment(keyword)
                    hideChatInput()
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        // The activity itself handles these clicks through the onClick override below.
        iv_back.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        iv_message.setOnClickListener(this)
        iv_send.setOnClickListener(this)

        // Ad info is requested early so that openAdJump can read it later through
        // RankHelper.getAdInfo. If it has not arrived by then, the ad button does nothing.
        RankHelper.requestAdInfo()
        // Starts the startup chain: user info, room data, chat, groups, then the stream.
        fetchOnlineInfo()
    }

    override fun onResume() {
        super.onResume()
        activityResumed = true
    }

    override fun onStop() {
        super.onStop()
        activityResumed = false
    }

    /**
     * The first back press closes the chat input panel. Otherwise the exit dialog is shown. super
     * is never called, so back never finishes the activity directly.
     */
    override fun onBackPressed() {
        if (ll_message.visibility == View.VISIBLE) {
            iv_message.visibility = View.VISIBLE
            ll_message.visibility = View.GONE
        } else {
            rankInfoDialog.show()
            dialogs.add(rankInfoDialog)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            iv_back -> {
                onBackPressed()
            }

            iv_share -> { // 分享
                EventTracker.trackEventWithBuilder("event_answer_liveroom_share_button") {
                    it["live_id"] = programId.toString()
                }
                // shareScene must be set before openShare, because the result for request code 1
                // is interpreted by scene.
                shareScene = 1
                EventTracker.sendEvent("event_answer_liveroom_share_button")
                openShare()
            }

            iv_message -> { // 点击输入状态
                EventTracker.trackEventWithBuilder("event_answer_liveroom_clickcomments_button") {
                    it["live_id"] = programId.toString()
                }
                // The message icon is hidden rather than gone while the panel is open.
                // dispatchTouchEvent and startPlayback both treat a non-visible icon as meaning
                // the panel is open.
                iv_message.visibility = View.INVISIBLE
                ll_message.visibility = View.VISIBLE
                et_message.requestFocus()
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }

            iv_send -> { // 发送消息
                val keyword = et_message.text.toString()
                sendComment(keyword)
                hideChatInput()
            }
        }
    }

    /**
     * 开启分享模块
     */
    fun openShare() {
        // Request code 1 brings the chosen channel index back to onActivityResult as
        // "share_index".
        ARouter.getInstance()
                .build("/share/ShareViewActivity")
                .withBoolean("justShare", true)
                .navigation(this, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 2 and 3 come from ShareActionActivity, which this activity launches. They are
        // handled before the RESULT_OK check, so playback restarts even when the share was
        // cancelled.
        if (requestCode == 2 || requestCode == 3) { // 2是分享出去的，3是领取的
            startPlayback()
            if (resultCode == Activity.RESULT_OK) {
                // 领取复活次数的分享回调
                ShareConfigManager.requestDailyShare(this, versionService, userId, userNick, {
                    if (ActivityUtils.isActivityDestroyed(this)) { // 已销毁
                        return@requestDailyShare
                    }
                    val cheatCards = tv_cheat_account.text.toString().toIntOrNull() ?: 0
                    val newCheatCards = cheatCards + 1
                    rank_view.setCheatCardCount(newCheatCards)
                    tv_cheat_account.text = newCheatCards.toString()
                    if (isResumed) {
                        ReviveCardDialog.create(this).show()
                    }
                })
            }
            return
        }
        // The share picker (code 1) counts only when it returns RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> {
                // When data is non-null but has no "share_index", the value defaults to 3 and
                // continues. When data is null, the method returns. Indexes outside 0..4 are
                // ignored.
                val minPosition = data?.getIntExtra("share_index", 3)
                minPosition ?: return
                if (minPosition !in 0..4) {
                    return
                }
                // Scenes 1 and 3 share one generic share config and differ only in their tracking
                // event. Scene 2 uses the success config with placeholders.
                when (shareScene) {
                    1, 3 -> { // 点击分享、失败分享
                        if (shareScene == 1) {
                            EventTracker.trackEventWithBuilder("event_answer_liveroom_share_popup") {
                                it["channel"] = UiUtils.getChannelName(minPosition)
                            }
                        } else if (shareScene == 3) {
                            EventTracker.trackEventWithBuilder("event_answer_liveroom_fail_share_popup") {
                                it["channel"] = UiUtils.getChannelName(minPosition)
                            }
                        }
                        // 2. 获取分享内容，用于分享
                        ToastUtils.showToast("正在获取分享内容")
                        // Both callbacks drop their result unless the activity is resumed, so a
                        // late response never opens a screen behind another app.
                        ShareConfigManager.requestShareConfig(this, { title, content, url, imageUrl ->
                            if (!isResumed) {
                                return@requestShareConfig
                            }
                            // Opening the share action with request code 2 routes its return to
                            // the daily-share branch above.
                            ARouter.getInstance()
                                    .build("/share/ShareActionActivity")
                                    .withString("title", title)
                                    .withString("content", content)
                                    .withString("target_url", url)
                                    .withString("image_url", imageUrl)
                                    .withInt("position", minPosition)
                                    .navigation(this, 2)
                        }, {
                            if (!isResumed) {
                                return@requestShareConfig
                            }
                            ToastUtils.showToast("获取分享内容失败")
                        })
                    }
                    2 -> { // 领取奖励
                        EventTracker.trackEventWithBuilder("event_answer_liveroom_winning_share_popup") {
                            it["channel"] = UiUtils.getChannelName(minPosition)
                        }
                        // 2. 获取分享内容，用于分享
                        ToastUtils.showToast("正在获取分享内容")
                        ShareConfigManager.requestShareSuccessConfig(this, { title, content, url, imageUrl ->
                            if (!isResumed) {
                                return@requestShareSuccessConfig
                            }
                            // Placeholders are filled before sharing: %quest_count% becomes
                            // questionNum + 1 (for example 11 becomes "12"), %account% becomes
                            // bonusAmount, and in the URL %iden% becomes userId and %pid% becomes
                            // programId. The result returns with request code 3.
                            ARouter.getInstance()
                                    .build("/share/ShareActionActivity")
                                    .withString("title",
                                            title
                                                    .replace("%quest_count%", "${rank_view.questionNum + 1}")
                                                    .replace("%account%", bonusAmount)
                                    )
                                    .withString("content", content)
                                    .withString("target_url", url.replace("%iden%", userId!!).replace("%pid%", programId.toString()))
                                    .withString("image_url", imageUrl)
                                    .withInt("position", minPosition)
                                    .navigation(this, 3)
                        }, {
                            if (!isResumed) {
                                return@requestShareSuccessConfig
                            }
                            ToastUtils.showToast("获取分享内容失败")
                        })
                    }
                }
            }
        }
    }

    /**
     * Dismissing the showing dialogs first keeps their windows from outliving the activity.
     */
    override fun onDestroy() {
        // 把所有显示了的dialog关闭
        for (dialog in dialogs) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        // 取消本页发出的网络请求
        requestQueue.cancelAll(this)
        // video_view is null when onCreate finished before setContentView, and in that case the
        // player and chat teardown is skipped.
        if (video_view != null) {
            livePlayer.stopRecord()
            livePlayer.setPlayListener(null)
            livePlayer.stopPlay(true)
            video_view.onDestroy()
            ChatManager.getInstance().destroy()
            ChatManager.getInstance().quitGroups()
        }
        super.onDestroy()
    }

    /**
     * 隐藏聊天输入框
     */
    private fun hideChatInput() {
        // The window token is taken from the focused view, so with nothing focused neither the
        // keyboard nor the panel changes.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
            iv_message.visibility = View.VISIBLE
            ll_message.visibility = View.GONE
        }
    }

    /**
     * Runs before any child gets the touch, so a press anywhere outside the input panel closes it.
     * The event is always passed on afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                if (iv_message.visibility != View.VISIBLE // 如果消息按钮不可见，说明正在准备发送消息
                        && CommonTool.isTouchOutsideView(ll_message, ev)
                        ) { // 不在消息View处点击，隐藏消息输入
                    hideChatInput()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /***********************************用户行为*****************************************/
    /**
     * 发送评论
     */
    private fun sendComment(id: String) {
        // The send event is tracked before validation, so it is logged even for rejected empty
        // input.
        EventTracker.trackEventWithBuilder("event_answer_liveroom_sendcomments_button") {
            it["live_id"] = programId.toString()
        }
        // Only the exact empty string is rejected; text made only of spaces is sent.
        if (id == "") {
            ToastUtils.showToast("不能发送空内容")
            return
        }
        et_message.setText(null)
        val message = ChatMessage()
        message.name = userNick
        message.content = id
        message.type = "normal"
        // The message is shown locally before it is sent. Because the send callback is null,
        // nothing here reacts to a failed send and the message stays on screen.
        appendChatMessage(message)
        ChatManager.getInstance().sendGroupMessage(gson.toJson(message), null)
    }


    private fun appendChatMessage(item: ChatMessage) {
        // Caps the list: at 200 or more items, everything from index 100 onward is kept before the
        // new item is added. For example, 200 items become 100 (the old indices 100..199) and then
        // 101.
        if (chatAdapter.data.size > 199) {
            val oldChatMessages = chatAdapter.data.subList(100, chatAdapter.data.size)
            chatAdapter.setNewData(oldChatMessages)
        }
        chatAdapter.addData(item)
        // Auto-scrolls only when scrollState is idle, which the drag logic holds off for 2 seconds
        // after a user drag.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            recycler_view.smoothScrollToPosition(chatAdapter.itemCount - 1)
        }
    }

    /**
     * 根据stream time调度题目和抢答信息
     *
     * stream time的单位应该是秒
     */
    private fun dispatchByStreamTime(streamTime: Long /* 秒 */) {
        // Items with time at or before streamTime are always removed. They are shown only if less
        // than 10 seconds old, and future items wait. For example, at streamTime 100 a question at
        // 95 is shown, one at 88 is dropped unseen, and one at 103 stays. Items are handled in
        // arrival order, so an answer is checked against currentQuestion as it stands at that
        // point in the loop.
        synchronized(pendingMessages) {
            if (pendingMessages.size <= 0) {
                return
            }

            // 之前收到的数据，在这里分发
            val it = pendingMessages.iterator()
            while (it.hasNext()) {
                val x = it.next()
                if (x is RankQuestion) {
                    if (x.time <= streamTime) {
                        // 题目是在10秒内的
                        if (streamTime - x.time < 10) {
                            // 多个连续的题目消息，只显示最后一个
                            if (currentQuestion == null) {
                                currentQuestion = x
                                x.streamTime = streamTime
                                rank_view.setQuestion(x)
                            } else if (currentQuestion!!.qid != x.qid) {
                                currentQuestion = x
                                x.streamTime = streamTime
                                rank_view.setQuestion(x)
                            }
                        }
                        it.remove()
                    }
                } else if (x is RankAnswer) {
                    if (x.time <= streamTime) {
                        if (streamTime - x.time < 10) {
                            // 只显示和当前题目一样的qid
                            if (currentQuestion != null
                                    && currentQuestion!!.qid == x.qid) {
                                x.streamTime = streamTime
                                rank_view.setAnswer(x)
                            }
                        }
                        it.remove()
                    }
                }
            }
        }
    }

    /***********************************************************************/
    /**
     * 直播获取在线信息例子
     */
    private fun fetchOnlineInfo() {
        // The spinner is hidden again only by the player events 2003 and 2004 in startPlayback.
        progress.visibility = View.VISIBLE
        // 获取用户信息
        userService.fetchUserInfo(this) { _, userId, userNick, userAvatar ->
            this.userId = userId
            this.userNick = userNick
            this.userAvatarUrl = userAvatar

            val url = "http://newapi.example/liveAnswerApi.do"
            // responseListener and errorListener are properties created when the activity is
            // constructed, so they already exist when onCreate reaches this call.
            val stringRequest = object : LoggingStringRequest(Request.Method.POST, url, responseListener, errorListener) {
                // The sign is the md5 of one string: the url followed by
                // ?userIdEn=<id>&userNick=<nick>&mobileType=android&imei=…&accessIp=…&sourceId=…&programId=…,
                // with the token suffix appended. Field order and values must match the map below,
                // and both read the same sources. userId and userNick here are the callback's
                // parameters, and the !! below throws if either is null.
                override fun getParams(): Map<String, String> {
                    //获取签名
                    val token = "&privateKey=YOUR_PRIVATE_KEY"
                    val params = StringBuffer(url)
                            .append("?userIdEn=" + userId)// 用户id
                            .append("&userNick=" + userNick)// 用户昵称
                            .append("&mobileType=android")// 安卓ios固定字段
                            .append("&imei=" + CommonTool.getDeviceId())// 设备标识符
                            .append("&accessIp=" + CommonTool.getIpAddress(BaseApplication.getApplication()))// ip
                            .append("&sourceId=" + versionService.getVersionName())// 版本号
                            .append("&programId=" + programId)// 直播id
                    val sign = CommonTool.md5(params.toString() + token)

                    val map = HashMap<String, String>()
                    map["userIdEn"] = userId!!// 用户id
                    map["userNick"] = userNick!!// 用户昵称
                    map["mobileType"] = "android"// 安卓ios固定字段
                    map["imei"] = CommonTool.getDeviceId()// 设备标识符
                    map["accessIp"] = CommonTool.getIpAddress(BaseApplication.getApplication())// ip
                    map["sourceId"] = versionService.getVersionName()// 版本号
                    map["programId"] = "" + programId// 直播id
                    // 最终签名验证
                    map["sign"] = sign
                    return map
                }
            }
            // The tag lets onDestroy cancel this request through cancelAll(this).
            stringRequest.setTag(this)
            requestQueue.add(stringRequest)
        }
    }

    /**
     * 接口请求成功的回调
     */
    private val responseListener = Response.Listener<String> { response ->
        if (ActivityUtils.isActivityDestroyed(this)) { // 已销毁
            return@Listener
        }
        // 在这里解析聊天服务器配置以及直播相关
        try {
            // A zero result flag or any null required field shows the error dialog. CHEAT_ACCOUNT
            // and CHEAT_USE_NUM are optional and default to 0 and 1.
            val result = gson.fromJson<BResultBean<RankOnline>>(
                    response, object : TypeToken<BResultBean<RankOnline>>() {
            }.type
            )
            // 无法登录聊天服务器，无法拉取直播信息
            if (result == null ||
                    result.result == 0 ||
                    result.resource == null ||
                    result.resource!!.ONLINE_USERS == null ||
                    result.resource!!.LIVE_STATE == null ||
                    result.resource!!.PROGRAM_QUESTIONS == null ||
                    result.resource!!.AVCHAT_GROUP == null ||
                    result.resource!!.IBCHAT_GROUP == null ||
                    result.resource!!.BONUS_AMOUNT == null ||
                    result.resource!!.USER_SIGN == null ||
                    result.resource!!.OBS_URL == null
                    ) {
                errorDialog.show()
                return@Listener
            }
            val cheatAccount = result.resource?.CHEAT_ACCOUNT?.toIntOrNull() ?: 0
            val cheatUseNum = result.resource?.CHEAT_USE_NUM?.toIntOrNull() ?: 1
            // The callback's value is written into the revive-card counter, greys the card frame
            // and plays the floating "-1" over it.
            rank_view.setupRank(userId!!, userNick!!, this.programId, IM_SDK_APP_ID,
                    cheatAccount, cheatUseNum) { uid ->
                fl_cheat_account.foreground = ResourcesCompat.getDrawable(resources, R.drawable.shape_rank_hp_not_able_bg, null)
                tv_cheat_account.text = uid.toString()
                goodView.show(tv_cheat_account)
            }
            rankOnline = result.resource
            tv_cheat_account.text = cheatAccount.toString()
            tv_person_number.text = "${result.resource!!.ONLINE_USERS}在线"
            val answerRatio = rankOnline!!.ANSWER_RATION?.toIntOrNull()
            // The answer ratio from the room data is applied only when it parses to a positive
            // number. Otherwise rank_view keeps its own value.
            if (answerRatio != null && answerRatio > 0) {
                rank_view.setAnswerRation(answerRatio)
            }
            val liveState = rankOnline!!.LIVE_STATE?.toIntOrNull()
            // A live state that is missing, unparsable or 2 and above switches the view to watch
            // mode. For example, "0" and "1" keep play mode, while "2" or "x" enter watch mode.
            if (liveState == null || liveState >= 2) {
                rank_view.enterWatchMode()
            }
            val totalQuestions = rankOnline!!.PROGRAM_QUESTIONS?.toIntOrNull()
            if (totalQuestions != null) {
                rank_view.setQuestionNum(totalQuestions)
            }
        } catch (exception: com.google.gson.JsonSyntaxException) {
            errorDialog.show()
            return@Listener
        }

        // 初始化聊天服务器，并在成功后加群开始直播
        var mchatSDKInit = false
        ChatManager.getInstance().init(applicationContext, IM_SDK_APP_ID, IM_ACCOUNT_TYPE, object : ChatManager.ActionCallback {
            override fun onSuccess(vararg args: Any) {
                mchatSDKInit = true
            }

            override fun onError(errCode: Int, errInfo: String) {
                if (ActivityUtils.isActivityDestroyed(this@RankOnlineActivity)) { // 已销毁
                    return
                }
                errorDialog.show()
            }
        })
        if (!mchatSDKInit) {
            errorDialog.show()
            return@Listener
        }


        // 用于分析聊天回调的监听器
        ChatManager.getInstance().setListener(object : ChatManager.ChatListener {
            override fun onForceOffline() {
                Toast.makeText(applicationContext, "您被踢下线", Toast.LENGTH_LONG).show()
                this@RankOnlineActivity.finish()
            }

            override fun onUserSigExpired() {
                Toast.makeText(applicationContext, "登录过期", Toast.LENGTH_LONG).show()
                this@RankOnlineActivity.finish()
            }

            override fun onGroupDeleted(groupId: String) {
                if (ActivityUtils.isActivityDestroyed(this@RankOnlineActivity)) { // 已销毁
                    return
                }
                Toast.makeText(applicationContext, "直播已结束", Toast.LENGTH_LONG).show()
                this@RankOnlineActivity.finish()
            }

            override fun onChatMessage(chatMessage: ChatMessage) {
                appendChatMessage(chatMessage)
            }

            // Questions and answers are only queued here. The stream-time events from the player
            // decide when they appear.
            override fun onQuestion(rankQuestion: RankQuestion) {
                synchronized(pendingMessages) {
                    // 先缓存，按流时间分发
                    pendingMessages.add(rankQuestion)
                }
            }

            override fun onAnswer(rankAnswer: RankAnswer) {
                synchronized(pendingMessages) {
                    // 先缓存，按流时间分发
                    pendingMessages.add(rankAnswer)
                }
            }

            // Ignored when a result was already shown or when successPersonNumber is 0, so an
            // early winner message with no count is skipped and a later one can still produce the
            // dialog.
            override fun onWinner() {
                if (resultShown) {
                    return
                }
                if (rank_view.successPersonNumber == 0) {
                    return
                }
                resultShown = true

                // 参与总人数
                val participatedCount = rank_view.successPersonNumber + rank_view.answerRation
                val totalBonus = rankOnline?.BONUS_AMOUNT?.toIntOrNull()
                bonusAmount = "0"
                if (totalBonus != null && participatedCount != 0) {
                    bonusAmount = RankHelper.formatNumber(totalBonus.toDouble() / participatedCount)
                }

                if (rank_view.finalSuccess) { // 当前用户胜出
                    EventTracker.trackEventWithBuilder("event_answer_liveroom_winning_pic") {
                        it["live_id"] = programId.toString()
                    }
                    val dialog = SuccessDialog.create(this@RankOnlineActivity, userAvatarUrl, userNick, bonusAmount, {
                        EventTracker.trackEventWithBuilder("event_answer_liveroom_winning_share_button") {
                            it["live_id"] = programId.toString()
                        }
                        shareScene = 2
                        EventTracker.sendEvent("event_answer_liveroom_winning_share_button")
                        openShare()
                    }, {
                        EventTracker.trackEventWithBuilder("event_answer_liveroom_winning_ad") {
                            it["live_id"] = programId.toString()
                        }
                        openAdJump()
                    })
                    dialog.show()
                    dialogs.add(dialog)
                } else { // 当前用户失败
                    EventTracker.trackEventWithBuilder("event_answer_liveroom_fail_pic") {
                        it["live_id"] = programId.toString()
                    }
                    val dialog : Dialog = RankFailDialog.create(this@RankOnlineActivity, "$participatedCount", bonusAmount, {
                        EventTracker.trackEventWithBuilder("event_answer_liveroom_fail_share_button") {
                            it["live_id"] = programId.toString()
                        }
                        shareScene = 3
                        EventTracker.sendEvent("event_answer_liveroom_fail_share_button")
                        openShare()
                    }, {
                        EventTracker.trackEventWithBuilder("event_answer_liveroom_fail_ad") {
                            it["live_id"] = programId.toString()
                        }
                        openAdJump()
                    })
                    dialog.show()
                    dialogs.add(dialog)
                }
            }

            // rankOnline keeps the latest ratio as text, so later reads of ANSWER_RATION see the
            // live value.
            override fun onAnswerRatio(ration: Int) {
                if (rankOnline != null) {
                    rankOnline?.ANSWER_RATION = "$ration"
                }
                rank_view.setAnswerRation(ration)
            }

            override fun onMemberNumber(numbers: Int) {
                tv_person_number.text = "${numbers}在线"
            }

            override fun onGroupFlag(group: Boolean, groupId: String) {
                rank_view.setGroupFlag(group, groupId)
            }

            override fun onScoreResult(result: Boolean, percent: String) {
                rank_view.setScoreResult(result, percent)
            }

            override fun onMembersUpdated(list: List<String>, groupId: String) {
                rank_view.setMembers(list, groupId)
            }

            override fun onCustomData(map: Map<String, String>) {
                rank_view.setCustomData(map)
            }
        })

        // 接下来登录
        loginChat()
    }

    /**
     * 拉取广告信息成功后跳转
     */
    private fun openAdJump() {
        // jumpType 1 opens the next-season screen with a slide transition. jumpType 2 opens
        // jumpUrl through a chooser only if some activity can handle it. A missing ad or any other
        // type does nothing, and optInt returns 0 when the key is absent.
        val minJsonObj = RankHelper.getAdInfo()
        if (minJsonObj != null) {
            val jumpType = minJsonObj.optInt("jumpType")
            // 内部跳转
            if (jumpType == 1) {
                this.startActivity(Intent(this, RankNextSeasonActivity::class.java))
                overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            } else if (jumpType == 2) {
                val urlStr = minJsonObj.optString("jumpUrl")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
                if (packageManager.queryIntentActivities(intent, 0).size > 0) {
                    startActivity(Intent.createChooser(intent, "请选择浏览器"))
                }
            }
        }
    }

    /**
     * 登录聊天服务器
     */
    private fun loginChat() {
        // Login uses USER_SIGN from the room data. On success it joins both the AVCHAT_GROUP and
        // IBCHAT_GROUP groups, and only a successful join starts playback. Each error shows the
        // error dialog unless the activity is already destroyed.
        ChatManager.getInstance().login(userId, rankOnline?.USER_SIGN, object : ChatManager.ActionCallback {
            override fun onSuccess(vararg args: Any) {
                // 登录成功后加群
                ChatManager.getInstance().joinGroups(rankOnline?.AVCHAT_GROUP, rankOnline?.IBCHAT_GROUP, object : ChatManager.ActionCallback {
                    override fun onSuccess(vararg args: Any) {
                        // 加群成功，就开始拉流了
                        startPlayback()
                    }

                    override fun onError(errCode: Int, errInfo: String) {
                        if (ActivityUtils.isActivityDestroyed(this@RankOnlineActivity)) { // 已销毁
                            return
                        }
                        errorDialog.show()
                    }
                })
            }

            override fun onError(errCode: Int, errInfo: String) {
                if (ActivityUtils.isActivityDestroyed(this@RankOnlineActivity)) { // 已销毁
                    return
                }
                errorDialog.show()
            }
        })
    }

    /**
     * 拉流
     */
    private fun startPlayback() {
        // 拉流
        if (iv_message.visibility != View.VISIBLE) {
            // The message and share buttons become visible once playback starts. If the input
            // panel is open, the message icon is made visible again as well.
            iv_message.visibility = View.VISIBLE
            iv_share.visibility = View.VISIBLE
        }

        // 准备开始拉流
        // 准备流时间监听
        val playerConfig = TXLivePlayConfig()
        // 自动调整 cache 大小
        playerConfig.setEnableMessage(true)
        playerConfig.setAutoAdjustCacheTime(true)
        playerConfig.setCacheTime(2.0f)
        // The minimum and maximum auto-adjust cache times are set to the same value.
        playerConfig.setMaxAutoAdjustCacheTime(1.0f)
        playerConfig.setMinAutoAdjustCacheTime(1.0f)
        livePlayer.setConfig(playerConfig)
        // 启用硬解
        livePlayer.enableHardwareDecode(true)
        livePlayer.setPlayListener(object : ITXLivePlayListener {
            override fun onPlayEvent(event: Int, param: Bundle) {
                val logMessage = "receive event: $event, ${param.getString("EVT_MSG")}"
                if (event != 2012) { // 特别多sei信息
                    Logger.logDebug(TAG, logMessage)
                }

                when (event) {
                    -2301 -> { // 网络断开
                        if (ActivityUtils.isActivityDestroyed(this@RankOnlineActivity)) { // 已销毁
                            return
                        }
                        // The same dialog instance is shown and added to dialogs each time the
                        // event fires.
                        liveNetDisconnectDialog.show()
                        dialogs.add(liveNetDisconnectDialog)
                    }
                    2003 -> {
                        // Events 2003 and 2004 are the only places the loading spinner is hidden.
                        progress.visibility = View.INVISIBLE
                    }
                    2004 -> {
                        progress.visibility = View.INVISIBLE
                    }
                    2007 -> { // 加载中
                        progress.visibility = View.VISIBLE
                    }
                    2012 -> {
                        // 流时间戳，直播服务器
                        // 抢答
                        // 问题
                        // 信息分发
                        val byteArray = param.getByteArray("EVT_GET_MSG")

                        // Only payloads of exactly 8 bytes are read. The value is divided by 1000
                        // using integer division, so 125400 and 125900 both give 125, and the
                        // second one triggers no dispatch.
                        if (byteArray.size == 8) {
                            val streamTime = RankHelper.bytesToLong(byteArray) / 1000
                            if (this@RankOnlineActivity.streamTime != streamTime) {
                                // 流时间按照秒读取
                                dispatchByStreamTime(streamTime)
                                this@RankOnlineActivity.streamTime = streamTime
                            }
                        }
                    }
                }
            }

            override fun onNetStatus(status: Bundle) {
            }
        })

        // 开始播放
        livePlayer.startPlay(rankOnline?.OBS_URL, 1)
    }

    /**
     * 错误的回调
     */
    private val errorListener: Response.ErrorListener = Response.ErrorListener { _ ->
        if (ActivityUtils.isActivityDestroyed(this@RankOnlineActivity)) { // 已销毁
            return@ErrorListener
        }
        errorDialog.show()
    }
}
