/*
 * Shows the help page URL passed in the intent inside a WebView, and closes with a toast if that
 * URL is empty. Intent extras choose the dark theme and supply the invite code and portrait used
 * for sharing. Links stay inside the WebView except one fixed URL, which opens a lazily built
 * share popup. Picking a platform in that popup generates an invite image and sends its bytes to
 * the share page through the router. Back first steps through the WebView history before leaving
 * the screen.
 */
package com.welnetro.rank.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.UiUtils
import com.welnetro.rank.R
import com.welnetro.rank.core.RankHelper
import com.welnetro.rank.view.SharePopup
import kotlinx.android.synthetic.main.activity_rank_help.*

/**
 * 活动帮助页，用 WebView 展示传入的链接。
 */
class RankHelpActivity : BaseActivity() {

	// Defaults to true, so the dark RankTheme is applied only when the caller passes false.
	private val lightTheme: Boolean by lazy { intent.getBooleanExtra("light_theme", true) }
	private val userService: UserService by lazy { ARouter.getInstance().build("/app/UserService").navigation() as UserService }
	private val cheatCode: String? by lazy { intent.getStringExtra("cheat_code") }
	private val smallPortrait:String? by lazy { intent.getStringExtra("small_portrait") }

	//邀请码分享弹窗，懒加载
	private val inviteCodeShareWindow: SharePopup by lazy {
		// The popup is built on first display, so the user identity and invite code are read at
		// that moment, not when the activity is created.
		SharePopup(this, 4, object : ShareCallback {
			override fun onPlatformSelected(position: Int) {
				// Records which share platform was picked before image generation starts.
				EventTracker.trackEvent("event_answer_Invitationtoreturnshare_button"){
					it["channel"] = UiUtils.getChannelName(position)
				}
				ToastUtils.showToast("正在生成分享内容")
				// The image uses the root layout's current size. The callback may arrive after the
				// user has left the screen, which is why isResumed is checked.
				RankHelper.generateInviteImage(this@RankHelpActivity, fl_parent.width, fl_parent.height, smallPortrait,cheatCode) {
					//页面不在前台时不再跳转分享
					if (!isResumed) return@generateInviteImage
					//生成的分享图以字节数组传给分享页
					ARouter.getInstance().build("/share/ShareActionActivity")
							.withByteArray("bitmap", it)
							.withInt("position", position)
							.navigation(this@RankHelpActivity, 4)
				}
			}
		}).apply { showCheatCode(userService.getUserIden(), cheatCode) }
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The theme is set before setContentView so that the inflated views pick it up.
		if (!lightTheme) {
			setTheme(R.style.RankTheme)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Clearing the light-status-bar flag makes the status bar icons light so they stay
				// readable on the purple bar.
				window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.statusBarColor = Color.parseColor("#734DF2")
			}
		}
		setContentView(R.layout.activity_rank_help)
		iv_back.setOnClickListener(this)
		val url = intent.getStringExtra("url")
		// TextUtils.isEmpty treats null as empty too, so a missing url extra also ends up here.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showToast("跳转链接是空")
			finish()
		} else {
			web_view.settings.run {
				javaScriptEnabled = true
				useWideViewPort = true
				loadWithOverviewMode = true
			}
			// Consuming long presses suppresses the WebView's default text selection and context
			// menu.
			web_view.setOnLongClickListener { true }
			web_view.webViewClient = object : WebViewClient() {
				override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
					// Returning true without loading drops any navigation that arrives after the
					// activity is destroyed.
					if (ActivityUtils.isActivityDestroyed(this@RankHelpActivity)) {
						return true
					}
					// This exact URL acts as a trigger rather than a page; it opens the invite
					// share popup instead of loading.
					if(url=="http://www.baike.com/tuijian/xiaonengshou_url"){
						inviteCodeShareWindow.showAtLocation(fl_parent, Gravity.BOTTOM, 0, 0)
						return true
					}
					// Loading manually and returning true keeps every other link inside this
					// WebView instead of an external browser.
					view.loadUrl(url)
					return true
				}
			}
			web_view.loadUrl(url)
		}
	}

	override fun onClick(v: View?) {
		super.onClick(v)
		when (v) {
			iv_back -> onBackPressed()
			else -> {
			}
		}
	}

	override fun onBackPressed() {
		if (web_view.canGoBack()) {
			web_view.goBack()
		} else {
			super.onBackPressed()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Halts any page that is still loading once the screen is destroyed.
		web_view.stopLoading()
	}

	companion object

}
