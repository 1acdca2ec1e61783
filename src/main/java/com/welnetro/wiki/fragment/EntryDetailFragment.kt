/*
 * Shows one encyclopedia entry in a WebView and keeps the local browse and collection records for
 * it. loadDocument reads the "entry" title and the optional "url", "index" and "type" arguments.
 * It decodes a percent-encoded title, builds a cwiki address when no url is given, records the
 * visit, and loads the page. The WebViewClient takes over every navigation: wiki links are
 * reloaded in place, while note, edit and picture links open other screens. onPageFinished takes
 * doc from the page title and records history, except after a back step, which handleKeyEvent
 * marks with fromBack. The share window reads doc, currentUrl, summary and imageUrl, and
 * onPageStarted clears the last two for each new page.
 */
package com.welnetro.wiki.fragment

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.ShareService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.activity.AdDetailActivity
import com.welnetro.wiki.activity.BrowserPicActivity
import com.welnetro.wiki.activity.EntryDetailActivity
import com.welnetro.wiki.activity.MainActivity
import com.welnetro.wiki.activity.MyNoteActivity
import com.welnetro.wiki.bean.Entry
import com.welnetro.wiki.db.bean.Browse
import com.welnetro.wiki.db.bean.Collection
import com.welnetro.wiki.db.dao.BrowseDao
import com.welnetro.wiki.db.dao.CollectionDao
import com.welnetro.wiki.util.CommonUtils
import com.welnetro.wiki.view.EditEntranceDialog
import com.welnetro.wiki.view.ScrollWebView
import com.welnetro.wiki.widget.WidgetReceiver4x2
import kotlinx.android.synthetic.main.fragment_web_view.*
import org.json.JSONObject
import org.simple.eventbus.EventBus
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class EntryDetailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Entry title. It starts from the "entry" argument, is replaced by the title parsed in
     * onPageFinished, and is read by share, collect, note, edit and picture handling.
     */
    private var doc: String? = null
    /**
     * The "type" argument. "2" opens the edit modules as soon as the entry loads, and the value is
     * passed on to EditEntranceDialog.
     */
    private var type: String? = null
    /**
     * Address first loaded for this entry, either from the "url" argument or built from the title.
     */
    private var pageUrl: String? = null
    /**
     * Address of the page now shown. It changes when an in-app wiki link is loaded and is
     * rewritten to the gwiki form before sharing or copying.
     */
    private var currentUrl: String? = null
    /**
     * Set by handleKeyEvent just before goBack. The next onPageFinished then only refreshes the
     * title and share icon, skips the browse record, and clears the flag.
     */
    private var fromBack: Boolean = false
    /**
     * Share text and image for the current page. onPageStarted empties them, and the summary
     * request in the share window fills them.
     */
    private var summary: String? = null
    private var imageUrl: String? = null
    /**
     * Built on the first tap of the share icon. It uses activity!!, so it must first be touched
     * while the fragment is attached.
     */
    private val shareWindow by lazy {
        val instance = ARouter.getInstance()
        val build = instance.build("/share/ShareService")
        val navigation = build.navigation() as ShareService
        navigation.createShareWindow(activity!!, object : ShareCallback {
            override fun onPlatformSelected(platform: Int) {
                // Ids 0 to 4 are share targets and are passed on as the share position. 5 reports,
                // 6 copies the address and 7 adds the entry to collections.
                when (platform) {
                // 分享
                    0, 1, 2, 3, 4 -> {
                        // This rewrite stays in currentUrl, so later shares and copies of the same
                        // page also use the gwiki form.
                        if (currentUrl?.startsWith("http://www.encyclopedia.example/cwiki") == true) {
                            currentUrl = currentUrl?.replace(
                                "http://www.encyclopedia.example/cwiki",
                                "http://www.encyclopedia.example/gwiki"
                            )
                        }
                        // A request is sent only when both are empty, which is true for the first
                        // share on each page. optString gives "" for a missing key, so a response
                        // lacking both keys makes the next share ask again.
                        if (TextUtils.isEmpty(summary) && TextUtils.isEmpty(imageUrl)) {
                            val keyword: String
                            try {
                                keyword = URLEncoder.encode(doc, "utf-8")
                                val url = "http://api.portal.example/commonApi.do?Action=getValidateDocSummary&type=92&from=hdapp&dataType=json&doc_title=" + keyword
                                val jsonObjectRequest = JsonObjectRequest(
                                    Request.Method.GET, url, null as JSONObject?,
                                    Response.Listener<JSONObject> { response ->
                                        Logger.logWiki(response.toString())
                                        summary = response.optString("summary")
                                        imageUrl = response.optString("firstimg")
                                        // The share screen opens from the response listener, so it
                                        // appears only after the summary request returns.
                                        startShare(platform)
                                    },
                                    Response.ErrorListener { ToastUtils.showToast("分享失败 ,error") })
                                // 15 second timeout, one retry, backoff multiplier 1.0.
                                jsonObjectRequest.retryPolicy = DefaultRetryPolicy(15000, 1, 1.0f)
                                // Tagged with pageName, which Volley's cancelAll(tag) matches.
                                jsonObjectRequest.tag = pageName
                                requestQueue.add(jsonObjectRequest)
                            } catch (e: UnsupportedEncodingException) {
                                ToastUtils.showToast("分享失败" + e.message)
                            }
                        } else {
                            startShare(platform)
                        }
                    }
                // 举报
                    5 -> {
                        // Reporting sends nothing; it only picks a toast by network state.
                        if (AppUtils.isNetworkAvailable()) {
                            ToastUtils.showToast("举报完成")
                        } else {
                            ToastUtils.showToast("网络异常")
                        }
                    }
                // 复制至剪切板
                    6 -> {
                        // Copy takes the page now shown, in the same gwiki form that sharing sends.
                        if (currentUrl?.startsWith("http://www.encyclopedia.example/cwiki") == true) {
                            currentUrl = currentUrl?.replace(
                                "http://www.encyclopedia.example/cwiki",
                                "http://www.encyclopedia.example/gwiki"
                            )
                        }
                        val clip = ClipData.newPlainText("text", currentUrl)
                        // Replaces whatever the clipboard held with currentUrl as plain text.
                        clipboardManager.primaryClip = clip
                        ToastUtils.showToast("已复制到剪切板")

                    }
                // 收藏
                    7 -> {
                        // Equal UTF-8 byte and character counts mean the title is all ASCII. That
                        // is taken as a sign it is still percent-encoded, while doc is still the
                        // title the page was opened with: a title decoded here or taken from the
                        // loaded page is plain. For example, "a%20b" has 5 bytes and 5 characters,
                        // so it decodes to "a b". A title with any Chinese character has more bytes
                        // than characters and is left as is, and so is one that does not decode,
                        // such as a typed "100%".
                        val len = doc?.toByteArray(Charsets.UTF_8)?.size
                        // Decoding is tried only while doc still equals the opening argument. A
                        // title already replaced by onPageFinished is not decoded again.
                        if (len == doc?.length && doc == arguments?.getString("entry")) {
                            try {
                                doc = URLDecoder.decode(doc, "UTF-8")
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            } catch (e: IllegalArgumentException) {
                            }
                        }
                        // A title already in the collection table ends the handler with a toast
                        // and no second row.
                        val cursor = collectionDao.query(doc!!)
                        if (cursor.isNotEmpty()) {
                            ToastUtils.showToast("已经收藏了")
                            return
                        }
                        val collection = Collection()
                        collection.doc = doc
                        collection.time = System.currentTimeMillis()
                        // The returned row id goes into the Entry posted under "updatecollection",
                        // so listeners can add the new row without querying.
                        val id = collectionDao.insert(collection)
                        ToastUtils.showToast("收藏成功")
                        val entry = Entry()
                        entry.id = id
                        entry.doc = doc
                        // A null collection time is posted as 0.
                        entry.time = collection.time ?: 0L
                        EventBus.getDefault().post(entry, "updatecollection")
                    }
                }
            }
        })
    }

    /**
     * DAOs are opened on first use. The request queue, by contrast, is taken when the fragment is
     * constructed.
     */
    private val browseDao: BrowseDao by lazy { AppInitProvider.getDatabase().browseDao() }
    private val collectionDao: CollectionDao by lazy { AppInitProvider.getDatabase().collectionDao() }
    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()
    private val clipboardManager: ClipboardManager by lazy { context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    /**
     * Views are looked up lazily and may be null, so every use goes through ?.
     */
    private val ivRight: ImageView? by lazy { findView(R.id.image_right) as ImageView? }
    private val tvTitle: TextView? by lazy { findView(R.id.tv_title) as TextView? }

    /**
     * Title bar from the synthetic layout binding, handed to the base class as the view that fits
     * system windows.
     */
    val titleLayout: FrameLayout
        get() = fl_title

    /**
     * 获取到需要设置沉浸式的View
     */
    override fun getFitsSystemView(): View {
        return titleLayout
    }

    /**
     * 初始化布局
     */
    override fun initView(savedInstanceState: Bundle?) {
        // The clients must be installed before loadDocument starts the first load, or that page's
        // callbacks would be missed.
        initWebView()
        loadDocument()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_view
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val ivLeft = findView(R.id.iv_title_left) as ImageView?
        ivLeft?.setOnClickListener(this)
        ivRight?.setImageResource(R.drawable.icon_share_selector)
        ivRight?.setOnClickListener(this)
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        val networkAvailable = CommonUtils.isNetworkAvailable()
        // Offline, cached copies are used even when stale. Online, normal cache rules apply.
        webSettings.cacheMode = if (networkAvailable) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
        webSettings.loadWithOverviewMode = true //和setUseWideViewPort(true)一起解决网页自适应问题
        val webViewClient = object : WebViewClient() {
            // Every path returns true, so the WebView never follows a link itself. A page changes
            // only through the explicit loadUrl calls below.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger.logDebug(pageName, url)
                if (TextUtils.isEmpty(url)) {
                    return true
                }
                when {
                //笔记
                    url.startsWith("http://note.encyclopedia.example/note/toAppSave.do") -> {
                        val i = Intent(activity, MyNoteActivity::class.java)
                        i.putExtra("mode", 2)
                        // The note screen gets the title percent-encoded, in mode 2.
                        i.putExtra("doc", URLEncoder.encode(doc, "UTF-8"))
                        startActivity(i)
                    }
                //编辑
                    url.startsWith("http://app.encyclopedia.example/toAppEdit.do") -> loadEditModules()
                //拦截，不做处理
                    url.startsWith("http://plus.encyclopedia.example") -> {
                    }
                //拦截，不做处理
                    url.startsWith("http://www.encyclopedia.example/wikdoc/sp/commonForWap.do?action=downloadPic") -> {
                    }
                //查看大图
                    url.startsWith("http://tupian.encyclopedia.example/3g/") -> try {
                        // Splitting on '/', '_' and '.' puts "http:", an empty piece, three host
                        // labels and "3g" at indexes 0 to 5, so path pieces start at 6. Under
                        // "3g/doc/" the pieces used start two places later. The picture address is
                        // rebuilt from scheme, a host piece with a fixed domain, two path pieces
                        // and a file name with its extension. Too few pieces throws, which the
                        // catch below turns into a toast.
                        var reg = "(/|_|\\.)".toRegex()
                        val tempArr = reg.split(url, 0)
                        val last = tempArr.dropLastWhile { it.isEmpty() }.toTypedArray()
                        var imgUrl: String
                        val builder = StringBuilder()
                        if (url.startsWith("http://tupian.encyclopedia.example/3g/doc/")) {
                            if (url.startsWith("http://tupian.encyclopedia.example/3g/doc/static")) {
                                builder.append(last[0]).append("//")
                                    .append(last[8]).append(".portal.example/")
                                    .append(last[9]).append("/").append(last[10]).append("/")
                                    .append(last[11]).append(".").append(last[12])
                            } else {
                                builder.append(last[0]).append("//")
                                    .append(last[8]).append(".att.portal.example/")
                                    .append(last[9]).append("/").append(last[10]).append("/")
                                    .append(last[11]).append(".").append(last[12])
                            }
                        } else {
                            if (url.startsWith("http://tupian.encyclopedia.example/3g/static")) {
                                builder.append(last[0]).append("//")
                                    .append(last[6]).append(".portal.example/")
                                    .append(last[7]).append("/").append(last[8]).append("/")
                                    .append(last[9]).append(".").append(last[10])
                            } else {
                                builder.append(last[0]).append("//")
                                    .append(last[6]).append(".att.portal.example/")
                                    .append(last[7]).append("/").append(last[8]).append("/")
                                    .append(last[9]).append(".").append(last[10])
                            }
                        }
                        imgUrl = builder.toString()
                        if (TextUtils.isEmpty(imgUrl)) {
                            return true
                        }
                        // Opens the picture viewer with the rebuilt address and the current title.
                        val it = Intent(context, BrowserPicActivity::class.java)
                        it.putExtra("doc", doc)
                        it.putExtra("url", imgUrl)
                        context?.startActivity(it)
                    } catch (e: Exception) {
                        Logger.logException(e)
                        ToastUtils.showToast("查看大图出错")
                    }
                //wiki文档
                    url.startsWith("http://www.encyclopedia.example/wiki/") || url.startsWith("http://www.encyclopedia.example/gwiki/") || url.startsWith("http://www.encyclopedia.example/cwiki/") -> {
                        var url = url
                        if (url.startsWith("http://www.encyclopedia.example/gwiki/")) {
                            url = url.replace("http://www.encyclopedia.example/gwiki/", "http://www.encyclopedia.example/cwiki/")
                        }
                        if (url.startsWith("http://www.encyclopedia.example/cwiki/")) {
                            ivRight?.visibility = View.VISIBLE
                        } else {
                            ivRight?.visibility = View.INVISIBLE
                        }
                        url += "&from=inapp&prd=app_examplewiki"
                        currentUrl = url
                        view.loadUrl(url)
                    }
                    // Addresses that contain a wiki path without starting with one open a new
                    // EntryDetailActivity for the extracted title. When no title can be extracted,
                    // the address goes to the ad screen instead.
                    url.contains("www.encyclopedia.example/wiki") || url.contains("www.encyclopedia.example/gwiki") || url.contains("www.encyclopedia.example/gwiki") -> {
                        var title: String? = CommonUtils.extractWikiTitle(url)
                        if (TextUtils.isEmpty(title)) {
                            openAdDetail(url)
                            return true
                        }
                        try {
                            title = URLDecoder.decode(title, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        val intent = Intent(context, EntryDetailActivity::class.java)
                        intent.putExtra("entry", title)
                        context?.startActivity(intent)
                    }
                    // Search pages load in place, and currentUrl keeps its previous value.
                    url.contains("so.encyclopedia.example") -> view.loadUrl(url)
                    else -> openAdDetail(url)
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Cleared per page so the next share fetches a summary for this page, not the last
                // one.
                summary = ""
                imageUrl = ""
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                val title = webview?.title
                if (title == null || title.isEmpty()) {
                    return
                }
                // "-示例词典" is 5 characters. For example, "Foo-示例词典" has length 8, and substring(0,
                // 3) gives "Foo". The length check keeps doc from becoming empty. A title with
                // neither suffix leaves doc, the header and history untouched.
                if (title.endsWith("-示例词典") && title.length > 5) {
                    doc = title.substring(0, title.length - 5)
                    tvTitle?.text = doc
                    // After a back step the page was already recorded, so only the share icon is
                    // set from the address, which must start with cwiki.
                    if (fromBack) {
                        if (url != null && url.startsWith("http://www.encyclopedia.example/cwiki/")) {
                            ivRight?.visibility = View.VISIBLE
                        } else {
                            ivRight?.visibility = View.INVISIBLE
                        }
                        fromBack = false
                        return
                    }
                    // An existing row only has its time refreshed, and a new title gets a new row.
                    // Both cases post "updatebrowse" with id, title and time so history lists can
                    // update.
                    var cursor = browseDao.query(doc!!)
                    val entry: Browse
                    if (cursor.isNotEmpty()) {
                        entry = cursor[0]
                        entry.time = System.currentTimeMillis()
                        browseDao.update(entry)
                    } else {
                        entry = Browse()
                        entry.time = System.currentTimeMillis()
                        entry.doc = doc
                        val id = browseDao.insert(entry)
                        entry.id = id
                    }
                    EventBus.getDefault().post(Entry(entry.id, entry.doc, entry.time), "updatebrowse")
                } else if (title.endsWith("_手机示例词典") && title.length > 7) {
                    doc = title.substring(0, title.length - 7)
                    tvTitle?.text = doc
                    if (fromBack) {
                        if (url != null && url.startsWith("http://www.encyclopedia.example/cwiki/")) {
                            ivRight?.visibility = View.VISIBLE
                        } else {
                            ivRight?.visibility = View.INVISIBLE
                        }
                        fromBack = false
                        return
                    }
                    var cursor = browseDao.query(doc!!)
                    val entry: Browse
                    if (cursor.isNotEmpty()) {
                        entry = cursor[0]
                        entry.time = System.currentTimeMillis()
                        browseDao.update(entry)
                    } else {
                        entry = Browse()
                        entry.time = System.currentTimeMillis()
                        entry.doc = doc
                        val id = browseDao.insert(entry)
                        entry.id = id
                    }
                    EventBus.getDefault().post(Entry(entry.id, entry.doc, entry.time), "updatebrowse")
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Logger.logInfo(pageName, "onReceivedError ...... ")
            }
        }
        webview.webViewClient = webViewClient
        val webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                Logger.logInfo(pageName, "title:$title")
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar inside the WebView hides at 100 and otherwise shows the current
                // percentage.
                if (newProgress == 100) {
                    webview?.progressBar?.visibility = View.GONE
                } else {
                    webview?.progressBar?.visibility = View.VISIBLE
                    webview?.progressBar?.progress = newProgress
                }
            }
        }
        webview.setWebChromeClient(webChromeClient)
    }

    /**
     * Opens any address in the ad detail screen.
     */
    private fun openAdDetail(url: String) {
        val intent = Intent(activity, AdDetailActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * Shows a blocking progress dialog, then asks which sections of doc the user may edit. The
     * request carries the encoded title and AppInitProvider.userIdentity. The dialog is dismissed
     * on both the response and the error path.
     */
    private fun loadEditModules() {
        val progressDialog = ProgressDialog2.createProgressDialog(activity)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val stringRequest = object : StringRequest(Request.Method.GET, "http://api.portal.example/app/editbuttonList.do?docTitle=" + doc?.let { URLEncoder.encode(it, "UTF-8") } + "&userIdEn=" + AppInitProvider.userIdentity,
            Response.Listener<String> { response ->
                progressDialog.dismiss()
                if (TextUtils.isEmpty(response)) {
                    ToastUtils.showToast("请求失败")
                    return@Listener
                }
                try {
                    val obj = JSONObject(response)
                    val success = obj.optBoolean("success")

                    if (success) {
                        // A missing "obj" makes the next call throw inside the try, which ends in
                        // the failure toast.
                        val objs = obj.optJSONObject("obj")

                        val module = objs.optJSONArray("Module")
                        var moduleList: ArrayList<String>? =
                            null
                        // Without a "Module" array the request ends silently, with the progress
                        // dialog already closed.
                        if (module != null) {
                            moduleList = ArrayList()
                            moduleList.add("摘要")
                            // Each insert at i + 1 lands at the end, since the list already holds
                            // i + 1 items. Module ["A", "B"] gives ["摘要", "A", "B"].
                            for (i in 0 until module!!.length()) {
                                val entry = module!!.get(i) as String
                                moduleList.add(i + 1, entry)
                            }
                            showEditDialog(doc.toString(), moduleList)
                        }
                    } else {
                        // "success" false, or absent, shows the locked-for-editing message.
                        ToastUtils.showToast("该资源正在被锁定编辑中，请稍候再试")
                    }

                } catch (e: Exception) {
                    ToastUtils.showToast("请求失败")
                }
            },
            Response.ErrorListener {
                progressDialog.dismiss()
                ToastUtils.showToast("请求失败")
            }) {
            // No form parameters: everything travels in the query string.
            override fun getParams(): Map<String, String> {
                return HashMap()
            }
        }
        stringRequest.tag = pageName
        VolleyUtils.getRequestQueue().add(stringRequest)
    }

    /**
     * Opens the edit entry dialog sized to the full screen pixels, with the modules, title and
     * type.
     */
    private fun showEditDialog(s: String, moduleList: ArrayList<String>?) {
        val dialog = EditEntranceDialog(activity, moduleList, s, type)
        val window = dialog.window
        val lp = window.attributes
        lp.width = resources.displayMetrics.widthPixels
        lp.height = resources.displayMetrics.heightPixels
        window.attributes = lp
        dialog.show()
    }

    private fun loadDocument() {
        // Any placed 4x2 widget is refreshed each time an entry is opened.
        val appWidgetManager = AppWidgetManager.getInstance(activity)
        val componentName = ComponentName(activity!!.packageName, WidgetReceiver4x2::class.java.name)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        if (appWidgetIds.isNotEmpty()) {
            WidgetReceiver4x2.refresh(activity)
        }
        // Reopening with the entry already held returns before recording or loading anything.
        if (!TextUtils.isEmpty(doc) && doc.equals(arguments!!.getString("entry"))) {
            return
        }
        doc = arguments?.getString("entry")

        if (TextUtils.isEmpty(doc)) {
            ToastUtils.showToast("entry is null")
            return
        }
        Logger.logInfo(pageName, "doc:" + doc)
        var url = arguments?.getString("url")
        try {
            val len = doc?.toByteArray(Charsets.UTF_8)?.size
            val d =
                // 判断条目是否经过URL编码
                if (len == doc?.length) {
                    // A malformed escape such as a lone "%" throws here, and the raw title is
                    // kept.
                    try { URLDecoder.decode(doc, "UTF-8") } catch (e: IllegalArgumentException) { doc!! }
                } else {
                    doc!!
                }
            tvTitle?.text = d
            Logger.logInfo(pageName, "d:$d")
            // Bundle.getInt gives 0 for a missing "index", so only a non-zero index adds the
            // "#index" fragment to the built address.
            if (TextUtils.isEmpty(url)) {
                val i = arguments?.getInt("index")
                if (i != 0) {
                    url = "http://www.encyclopedia.example/cwiki/$d&from=inapp#$i" // 手动走从wiki进入详情的流程
                } else {
                    url = "http://www.encyclopedia.example/cwiki/$d&from=inapp" // 手动走从wiki进入详情的流程
                }
            }
            pageUrl = url
            Logger.logInfo(pageName, "url:" + pageUrl)
            type = arguments?.getString("type")
            // The edit request runs alongside the page load.
            if (type.equals("2")) {
                loadEditModules()
            }
            // History is keyed by the decoded title d, the same form onPageFinished stores.
            val cursor = browseDao.query(d)
            val entry: Browse
            if (cursor.isNotEmpty()) {
                entry = cursor[0]
                entry.time = System.currentTimeMillis()
                browseDao.update(entry)
            } else {
                entry = Browse()
                entry.time = System.currentTimeMillis()
                entry.doc = d
                val id = browseDao.insert(entry)
                entry.id = id
            }
            EventBus.getDefault().post(Entry(entry.id, entry.doc, entry.time), "updatebrowse")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // The share icon is visible only for cwiki addresses.
        if (pageUrl != null && pageUrl!!.startsWith("http://www.encyclopedia.example/cwiki/")) {
            ivRight?.visibility = View.VISIBLE
        } else {
            ivRight?.visibility = View.INVISIBLE
        }
        currentUrl = pageUrl
        webview.loadUrl(pageUrl)
    }

    /**
     * The WebView is looked up through rootView and destroyed after the base class's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (rootView != null) {
            val webView = rootView?.findViewById<ScrollWebView>(R.id.webview)
            webView?.destroy()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // These ids come from the com.welnetro.fm R class, not this module's R.
            com.welnetro.fm.R.id.iv_title_left -> {
                // Finishes a standalone host activity, or asks MainActivity to remove this
                // fragment. Any other host does nothing.
                if (activity is EntryDetailActivity) {
                    activity!!.finish()
                } else if (activity is MainActivity) {
                    (activity as MainActivity).closeFragment(this)
                }
            }
            // Share window anchored to the bottom of the root layout.
            com.welnetro.fm.R.id.image_right -> shareWindow.showAtLocation(
                fl_parent, Gravity.BOTTOM, 0, 0)
            // Opens a fixed login page address in the ad detail screen.
            R.id.iv_account -> {
                val intent = Intent(activity, AdDetailActivity::class.java)
                intent.putExtra("url", "https://display.intdmp.com/site_login_ijf.htm?app_key=YOUR_APP_KEY&user_id=not_login&sign=YOUR_SIGN")
                activity!!.startActivity(intent)
            }
        }
    }

    /**
     * Passes title, summary, image and current address to the share screen through ARouter, with
     * the chosen platform id as "position".
     */
    private fun startShare(platformId: Int) {
        val instance = ARouter.getInstance()
        val build = instance.build("/share/ShareActionActivity")
        build.withString("title", doc)
        build.withString("content", summary)
        build.withString("image_url", imageUrl)
        build.withString("target_url", currentUrl)
        build.withInt("position", platformId)
        build.navigation()
    }

    /**
     * Back first steps through WebView history, setting fromBack before goBack. It returns false
     * when there is none, so the host handles back itself.
     */
    override fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = webview
            if (webView != null && webView.canGoBack()) {
                fromBack = true
                webview.goBack()
                return true
            }
        }

        return false
    }
}
