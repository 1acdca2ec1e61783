/*
 * Hosts a WebView that shows either a bundled local page or a remote page chosen by fragment
 * arguments, and turns in-page link clicks into native screens. setupViews reads the "entry",
 * "url", "type" and "flag" arguments and configures the WebView. For remote pages it also installs
 * a WebViewClient that sends entry links to EntryDetailActivity, image-page links to
 * BrowserPicActivity and non-web schemes to any matching system activity. Each page start arms a
 * delayed watchdog (lazyRunnable) that stops a slow load and offers a reload, while page finish
 * clears the loading flag so the watchdog stands down. initReloadDialog runs before setupViews so
 * the watchdog finds a dialog, and both destroy callbacks cancel the pending watchdog.
 */
package com.welnetro.wiki.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lib.delay.handler.DelayHandler
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.view.ConfirmDialog
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.wiki.activity.BrowserPicActivity
import com.welnetro.wiki.activity.EntryDetailActivity
import com.welnetro.wiki.activity.MainActivity
import com.welnetro.wiki.util.CommonUtils
import com.welnetro.wiki.view.ScrollWebView
import kotlinx.android.synthetic.main.fragment_web_view.*
import java.net.URLDecoder

/**
 * A fragment that also listens for clicks on the title bar's left icon, and answers back key
 * presses by stepping back in the WebView history.
 */
class WebViewFragment : BaseFragment(), View.OnClickListener {

    /**
     * Picks the content source in setupViews: 1 loads a bundled asset page and 0 loads the "url"
     * argument through the routing client; any other value loads nothing.
     */
    private var type: Int = 0
    /**
     * With type 1 it picks the asset (1 privacy terms, 2 user agreement); with type 0 a value of 3
     * makes onPageFinished copy the page's own title into the title bar. Defaults to 1 when the
     * argument is absent.
     */
    private var flag: Int = 0
    /**
     * Created once in initView and read by lazyRunnable, which shows it only when it is non-null.
     */
    var reloadDialog: ConfirmDialog? = null
        private set

    override fun getFitsSystemView(): View? {
        return getTitleLayout()
    }

    fun getTitleLayout(): FrameLayout? {
        return fl_title
    }

    /**
     * True until the first onPageFinished, and set back to true only when the user confirms a
     * reload, so the watchdog acts only while a load is outstanding.
     */
    private var loading = true

    /**
     * Built on first use from the host activity; it stays null if the fragment has no activity at
     * that moment, and every use is null-safe.
     */
    private val progressDialog: ProgressDialog2? by lazy {
        activity?.let { ProgressDialog2.createProgressDialog(it) }
    }

    private val titleView: TextView? by lazy {
        findView(com.google.zxing.R.id.tv_title) as TextView?
    }

    /**
     * Holds the pending watchdog, whose callbacks are removed in onDestroyView and onDestroy.
     */
    private val handler = DelayHandler()

    /**
     * Watchdog posted from onPageStarted. It first hides the progress dialog. Then, only if no
     * page has finished yet and WebView progress (0 to 100) is below 50, it stops the load and
     * offers a reload. For example, progress 30 with loading still true shows the dialog, while
     * progress 70 leaves the load running.
     */
    val lazyRunnable = Runnable {
        progressDialog?.dismiss()
        if (!loading) return@Runnable
        val webView = webview
        if (webView.progress < 50 && reloadDialog != null) {
            webview.stopLoading()
            reloadDialog!!.show()
        }
    }

    /**
     * Order matters: the reload dialog must exist before any page load can post the watchdog.
     */
    override fun initView(savedInstanceState: Bundle?) {

        initReloadDialog()
        setupViews()
    }

    private fun setupViews() {

        val titleLeftView = findView(com.welnetro.fm.R.id.iv_title_left) as ImageView?
        titleLeftView?.setOnClickListener(this)

        // Optional title, shown until a later branch replaces it (type 1 assets, or flag 3 on page
        // finish).
        val entry = arguments?.getString("entry")
        if (!TextUtils.isEmpty(entry)) {
            titleView?.text = entry
        }

        val url = arguments?.getString("url")

        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        // Consumes long presses so the WebView gets no default long-press handling.
        webview.setOnLongClickListener { true }

        type = arguments?.getInt("type", 0) ?: 0
        flag = arguments?.getInt("flag", 1) ?: 1

        if (type == 1) {

            if (flag == 1) {
                titleView?.text = "隐私条款"
                webview.loadUrl("file:///android_asset/privacy.htm")
            } else if (flag == 2) {
                titleView?.text = "用户协议"
                webview.loadUrl("file:///android_asset/user_agreement.html")
            }

        } else if (type == 0) {
            //判断网络情况
            if (CommonUtils.isNetworkAvailable()) {
                // Online, every load goes to the network; offline, cached copies are preferred.
                webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            } else {
                webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }

            //加载的时候调用这个
            webview.webViewClient = object : WebViewClient() {

                // Always returns true, so the WebView never navigates on its own: each link is
                // either handed elsewhere or loaded explicitly with view.loadUrl at the end. A
                // null url loads nothing.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                    if (url != null) {

                        Logger.logInfo(pageName, "url:" + url!!)

                        // Bails out before starting any activity when the host activity is gone or
                        // destroyed.
                        if (activity == null || ActivityUtils.isActivityDestroyed(activity!!)) {
                            return true
                        }

                        // Non-http(s) schemes such as tel: are offered as an ACTION_VIEW intent,
                        // started only when at least one installed activity resolves it; otherwise
                        // the click is dropped.
                        if (!url!!.startsWith("http://") && !url!!.startsWith("https://")) {
                            //表示如果不是相应的链接则调转 调转系统的界面
                            val it = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            val infoList = context!!.packageManager.queryIntentActivities(it, 0)
                            if (infoList.size > 0) {
                                startActivity(it)
                            }

                            return true
                        }

                        // For entry links, the text after the matched prefix becomes the entry
                        // name passed to EntryDetailActivity.
                        if (url!!.contains("http://www.baike.com/wiki/")) {
                            openEntryDetail(url!!, "http://www.baike.com/wiki/")
                            return true
                        } else if (url!!.contains("http://www.baike.com/gwiki/")) {
                            openEntryDetail(url!!, "http://www.baike.com/gwiki/")
                            return true
                        } else if (url.startsWith("http://tupian.baike.com/")) {
                            try {
                                var doc: String? = null
                                // The doc name is the URL-decoded path segment after the doc
                                // prefix, up to the next slash. Only this URL shape sets doc, so
                                // the other image-page shapes reach the empty-doc check below and
                                // open nothing.
                                if (url.contains("http://tupian.baike.com/3g/doc/")) {
                                    val start = "http://tupian.baike.com/3g/doc/".length
                                    doc = url.substring(start, start + url.substring(start).indexOf("/"))
                                    doc = URLDecoder.decode(doc, "UTF-8")
                                    Logger.logInfo(pageName, "doc:" + doc!!)
                                }

                                //根据图片页链接拼出原图地址
                                val us = url.split("(/|_|\\.)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                val sb = StringBuilder()
                                if (url.startsWith("http://tupian.baike.com/3g/doc/")) {
                                    // The target parameter must split on '_' into exactly 4 parts:
                                    // the first becomes the host prefix and the rest the path.
                                    // With any other count nothing is appended, and the empty-url
                                    // check below ends the handling.
                                    if (url.contains("target=")) {
                                        val target = url.substring(url.indexOf("target=") + "target=".length)
                                        val targets = target.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        if (targets.size == 4) {
                                            sb.append(us[0])
                                            sb.append("//")
                                            sb.append(targets[0])
                                            sb.append(".att.welnetro.com/")
                                            sb.append(targets[1])
                                            sb.append("/")
                                            sb.append(targets[2])
                                            sb.append("/")
                                            sb.append(targets[3])
                                        }
                                    } else if (url.startsWith("http://tupian.baike.com/3g/doc/static")) {
                                        sb.append(us[0])
                                        sb.append("//")
                                        sb.append(us[8])
                                        sb.append(".welnetro.com/")
                                        sb.append(us[9])
                                        sb.append("/")
                                        sb.append(us[10])
                                        sb.append("/")
                                        sb.append(us[11])
                                        sb.append(".")
                                        sb.append(us[12])
                                    } else {
                                        sb.append(us[0])
                                        sb.append("//")
                                        sb.append(us[8])
                                        sb.append(".att.welnetro.com/")
                                        sb.append(us[9])
                                        sb.append("/")
                                        sb.append(us[10])
                                        sb.append("/")
                                        sb.append(us[11])
                                        sb.append(".")
                                        sb.append(us[12])
                                    }
                                } else if (url.startsWith("http://tupian.baike.com/3g/static")) {
                                    sb.append(us[0])
                                    sb.append("//")
                                    sb.append(us[6])
                                    sb.append(".welnetro.com/")
                                    sb.append(us[7])
                                    sb.append("/")
                                    sb.append(us[8])
                                    sb.append("/")
                                    sb.append(us[9])
                                    sb.append(".")
                                    sb.append(us[10])
                                } else {
                                    sb.append(us[0])
                                    sb.append("//")
                                    sb.append(us[6])
                                    sb.append(".att.welnetro.com/")
                                    sb.append(us[7])
                                    sb.append("/")
                                    sb.append(us[8])
                                    sb.append("/")
                                    sb.append(us[9])
                                    sb.append(".")
                                    sb.append(us[10])
                                }


                                // Shadows the outer url; from here on, url is the rebuilt image
                                // address.
                                val url = sb.toString()
                                // Both a rebuilt address and a doc name are required, and the
                                // click is consumed either way.
                                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(doc)) {
                                    return true
                                }

                                val i = Intent(activity, BrowserPicActivity::class.java)
                                i.putExtra("doc", doc)
                                i.putExtra("url", url)
                                startActivity(i)
                            } catch (e: Exception) {
                                Logger.logException(e)
                                ToastUtils.showToast("查看大图出错")
                            }

                            return true
                        } else if (url == "http://jiemi.baike.com/app/download") {

                            if (!CommonUtils.isAppInstalled("com.welnetro.baikejiemi", context!!.packageManager)) {
                                CommonUtils.downloadApk(activity)
                            }
                            return true

                        }
                        // Ordinary web links load in this same WebView, which keeps them in its
                        // back history for handleKeyEvent.
                        view?.loadUrl(url)
                    }
                    return true
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    // Arms the watchdog on every page start after a 30 * 1000 delay; the runnable
                    // itself decides whether to act.
                    handler.postDelayed(lazyRunnable, (30 * 1000).toLong())
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // Clearing loading means a watchdog still pending will only dismiss the
                    // progress dialog.
                    loading = false
                    progressDialog?.dismiss()

                    // With flag 3, the page's own title replaces the "entry" argument in the title
                    // bar.
                    if (flag == 3) {
                        titleView?.text = view?.title
                    }

                }
            }

            // Offline, the client is installed but nothing loads, and the user sees only the
            // check-network toast.
            if (!CommonUtils.isNetworkAvailable()) {
                ToastUtils.showToastResId(com.welnetro.baike3g.R.string.check_network)
                return
            }
            webview.loadUrl(url)
        }

    }

    private fun initReloadDialog() {
        reloadDialog = ConfirmDialog(context, "网络状况不是很好，是否重新加载?", "确定", "取消")
        reloadDialog!!.setCancelable(true)
        // Confirming re-checks connectivity, then re-arms loading and the progress dialog before
        // reloading, so a slow retry can trigger the watchdog again.
        reloadDialog!!.setOkListener(object : ConfirmDialog.OkListener {
            override fun onOkClick() {
                if (webview != null) {
                    if (!CommonUtils.isNetworkAvailable()) {
                        ToastUtils.showToastResId(com.welnetro.baike3g.R.string.check_network)
                        return
                    }
                    loading = true
                    progressDialog?.show()
                    webview.reload()
                }
            }

        })
    }

    /**
     * Extracts the entry name from url, given the matched prefix. When "prd" is present, it slices
     * from the prefix's length up to the character just before "prd", so prefix + "Cat?prd=x"
     * gives "Cat". Otherwise it takes everything after the last '/', so prefix + "Cat" gives
     * "Cat".
     */
    private fun openEntryDetail(url: String, substring: String) {
        val entry: String
        if (url.contains("prd")) {
            val start = url.indexOf("prd")
            entry = url.substring(substring.length, start - 1)
        } else {
            val start = url.lastIndexOf("/") + 1
            entry = url.substring(start, url.length)
        }
        val intent = Intent(context, EntryDetailActivity::class.java)
        intent.putExtra("entry", entry)
        startActivity(intent)
    }

    /**
     * Closing is delegated to MainActivity; under any other host the click does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.welnetro.fm.R.id.iv_title_left -> {
                val acti = activity
                if (acti is MainActivity) {
                    val mainActivity = activity as MainActivity
                    mainActivity.closeFragment(this)
                }
            }
        }
    }

    /**
     * Returning false, for back with no history or for any other key, lets the caller apply its
     * default handling.
     */
    override fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = webview
            if (webView != null && webView.canGoBack()) {
                webview.goBack()
                return true
            }
            return false
        }
        return false
    }

    /**
     * Cancels the watchdog, then destroys the WebView found through the retained root view.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(lazyRunnable)
        rootView?.findViewById<ScrollWebView>(com.welnetro.baike3g.R.id.webview)?.destroy()
    }

    override fun getLayoutId(): Int {
        return com.welnetro.baike3g.R.layout.fragment_web_view
    }

    /**
     * Removing the watchdog before the view is torn down keeps it from touching the WebView after
     * the views are gone.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(lazyRunnable)
        super.onDestroyView()
    }

}
