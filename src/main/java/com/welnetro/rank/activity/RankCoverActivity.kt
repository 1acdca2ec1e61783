/*
 * Drives the quiz cover screen, which shows either a login panel or the signed-in player's stats,
 * the next live round's date, time and prize pool, and a CMS promotion slot. A logged-in start
 * calls loadHomeData and a logged-out start calls loadLoginData; both post a signed Volley form
 * request whose response listener fills the views and then calls loadActivityData for the CMS
 * data. The live start time minus ten minutes is kept in nextStartTime; until then a time-tick
 * receiver waits, and afterwards the enter button appears and the online quiz screen opens.
 * Actions that need a login are kept in pendingAction and run after the next successful logged-in
 * load. Requests, the receiver and the EventBus registration are released in onDestroy.
 */
package com.welnetro.rank.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.PopupWindow
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.BaseApplication
import com.welnetro.base.R as BaseR
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.bean.BResultBean
import com.welnetro.base.bean.RankUserInfo
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.ShareService
import com.welnetro.base.service.UserService
import com.welnetro.base.service.VersionService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.HDAlertDialog
import com.welnetro.base.view.ProgressDialog
import com.welnetro.rank.R
import com.welnetro.rank.bean.RankCoverCMSBean
import com.welnetro.rank.bean.RankCoverLogin
import com.welnetro.rank.bean.RankLiveInfo
import com.welnetro.rank.core.LoggingStringRequest
import com.welnetro.rank.core.RankHelper
import com.welnetro.rank.core.ShareConfigManager
import com.welnetro.rank.core.Utf8StringRequest
import com.welnetro.rank.view.CheatCardInfoDialog
import com.welnetro.rank.view.InviteCodeDialog
import com.welnetro.rank.view.SharePopup
import com.welnetro.rank.view.ReviveCardDialog
import com.wx.goodview.GoodView
import kotlinx.android.synthetic.main.activity_rank_cover.*
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * 答题封面页.
 */
@Route(path = "/rank/RankCoverActivity")
class RankCoverActivity : BaseActivity() {

  /**
   * Resolved through ARouter on first use; its version name is sent as sourceId in every signed
   * request.
   */
  private val versionService by lazy {
    ARouter.getInstance().navigation(VersionService::class.java)
  }

  private val gson by lazy {
    Gson()
  }
  /**
   * Shown by both data loads and dismissed by their success and error listeners, but not by the
   * CMS load.
   */
  private val pd: ProgressDialog by lazy {
    ProgressDialog.createProgressDialog(this)
  }
  /**
   * Non-cancelable retry prompt. OK repeats whichever load suits the current login state, and
   * cancel closes the screen.
   */
  private val errorDialog: HDAlertDialog by lazy {
    HDAlertDialog(this, "网络状况不是很好，是否重新加载?", "确定", "取消").apply {
      setCancelable(false)
      setOkListener(object : HDAlertDialog.OkListener {
        override fun onOkClick() {
          if (userService.isLogin()) {
            loadHomeData()
          } else {
            loadLoginData()
          }
        }
      })
      setCancelListener(object : HDAlertDialog.CancelListener {
        override fun onCancelClick() {
          finish()
        }
      })
    }
  }

  /**
   * Shared queue. Each request here is tagged with this activity, so onDestroy can cancel them all
   * in one call.
   */
  private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()

  /**
   * Floating "+1" shown over the revive-card counter each time cheatCount grows.
   */
  private val goodView: GoodView by lazy {
    GoodView(this).apply {
      setTextInfo("+1", Color.parseColor("#FC316C"), 16)
    }
  }

  private val userService by lazy {
    ARouter.getInstance().navigation(UserService::class.java)
  }

  /**
   * userId, userNick and avatarUrl are filled asynchronously by userService.fetchUserInfo; the
   * signed requests read userId and userNick with !!.
   */
  private var userId: String? = null
  private var userNick: String? = null
  private var avatarUrl : String? = null

  /**
   * Epoch millis ten minutes before the next live start; the time-tick receiver compares the clock
   * against it.
   */
  internal var nextStartTime: Long = 0

  /**
   * Local copy of CHEAT_ACCOUNT from the last logged-in load, raised by one after a successful
   * share or invite code.
   */
  private var cheatCount: Int = 0
  /**
   * The player's own invite code from the logged-in load. Submitting it is refused, and it is
   * passed on to the share, help and online screens.
   */
  internal var cheatCode: String? = null

  /**
   * userInfo and liveInfo are set only by loginListener; homeListener, which serves the logged-out
   * load, leaves them untouched.
   */
  private var userInfo: RankUserInfo? = null
  internal var liveInfo: RankLiveInfo? = null
  /**
   * Set only when the CMS payload has isStart == 1; it supplies the promotion page URL and the
   * account-screen extra.
   */
  private var cmsBean: RankCoverCMSBean? = null


  // 登录成功后要执行的操作
  private var pendingAction: (() -> Unit)? = null
  /**
   * Stored in pendingAction when a login is needed first, so the popup opens after the logged-in
   * data has loaded.
   */
  private val showInviteWindowAction: () -> Unit = {
    inviteCodeShareWindow.showAtLocation(fl_parent, Gravity.BOTTOM, 0, 0)
  }

  private val showShareWindowAction: () -> Unit = {
    shareWindow.showAtLocation(fl_parent, Gravity.BOTTOM, 0, 0)
  }

  /**
   * Opens the CMS promotion page in RankHelpActivity with the invite code and avatar, using
   * whatever cmsBean holds at the moment it runs.
   */
  private val openCmsPageAction: () -> Unit = {
    val intent = Intent(this, RankHelpActivity::class.java)
    intent.putExtra("url", cmsBean?.jumpUrl)
    intent.putExtra("light_theme", false)
    intent.putExtra("cheat_code", cheatCode)
    intent.putExtra("small_portrait", avatarUrl)
    startActivity(intent)
    overridePendingTransition(BaseR.anim.anim_in_from_right, BaseR.anim.anim_out_to_left)
  }

  /**
   * Built lazily on first use, so showCheatCode gets the userId and cheatCode held at that moment;
   * later changes to those fields do not reach the popup.
   */
  private val inviteCodeShareWindow: SharePopup by lazy {
    val callback = object : ShareCallback {
      override fun onPlatformSelected(position: Int) {
        ToastUtils.showToast("正在生成分享内容")
        // Renders the invite image at the size of the root layout and hands its bytes to the
        // callback.
        RankHelper.generateInviteImage(this@RankCoverActivity, fl_parent.width, fl_parent.height, avatarUrl, cheatCode) {
          // The image is built asynchronously, so if the screen has left the foreground in the
          // meantime the share is dropped.
          if (!isResumed) {
            return@generateInviteImage
          }
          ARouter.getInstance()
              .build("/share/ShareActionActivity")
              .withByteArray("bitmap", it)
              .withInt("position", position)
              .navigation(this@RankCoverActivity, REQUEST_SHARE)
        }
      }
    }
    // Shares the REQUEST_SHARE code with shareWindow, so a successful result from either one leads
    // to the daily-share reward in onActivityResult.
    SharePopup(this, REQUEST_SHARE, callback).apply {
      showCheatCode(userId, cheatCode)
    }
  }

  /**
   * Generic share popup from the ShareService module; the share text, link and image come from the
   * server at the moment a platform is chosen.
   */
  private val shareWindow: PopupWindow by lazy {
    val service = ARouter.getInstance().build("/share/ShareService").navigation() as ShareService
    service.createShareWindow(this, REQUEST_SHARE, object : ShareCallback {
      override fun onPlatformSelected(position: Int) {
        ToastUtils.showToast("正在获取分享内容")
        // Takes a success callback with title, description, URL and image, plus a failure
        // callback; both do nothing unless the screen is resumed.
        ShareConfigManager.requestShareConfig(this@RankCoverActivity, { title: String, desc: String, url: String, imageUrl: String ->
          if (!isResumed) {
            return@requestShareConfig
          }
          ARouter.getInstance()
              .build("/share/ShareActionActivity")
              .withString("title", title)
              .withString("content", desc)
              .withString("target_url", url)
              .withString("image_url", imageUrl)
              .withInt("position", position)
              .navigation(this@RankCoverActivity, REQUEST_SHARE)
        }, {
          if (!isResumed) {
            return@requestShareConfig
          }
          ToastUtils.showToast("获取分享内容失败")
        })
      }
    })
  }

  /**
   * Validates the typed code before any network call: an empty string and the player's own code
   * are rejected with a toast, and anything else goes to requestCheatCode.
   */
  private val rankInviteCodeDialog: InviteCodeDialog by lazy {
    InviteCodeDialog.create(this) {
      EventTracker.onEvent("event_answer_index_inputinvitationcode_conversion",
          SubmitInviteElementSetter::putSubmitInviteElement)
      if (it == "") {
        ToastUtils.showToast("邀请码无效")
        return@create
      }
      if (it == cheatCode) {
        ToastUtils.showToast("不可输入自己的邀请码")
        return@create
      }
      requestCheatCode(it)
    }
  }

  /**
   * The right-hand compound drawable of btn_enter, assumed to be an AnimationDrawable; it plays
   * while the enter button is shown and stops otherwise.
   */
  internal val drawable: AnimationDrawable by lazy {
    val button: Button = findViewById(R.id.btn_enter)
    button.compoundDrawables[2] as AnimationDrawable
  }

  /**
   * Wires the click listeners, then inflates only the stub that matches the login state. Finally
   * it asks RankHelper for ad info in either case.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_rank_cover)
    // Needed for the login_success and update_cheat_count subscriptions; onDestroy unregisters.
    EventBus.getDefault().register(this)

    iv_title_left.setOnClickListener(this)
    iv_share.setOnClickListener(this)
    tv_program_explain.setOnClickListener(this)
    tv_program_info.setOnClickListener(this)
    cl_program.setOnClickListener(this)
    tv_coming_soon.setOnClickListener(this)
    tv_coming_soon.setOnClickListener(this)
    if (userService.isLogin()) {
      setupLoggedInView()
    } else {
      // 未登录时
      if (findViewById<ViewStub?>(R.id.view_stub_not_login)?.parent != null) {
        findViewById<ViewStub>(R.id.view_stub_not_login).inflate()
        tv_wx_login.setOnClickListener(this)
        btn_phone_login.setOnClickListener(this)
        loadLoginData()
      }
    }
    RankHelper.requestAdInfo()
  }

  /**
   * Called at start when logged in and again on the login_success event, so it must cope with
   * either stub already being inflated.
   */
  private fun setupLoggedInView() {
    // 登录时
    if (findViewById<ViewStub?>(R.id.view_stub_not_login)?.parent == null) {
      cl_rank_cover_not_login.visibility = View.GONE
    }
    // The parent check keeps the logged-in panel from being inflated and wired twice.
    if (findViewById<ViewStub?>(R.id.view_stub_login)?.parent != null) {
      findViewById<ViewStub>(R.id.view_stub_login).inflate()
      fl_personal.setOnClickListener(this)
      btn_input_cheat_code.setOnClickListener(this)
      tv_account_center.setOnClickListener(this)
    }
    // Fills the user fields and the avatar asynchronously; loadHomeData below may start before
    // they arrive.
    userService.fetchUserInfo(this) { _, userId, userNick, avatarUrl ->
      this.userId = userId
      this.userNick = userNick
      this.avatarUrl = avatarUrl
      Glide.with(this)
          .load(avatarUrl)
          .dontAnimate()
          .into(civ_head)
    }
    loadHomeData()
  }

  /**
   * 使用邀请码.
   */
  private fun requestCheatCode(code: String) {
    // Posts the code to the invite endpoint; cheatCodeListener and cheatCodeErrorListener report
    // back through the dialog.
    val request = object : StringRequest(Request.Method.POST, "http://api.rank.example/liveCheatApi.do",
        cheatCodeListener, cheatCodeErrorListener) {

      // Volley calls this when it builds the body. The buffer is used only as input to the
      // signature, and the form fields repeat the same values separately.
      override fun getParams(): Map<String, String> {
        val buffer = StringBuffer("http://api.rank.example/liveCheatApi.do")
        buffer.append("?mobileId=")
        buffer.append(CommonTool.getDeviceId())
        buffer.append("&sourceId=${versionService.getVersionName()}")
        buffer.append("&mobileType=$PLATFORM")
        buffer.append("&accessIp=")
        buffer.append(CommonTool.getIPAddress(BaseApplication.getApplication()))
        buffer.append("&userIdEn=")
        buffer.append(userId)
        buffer.append("&userNick=")
        buffer.append(userNick)
        buffer.append("&cheatCode=")
        buffer.append(code)
        // The sign is the MD5 of the URL-style string with the key appended, so any change to
        // field order or values here must match the server's check.
        val sign = CommonTool.md5("$buffer&privateKey=<PRIVATE_KEY>")
        buffer.append("&sign=").append(sign)
        val params = HashMap<String, String>()
        params["mobileId"] = CommonTool.getDeviceId()
        params["sourceId"] = versionService.getVersionName()
        params["mobileType"] = PLATFORM
        params["accessIp"] = CommonTool.getIPAddress(BaseApplication.getApplication())
        params["userIdEn"] = userId!!
        params["userNick"] = userNick!!
        params["cheatCode"] = code
        params["sign"] = sign
        return params
      }
    }.apply {
      // Tagging lets onDestroy cancel the request if the screen closes before the reply arrives.
      tag = this@RankCoverActivity
    }
    requestQueue.add(request)
  }

  /**
   * Loads the logged-in cover data; the reply goes to loginListener, which parses RankCoverLogin.
   */
  private fun loadHomeData() {
    pd.show()
    val request = object : LoggingStringRequest(Request.Method.POST, "http://api.rank.example/liveHomeApi.do",
        loginListener, homeErrorListener) {

      // Same signing scheme as requestCheatCode, plus version=API_VERSION as the last field before
      // the key.
      override fun getParams(): Map<String, String> {
        val sign = StringBuffer("http://api.rank.example/liveHomeApi.do")
            .append("?mobileId=")
            .append(CommonTool.getDeviceId())
            .append("&sourceId=${versionService.getVersionName()}")
            .append("&mobileType=$PLATFORM")
            .append("&accessIp=")
            .append(CommonTool.getIPAddress(BaseApplication.getApplication()))
            .append("&userIdEn=")
            .append(userId)
            .append("&userNick=")
            .append(userNick)
            .append("&version=$API_VERSION")
            .toString().let {
              CommonTool.md5("$it&privateKey=<PRIVATE_KEY>")
            }
        val params = HashMap<String, String>()
        params["mobileId"] = CommonTool.getDeviceId()
        params["sourceId"] = versionService.getVersionName()
        params["mobileType"] = PLATFORM
        params["accessIp"] = CommonTool.getIPAddress(BaseApplication.getApplication())
        params["userIdEn"] = userId!!
        params["userNick"] = userNick!!
        params["version"] = API_VERSION
        params["sign"] = sign
        return params
      }
    }.apply {
      tag = this@RankCoverActivity
    }
    requestQueue.add(request)
  }

  /**
   * Loads the logged-out cover data; the reply goes to homeListener, which parses a bare
   * RankLiveInfo.
   */
  private fun loadLoginData() {
    pd.show()
    val request = object : StringRequest(Request.Method.POST, "http://api.rank.example/liveLoginApi.do",
        homeListener, homeErrorListener) {

      override fun getParams(): Map<String, String> {
        // The logged-out signature has no user fields, only device, version, platform, IP and API
        // version.
        val sign = StringBuffer("http://api.rank.example/liveLoginApi.do")
            .append("?mobileId=")
            .append(CommonTool.getDeviceId())
            .append("&sourceId=${versionService.getVersionName()}")
            .append("&mobileType=$PLATFORM")
            .append("&accessIp=")
            .append(CommonTool.getIPAddress(BaseApplication.getApplication()))
            .append("&version=$API_VERSION")
            .toString().let {
              CommonTool.md5("$it&privateKey=<PRIVATE_KEY>")
            }

        val params = HashMap<String, String>()
        params["mobileId"] = CommonTool.getDeviceId()
        params["sourceId"] = versionService.getVersionName()
        params["mobileType"] = PLATFORM
        params["accessIp"] = CommonTool.getIPAddress(BaseApplication.getApplication())
        params["sign"] = sign
        params["version"] = API_VERSION
        return params
      }
    }.apply {
      tag = this@RankCoverActivity
    }
    requestQueue.add(request)
  }

  /**
   * 加载Cms数据.
   */
  private fun loadActivityData() {
    // The null error listener leaves CMS failures silent, so the slot keeps what it had.
    val request = Utf8StringRequest("http://app.rank.example/dati_index_activity_data.json", activityDataListener, null).apply {
      tag = this@RankCoverActivity
    }
    // Cancels any earlier copy of this same request from this screen, because each data reply
    // triggers another CMS fetch.
    requestQueue.cancelAll(RequestQueue.RequestFilter { it.tag === this@RankCoverActivity && it.url == request.url })
    requestQueue.add(request)
  }

  /**
   * True while iv_slogan has any vertical offset; animateSlogan brings it back to zero.
   */
  private fun isSloganMoved(): Boolean {
    val secondSlogan = iv_slogan
    return secondSlogan.translationY != 0f
  }

  /**
   * 把 iv_slogan 移回原位, 结束后为空则显示入口按钮, 否则显示广告图片.
   */
  private fun animateSlogan(drawable: GlideDrawable?) {
    // Slides iv_slogan back to zero over 500 ms. At the end, a null drawable switches to the
    // enter-button state, and otherwise the ad image becomes clickable and visible.
    val secondSlogan = iv_slogan
    val animator = ObjectAnimator.ofFloat(secondSlogan, "translationY", iv_slogan.translationY, 0f)
    animator.duration = 500
    animator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        if (drawable == null) {
          showEnterButtonOnIdle()
        } else {
          iv_second_slogan.setOnClickListener(this@RankCoverActivity)
          iv_second_slogan.setImageDrawable(drawable)
        }
      }
    })
    animator.start()
  }

  /**
   * Defers the enter-button switch until the main queue is idle. The same task also opens
   * RankOnlineActivity right away for REQUEST_ONLINE.
   */
  private fun showEnterButtonOnIdle() {
    Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
      btn_enter.setOnClickListener(this@RankCoverActivity)
      iv_second_slogan.visibility = View.INVISIBLE
      btn_enter.visibility = View.VISIBLE
      drawable.start()
      // Here cheatCode goes in only when PROGRAM_ID parses as an Int; the btn_enter click adds it
      // in every case.
      startActivityForResult(Intent(this@RankCoverActivity, RankOnlineActivity::class.java).apply {
        liveInfo?.PROGRAM_ID?.toIntOrNull()?.let {
          putExtra("programId", it)
          putExtra("cheatCode", cheatCode)
        }
      }, REQUEST_ONLINE)
      overridePendingTransition(BaseR.anim.anim_in_from_right, BaseR.anim.anim_out_to_left)
      false   // 最后返回false, 表示执行完这个任务后就可以将它去掉了.
    })
  }

  /**
   * 格式化直播时间并返回日期, ⚠️可能是空.
   */
  private fun formatLiveTime(info: RankLiveInfo): Date? {
    // Returns null for a missing or unparseable start time without touching the views; otherwise
    // it fills tv_date, tv_time and tv_total_money and returns the parsed date.
    if (info.LIVE_START_TIME == null) {
      return null
    }
    // 从网络上拿下来的日期字符串
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val date: Date
    date = try {
      sdf.parse(info.LIVE_START_TIME)
    } catch (e: ParseException) {
      return null
    }
    val start = Calendar.getInstance()
    val end = Calendar.getInstance()
    // A start time already past is labelled by comparing calendar year, month and day with now:
    // "今天" when all match, month and day in the same year, and the full date otherwise.
    if (date.time - System.currentTimeMillis() < 0) {
      val startYear = start.get(Calendar.YEAR)
      val startMonth = start.get(Calendar.MONTH)
      val startDay = start.get(Calendar.DAY_OF_MONTH)
      end.time = date
      val endYear = end.get(Calendar.YEAR)
      val endMonth = end.get(Calendar.MONTH)
      val endDay = end.get(Calendar.DAY_OF_MONTH)
      if (startYear == endYear && startMonth == endMonth && startDay == endDay) {
        tv_date.text = "今天"
      } else if (startYear == endYear) {
        tv_date.text = "${endMonth + 1}月${endDay}日"
      } else {
        tv_date.text = "${endYear}年${endMonth + 1}月${endDay}日"
      }
    } else {
      // Future start times use whole days since today's midnight. For example, at 15:00 with a
      // start tomorrow at 20:00, the gap from midnight is 44 h, and 44 / 24 gives 1, so "明天".
      end.time = date
      // 将直播日期减去当天零点, 求相差天数.
      val today = Calendar.getInstance()
      today.set(Calendar.HOUR_OF_DAY, 0)
      today.set(Calendar.MINUTE, 0)
      today.set(Calendar.SECOND, 0)
      today.set(Calendar.MILLISECOND, 0)
      val time = today.timeInMillis // 当天零点的毫秒
      val diffDay = ((date.time - time) / (24 * 60 * 60 * 1000)).toInt()
      if (diffDay == 0) {
        tv_date.text = "今天"
      } else if (diffDay == 1) {
        tv_date.text = "明天"
      } else {
        val currentYear = today.get(Calendar.YEAR)
        val targetYear = end.get(Calendar.YEAR)
        // 是同一年则不显示年份
        if (currentYear == targetYear) {
          tv_date.text = "${end.get(Calendar.MONTH) + 1}月${end.get(Calendar.DAY_OF_MONTH)}日"
        } else {
          tv_date.text = "${targetYear}年${end.get(Calendar.MONTH) + 1}月${end.get(Calendar.DAY_OF_MONTH)}日"
        }
      }
    }
    // Pads single-digit minutes, so 20:05 shows as "20:05" rather than "20:5"; the hour is not
    // padded.
    val minutes = end.get(Calendar.MINUTE).toString()
    val realMin: String = if (minutes.length == 1) {
      "0$minutes"
    } else {
      minutes
    }
    tv_time.text = "${end.get(Calendar.HOUR_OF_DAY)}:$realMin"
    // 注意这里奖金单位, 不到1万为元单位
    val totalMoney = info.BONUS_AMOUNT?.toIntOrNull() ?: 0
    tv_total_money.run {
      if (totalMoney >= 10000) {
        var str = (RankHelper.formatNumber(
            totalMoney / 10000.0))
        if (str.endsWith("0")) {
          str = str.substring(0, str.length - 1)
        }
        if (str.endsWith("0")) {
          str = str.substring(0, str.length - 2)
        }
        text = "${str}万"
      } else {
        text = "${totalMoney}元"
      }
    }
    return date
  }

  /**
   * Matches by identity against the synthetic view references; views from a stub that was never
   * inflated simply never match.
   */
  override fun onClick(v: View) {
    super.onClick(v)
    when {
      v === cl_program -> {
        EventTracker.onEvent("event_answer_index_herald_text")
      }
      v === tv_coming_soon -> {
        EventTracker.onEvent("event_answer_index_comingsoon_text")
      }
      v === fl_personal -> {
        EventTracker.onEvent("event_answer_index_personal_text")
      }
      v === iv_share -> {
        EventTracker.onEvent("event_answer_index_share_button")
        // When logged out, the share popup is deferred through pendingAction until the next
        // logged-in load succeeds.
        if (userService.isLogin()) {
          showShareWindowAction.invoke()
        } else {
          userService.openLogin(this)
          pendingAction = showShareWindowAction
        }
      }
      // 通用规则
      v === tv_program_explain -> {
        EventTracker.onEvent("event_answer_index_rule_text")
        val intent = Intent(this, RankHelpActivity::class.java)
        intent.putExtra("url", "http://www.rank.example/tuijian/hdsm.html")
        startActivity(intent)
        overridePendingTransition(BaseR.anim.anim_in_from_right, BaseR.anim.anim_out_to_left)
      }
      // 题目百问
      v === tv_program_info -> {
        EventTracker.onEvent("event_answer_index_subjectperson_text")
        val intent = Intent(this, RankHelpActivity::class.java)
        intent.putExtra("url", "http://www.rank.example/tuijian/tmbw.html")
        startActivity(intent)
        overridePendingTransition(BaseR.anim.anim_in_from_right, BaseR.anim.anim_out_to_left)
      }
      // The CMS bean goes to the account screen only when it has a second action-button label. The
      // account screen's RESULT_OK triggers a reload.
      v === ll_account || v === tv_account_center -> {
        val intent = Intent(this, RankAccountActivity::class.java)
        intent.putExtra("user_info", this.userInfo)
        if (cmsBean?.actButton2Txt != null) {
          intent.putExtra("cms", this.cmsBean)
        }
        startActivityForResult(intent, REQUEST_ACCOUNT)
        overridePendingTransition(BaseR.anim.anim_in_from_right, BaseR.anim.anim_out_to_left)
      }
      v === tv_wx_login -> {
        EventTracker.onEvent("event_answer_index_land_button",
            WechatChannelSetter::putWechatChannel)
        // A direct login clears any deferred action, so only logins started from a gated feature
        // reopen that feature.
        pendingAction = null
        userService.loginWithWeChat(this)
      }
      v === btn_phone_login -> {
        EventTracker.onEvent("event_answer_index_land_button",
            BaikeChannelSetter::putBaikeChannel)
        pendingAction = null
        userService.openLoginForResult(this, 1)
      }
      v === btn_invite_friend -> {
        // 邀请朋友
        EventTracker.onEvent("event_answer_index_invitingshare_button")
        inviteCodeShareWindow.showAtLocation(fl_parent, Gravity.BOTTOM, 0, 0)
      }
      v === btn_input_cheat_code -> {
        // "输入邀请码"按钮
        EventTracker.onEvent("event_answer_index_inputinvitationcode_conversion",
            SubmitInviteElementSetter::putSubmitInviteElement)
        rankInviteCodeDialog.show()
      }
      // Manual entry to the live quiz. The return through REQUEST_ONLINE reloads the cover data.
      v === btn_enter -> {
        EventTracker.onEvent("event_answer_index_gotolive_button")
        startActivityForResult(Intent(this@RankCoverActivity, RankOnlineActivity::class.java).apply {
          liveInfo?.PROGRAM_ID?.toIntOrNull()?.let {
            putExtra("programId", it)
          }
          putExtra("cheatCode", cheatCode)
        }, REQUEST_ONLINE)
        overridePendingTransition(BaseR.anim.anim_in_from_right, BaseR.anim.anim_out_to_left)
      }
      // 点击广告图片, 进入活动页面
      v === iv_second_slogan -> {
        // The promotion page needs a login. When logged out, it is stored as the pending action
        // and opens after login.
        if (userService.isLogin()) {
          openCmsPageAction.invoke()
        } else {
          userService.openLogin(this)
          pendingAction = openCmsPageAction
        }
      }
    }
  }

  /**
   * Handles returns from the share flow (a reward on success), the online quiz (always reloads if
   * logged in) and the account screen (reloads only on RESULT_OK).
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      REQUEST_SHARE -> {
        if (resultCode == Activity.RESULT_OK) {
          // 分享成功
          ShareConfigManager.requestDailyShare(this, versionService, userId, userNick) {
            if (ActivityUtils.isActivityDestroyed(this@RankCoverActivity)) {
              return@requestDailyShare
            }
            cheatCount++
            goodView.show(tv_cheat)
            tv_cheat.text = cheatCount.toString()
            if (isResumed) {
              ReviveCardDialog.create(this).show()
            }
          }
        }
      }
      REQUEST_ONLINE -> {
        if (userService.isLogin()) {
          loadHomeData()
        }
      }
      REQUEST_ACCOUNT -> {
        if (resultCode == Activity.RESULT_OK) {
          loadHomeData()
        }
      }
    }
  }

  /**
   * Switches to the logged-in layout and starts the home load; the userId argument is not used.
   */
  @Subscriber(tag = "login_success")
  private fun loginSuccess(userId: String) {
    setupLoggedInView()
  }

  /**
   * 更新闯关次数, 重新加载封面数据.
   */
  @Subscriber(tag = "update_cheat_count")
  fun updateCheatCount(count: String) {
    loadHomeData()
  }

  /**
   * Handles the logged-in reply from loadHomeData: parses BResultBean<RankCoverLogin>, fills the
   * stats, runs any pending action, then decides among the no-round, countdown and enter-button
   * states.
   */
  private val loginListener = object : Response.Listener<String> {
    override fun onResponse(response: String?) {
      // Volley may deliver after the screen is gone, and touching views or dialogs then would
      // fail.
      if (ActivityUtils.isActivityDestroyed(this@RankCoverActivity)) {
        return
      }
      pd.dismiss()
      // 加载cms活动数据
      loadActivityData()
      try {
        val bean = gson.fromJson<BResultBean<RankCoverLogin>?>(response,
            object : TypeToken<BResultBean<RankCoverLogin>>() {}.type)
        val programId = bean?.resource?.LIVEINFO?.PROGRAM_ID
        RankHelper.saveAnswerLog("已登录封面结果pid——$programId")
        // A missing bean, a result other than 1 or an absent USERINFO all count as failure and
        // bring up the retry dialog.
        if (bean == null || bean.result != 1 || bean.resource?.USERINFO == null) {
          errorDialog.show()
          return
        }
        this@RankCoverActivity.userInfo = bean.resource?.USERINFO
        // TOTAL_ACCOUNT is taken as hundredths; for example, 1234 passes 12.34 to formatNumber.
        // The account row becomes clickable only when that value parses.
        bean.resource?.USERINFO.apply {
          this?.TOTAL_ACCOUNT
              ?.toIntOrNull()
              ?.let {
                ll_account.setOnClickListener(this@RankCoverActivity)
                tv_account.text = RankHelper.formatNumber(it / 100.0)
              }
          val cheatCount = this?.CHEAT_ACCOUNT?.toIntOrNull() ?: 0
          tv_cheat.text = cheatCount.toString()
          this@RankCoverActivity.cheatCount = cheatCount
          // CHEAT_STATE "0" shows the invite-code entry button. It is never hidden again here,
          // only by a successful code.
          if (this?.CHEAT_STATE == "0") {
            btn_input_cheat_code.visibility = View.VISIBLE
            btn_input_cheat_code.parent.requestLayout()
          }
          this@RankCoverActivity.cheatCode = this?.CHEAT_CODE
        }

        val liveInfo = bean.resource?.LIVEINFO
        // Runs once after user data is in place, so a deferred share or promotion sees fresh
        // cheatCode and avatar values.
        pendingAction?.invoke()
        pendingAction = null
        this@RankCoverActivity.liveInfo = liveInfo
        btn_invite_friend.setOnClickListener(this@RankCoverActivity)
        // No start time means no upcoming round: the animation stops and the "no next round" panel
        // replaces the program card and enter button.
        if (liveInfo?.LIVE_START_TIME == null) {
          if (drawable.isRunning) {
            drawable.stop()
          }
          cl_program.visibility = View.INVISIBLE
          ll_no_next.visibility = View.VISIBLE
          iv_second_slogan.visibility = View.VISIBLE
          btn_enter.visibility = View.INVISIBLE
        } else {
          // When parsing fails, the method returns and leaves the views as they were. On success,
          // the threshold is the start minus 600000 ms, so a 20:00 start unlocks at 19:50.
          val date = formatLiveTime(liveInfo)
          if (date == null) {
            return
          } else {
            // 开场前10分钟
            nextStartTime = date.time - 10 * 60 * 1000
          }
          // 比较当前时间与开场前10分钟的时间, 如果晚于它, 就显示答题按钮, 反之显示下场直播信息并开始计时
          if (System.currentTimeMillis() > nextStartTime) {
            // 1. 已经到了直播时间: 如果已经显示了直播入口按钮则不作处理
            if (btn_enter.visibility == View.VISIBLE) {
              // Keeps a repeat reload from launching the online screen a second time once the
              // enter button is already up.
              return
            }
            cl_program.visibility = View.VISIBLE
            ll_no_next.visibility = View.INVISIBLE
            when {
              isSloganMoved() -> {
                animateSlogan(null)
              }
              else -> {
                // 显示答题入口按钮
                showEnterButtonOnIdle()
              }
            }
          } else {
            // Before the threshold, the ad slot and program card show, and a receiver waits for
            // minute ticks or clock changes to reload at the right time.
            if (drawable.isRunning) {
              drawable.stop()
            }
            // 2. 尚未到直播时间, 开始下一场直播的计时
            iv_second_slogan.visibility = View.VISIBLE
            btn_enter.visibility = View.INVISIBLE
            cl_program.visibility = View.VISIBLE
            ll_no_next.visibility = View.INVISIBLE
            val filter = IntentFilter().apply {
              addAction(Intent.ACTION_TIME_TICK)
              addAction(Intent.ACTION_TIME_CHANGED)
            }
            // Each reply that reaches this branch registers the receiver again; only one flag
            // tracks it for unregistering.
            registerReceiver(broadcastReceiver, filter)
            this@RankCoverActivity.receiverRegistered = true
          }
        }
      } catch (e: JsonParseException) {
        errorDialog.show()
      }
    }
  }

  /**
   * Guards against a double unregister; the receiver and onDestroy both check it and clear it.
   */
  internal var receiverRegistered = false

  private val broadcastReceiver by lazy {
    object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {
        // Ticks come about once a minute, so the reload happens within a minute of passing
        // nextStartTime. The receiver removes itself first, and the new reply decides the next
        // state.
        if (receiverRegistered && System.currentTimeMillis() > nextStartTime) {
          receiverRegistered = false
          unregisterReceiver(this)
          loadHomeData()
        }
      }
    }
  }

  /**
   * On result 1, the code was accepted: the entry button and dialog go away and the counter rises
   * by one locally. Otherwise the server's msg, or "网络错误", is shown in the dialog.
   */
  private val cheatCodeListener = object : Response.Listener<String> {
    override fun onResponse(response: String?) {
      if (ActivityUtils.isActivityDestroyed(this@RankCoverActivity)) {
        return
      }
      try {
        val obj = JSONObject(response)
        if (obj.optInt("result") == 1) {
          // 使用邀请码成功
          btn_input_cheat_code.visibility = View.GONE
          rankInviteCodeDialog.dismiss()
          cheatCount++
          goodView.show(tv_cheat)
          tv_cheat.text = cheatCount.toString()
        } else {
          rankInviteCodeDialog.showError(obj.optString("msg", "网络错误"))
        }
      } catch (e: JSONException) {
        rankInviteCodeDialog.showError("网络错误")
      }
    }
  }

  /**
   * Network failures keep the invite dialog open with a generic error so the player can retry.
   */
  private val cheatCodeErrorListener = object : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
      if (ActivityUtils.isActivityDestroyed(this@RankCoverActivity)) {
        return
      }
      rankInviteCodeDialog.showError("网络错误")
    }
  }

  /**
   * Handles the logged-out reply from loadLoginData. It only shows the next round's schedule and
   * does not store liveInfo or start any countdown.
   */
  private val homeListener = object : Response.Listener<String> {
    override fun onResponse(response: String?) {
      if (ActivityUtils.isActivityDestroyed(this@RankCoverActivity)) {
        return
      }
      loadActivityData()
      pd.dismiss()
      try {
        val bean = gson.fromJson<BResultBean<RankLiveInfo>?>(response,
            object : TypeToken<BResultBean<RankLiveInfo>>() {}.type)
        // With result 1, the ad slot is shown. The schedule shows only when both the start time
        // and the bonus are present, and otherwise the "no next round" panel appears.
        if (bean?.result == 1) {
          iv_second_slogan.visibility = View.VISIBLE
          val liveInfo = bean.resource
          if (bean.resource == null || liveInfo == null || liveInfo.LIVE_START_TIME == null || liveInfo.BONUS_AMOUNT == null) {
            cl_program.visibility = View.INVISIBLE
            ll_no_next.visibility = View.VISIBLE
          } else {
            formatLiveTime(liveInfo)
            cl_program.visibility = View.VISIBLE
            ll_no_next.visibility = View.INVISIBLE
          }
        } else {
          errorDialog.show()
        }
      } catch (e: JsonSyntaxException) {
        errorDialog.show()
      }
    }
  }

  /**
   * Shared by both data loads: it hides the spinner and offers a retry that picks the load
   * matching the current login state.
   */
  private val homeErrorListener = object : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
      if (ActivityUtils.isActivityDestroyed(this@RankCoverActivity)) {
        return
      }
      pd.dismiss()
      errorDialog.show()
    }
  }

  /**
   * Parses the CMS payload. When active, it updates the invite button label and the promotion
   * image. It may also show the daily revive-card hint.
   */
  private val activityDataListener = object : Response.Listener<String> {
    override fun onResponse(response: String?) {
      // An empty body leaves the CMS slot and cmsBean unchanged.
      if (TextUtils.isEmpty(response)) {
        return
      }
      try {
        val bean = gson.fromJson<RankCoverCMSBean>(response,
            object : TypeToken<RankCoverCMSBean>() {}.type)
        if (bean.isStart == 1) {
          this@RankCoverActivity.cmsBean = bean
          if (!TextUtils.isEmpty(bean.actButton1Txt)) {
            btn_invite_friend?.apply {
              text = bean.actButton1Txt
            }
          }
          // The listener takes over placement so the image can wait for the slogan animation to
          // finish.
          Glide.with(this@RankCoverActivity)
              .load(bean.picUrl)
              .listener(object : RequestListener<String, GlideDrawable> {

                // Returning false lets Glide run its own failure handling on the ImageView.
                override fun onException(e: Exception?, model: String?,
                                         target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                  return false
                }

                // Returning true tells Glide not to set the image itself, since it is set here or
                // at the end of animateSlogan.
                override fun onResourceReady(resource: GlideDrawable?, model: String?,
                                             target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                  if (ActivityUtils.isActivityDestroyed(this@RankCoverActivity) || resource == null) {
                    return false
                  }
                  if (isSloganMoved()) {
                    animateSlogan(resource)
                  } else {
                    iv_second_slogan.setImageDrawable(resource)
                  }
                  // 已自行设置图片, 不让Glide再填充到ImageView中
                  return true
                }
              })
              .into(iv_second_slogan)
        }
        // The hint shows only while resumed and at most once per calendar day-of-month value,
        // which is stored in preferences after showing.
        if (bean.canGetRecoverCard == 1) {
          if (isResumed) {
            // 每天只提示一次
            val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            if (today != PreferenceUtils.getInt2("rank_daily_get_cheat_card_info")) {
              val dialog = CheatCardInfoDialog.create(this@RankCoverActivity) {
                if (userService.isLogin()) {
                  showInviteWindowAction.invoke()
                } else {
                  userService.openLogin(this@RankCoverActivity)
                  pendingAction = showInviteWindowAction
                }
              }
              dialog.show()
              PreferenceUtils.putInt("rank_daily_get_cheat_card_info", today)
            }
          }
        }
      } catch (e: JsonParseException) {
      }
    }
  }

  /**
   * Releases everything that could call back into a dead screen: the EventBus, the animation,
   * pending tagged requests and the time receiver.
   */
  override fun onDestroy() {
    EventBus.getDefault().unregister(this)
    if (drawable.isRunning) {
      drawable.stop()
    }
    // Cancels every queued or in-flight request whose tag is this activity, which covers all
    // requests made here.
    requestQueue.cancelAll(this)
    if (receiverRegistered) {
      receiverRegistered = false
      unregisterReceiver(broadcastReceiver)
    }
    super.onDestroy()
  }

  /**
   * The request codes must stay distinct for onActivityResult to route results. PLATFORM and
   * API_VERSION are part of both the signature and the form fields.
   */
  companion object {
    private const val REQUEST_ONLINE = 2
    private const val REQUEST_ACCOUNT = 3
    private const val REQUEST_SHARE = 4
    private const val PLATFORM = "android"
    private const val API_VERSION = "2"
  }
}
