/*
 * Shows encyclopedia search results for an entry name in a WebView and lets the user search again
 * from a suggestion box. The entry arrives in the "entry" argument, is URL-encoded into the search
 * page address, and loads when the view is built. Later searches go through loadDoc, from the
 * keyboard's search action. Taps on links in the page are intercepted: image links open
 * BrowserPicActivity, and entry links are decoded and opened in EntryDetailActivity. entryDoc is
 * shared state: it holds the current entry and is rewritten by loadDoc and by every decoded link.
 */
package com.welnetro.wiki.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.wiki.activity.BrowserPicActivity
import com.welnetro.wiki.activity.EntryDetailActivity
import com.welnetro.wiki.activity.MainActivity
import com.welnetro.wiki.activity.SearchResultActivity
import com.welnetro.wiki.adapter.SearchSuggestAdapter
import com.welnetro.wiki.util.CommonUtils
import kotlinx.android.synthetic.main.fragment_search_result.*
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class SearchResultFragment : BaseFragment(), View.OnClickListener{

    /**
     * The title bar container is the view given to the base class for system-window fitting.
     */
    override fun getFitsSystemView() = titleBar()

    fun titleBar() = fl_title

    override fun getLayoutId() = R.layout.fragment_search_result

    override fun initView(bundle: Bundle?) {
        setupViews()
    }

    /**
     * Needs an attached fragment, because context!! throws otherwise; an empty "entry" argument
     * returns early, leaving the input box, its listeners and the WebView unconfigured and nothing
     * loaded.
     */
    private fun setupViews(){
        findView<ImageView>(R.id.iv_title_left)?.setOnClickListener(this)

        inputMethod = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        entryDoc = arguments?.getString("entry")
        if (TextUtils.isEmpty(entryDoc)) {
            ToastUtils.showToast("参数错误")
            return
        }

        try {
            var entry = URLEncoder.encode(entryDoc, "UTF-8")
            tvTitle.text = "搜索结果页"
            // The entry is percent-encoded as UTF-8 into the path, and inapp=1 is appended as a
            // query parameter.
            url = "http://so.encyclopedia.example/m/doc/" + entry + "?inapp=1"
            Logger.logInfo(pageName, "url:" + url)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        searchInput = findView(R.id.input_keyword)

        val mAdapter = SearchSuggestAdapter(context)
        searchInput?.setAdapter(mAdapter)

        searchInput?.onItemClickListener = itemClickListener
        searchInput?.addTextChangedListener(textWatcher)
        searchInput?.setOnEditorActionListener(editorActionListener)

        clearButton = findView(R.id.clear_text_btn)
        clearButton?.setOnClickListener(this)


        // settings!! throws if the layout has no web_view.
        val settings = web_view?.settings!!
        settings.javaScriptEnabled = true
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // With a network, the cache is bypassed so results are fresh; offline, cached pages are
        // served first.
        if(CommonUtils.isNetworkAvailable()){
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }else{
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true


        web_view?.webViewClient = object : WebViewClient() {
            // Returns true for every URL, so the WebView never navigates by itself; links matching
            // none of the branches below are simply dropped.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A match must sit after index 0, which any URL with a scheme satisfies.
                if (TextUtils.indexOf(url, "tupian.wikipics.example") > 0 || TextUtils.indexOf(url, "tupian.encyclopedia.example") > 0) {

                    val picUrl = StringBuilder()
                    try {
                        // The URL is split on slash, underscore and dot; piece 0 is the scheme
                        // with its colon, and pieces 6 to 9 are rebuilt into the big-image
                        // address; with fewer than ten pieces the index throws, and the catch
                        // below shows a toast instead.
                        var tmpArrays = url.split("(/|_|\\.)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        picUrl.append(tmpArrays[0])
                                .append("//")
                                .append(tmpArrays[6])
                                .append(".att.wikipics.example/")
                                .append(tmpArrays[7])
                                .append("/")
                                .append(tmpArrays[8])
                                .append("/")
                                .append(tmpArrays[9])
                                .append(".jpg")
                        val intent = Intent(context, BrowserPicActivity::class.java)
                        intent.putExtra("doc", entryDoc)
                        intent.putExtra("url", picUrl.toString())
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        Logger.logException(e);
                        ToastUtils.showToast("查看大图出错")
                    }

                } else if (url.startsWith("http://so.encyclopedia.example/m/doc/")) {
                    // Only search-page links that carry a query string are handled; the entry is
                    // the text between the prefix and the "?".
                    val strUrl = url.indexOf("?")
                    if (strUrl != -1) {
                        val strDoc = url.substring(("http://so.encyclopedia.example/m/doc/").length, strUrl)
                        if (!TextUtils.isEmpty(strDoc)) {
                            try {
                                // Overwrites the shared entryDoc, so a later image tap passes this
                                // entry's name to BrowserPicActivity.
                                entryDoc = URLDecoder.decode(strDoc, "utf-8")
                                val intent = Intent(context, EntryDetailActivity::class.java)
                                intent.putExtra("entry", entryDoc)
                                context?.startActivity(intent)
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                        }
                    }
                }else if(url.startsWith("http://www.encyclopedia.example/cwiki/")){

                    // Entry links of this form need an "&"; the entry name runs from the prefix to
                    // the first "&".
                    val dian = url.indexOf("&")
                    if (dian != -1) {
                        val strDoc = url.substring(("http://www.encyclopedia.example/cwiki/").length, dian)
                        if (!TextUtils.isEmpty(strDoc)) {
                            try {
                                entryDoc = URLDecoder.decode(strDoc, "utf-8")
                                val intent = Intent(context, EntryDetailActivity::class.java)
                                intent.putExtra("entry", entryDoc)
                                context?.startActivity(intent)
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                        }
                    }

                }else if(url.startsWith("http://www.encyclopedia.example/gwiki/")){

                    // The cwiki and gwiki prefixes have the same length, so this cuts off the
                    // gwiki prefix and keeps the rest of the URL as the entry.
                    val strDoc = url.substring(("http://www.encyclopedia.example/cwiki/").length)
                    if (!TextUtils.isEmpty(strDoc)) {
                        try {
                            entryDoc = URLDecoder.decode(strDoc, "utf-8")
                            val intent = Intent(context, EntryDetailActivity::class.java)
                            intent.putExtra("entry", entryDoc)
                            context?.startActivity(intent)
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }

                    }

                    url.replace("http://www.encyclopedia.example/gwiki/", "http://www.encyclopedia.example/cwiki/")

                }
                return true
            }
        }

        // If encoding failed, url is still null here.
        web_view?.loadUrl(url)
    }

    /**
     * Reloads the WebView in place with a new search, without starting a new screen; empty input
     * only shows a toast.
     */
    fun loadDoc(doc: String) {
        if (TextUtils.isEmpty(doc)) {
            ToastUtils.showToast("参数错误")
            return
        }
        try {
            var entry = URLEncoder.encode(doc, "UTF-8")
            url = "http://so.encyclopedia.example/m/doc/" + entry + "?inapp=1"
            Logger.logInfo(pageName, "url:" + url)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // entryDoc is updated even if encoding failed, though the old url is then loaded again.
        entryDoc = doc
        web_view?.loadUrl(url)
    }





    /**
     * 事件监听类
     */
    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // Shows the clear button only while the box holds text.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (TextUtils.isEmpty(s)) {
                clearButton?.visibility = View.GONE
            } else {
                clearButton?.visibility = View.VISIBLE
            }
        }

        override fun afterTextChanged(s: Editable) {}


    }


    private val editorActionListener = object : TextView.OnEditorActionListener {

        // Only the IME search action is consumed; other actions return false so the default
        // handling runs.
        override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // toString on a null input gives the text "null", not an empty string, so the
                // emptiness check does not catch that case.
                val doc = searchInput?.text.toString()
                if (TextUtils.isEmpty(doc)) {
                    ToastUtils.showToast("请输入词条名称")
                    return true
                }
                // The keyboard is hidden before loading so the results are not covered.
                if (inputMethod != null && inputMethod!!.isActive)
                    inputMethod!!.hideSoftInputFromWindow(searchInput?.windowToken, 0)

                loadDoc(doc)

                return true
            }
            return false
        }

    }


    private val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The unchecked cast throws if the input box has no SearchSuggestAdapter.
            val adapter = searchInput?.adapter as SearchSuggestAdapter
            val entry = adapter.getEntry(position)
            // A null suggestion is ignored; otherwise the entry detail screen opens and the box is
            // cleared.
            if (entry != null) {
                val intent = Intent(context, EntryDetailActivity::class.java)
                intent.putExtra("entry", entry.doc)
                startActivity(intent)
                searchInput?.setText("")
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_title_left -> {
                // Back on the title bar closes the hosting screen: it finishes
                // SearchResultActivity, or asks MainActivity to remove this fragment; other hosts
                // get no reaction.
                if (activity is SearchResultActivity) {
                    activity!!.finish()
                } else if (activity is MainActivity) {
                    (activity as MainActivity).closeFragment(this)
                }
            }
            R.id.clear_text_btn -> {
                searchInput?.setText("")
            }
        }
    }

    /**
     * 处理返回事件
     */
    override fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // Back first walks the WebView's own history; returning false once it cannot go back lets
        // the host handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view != null) {
            if (web_view.canGoBack()) {
                web_view.goBack()
                return true
            }
        }
        return false
    }

    /**
     * Looked up on first use; the !! throws if the layout lacks tv_title.
     */
    private val tvTitle: TextView by lazy{ findView<TextView>(R.id.tv_title)!! }

    /**
     * Current entry name, set from the argument, loadDoc or an intercepted link, and sent as the
     * "doc" extra for image views.
     */
    private var entryDoc: String? = null
    /**
     * Last search-page address built; loaded at setup and by loadDoc.
     */
    private var url: String? = null
    private var clearButton: ImageView? = null
    private var inputMethod: InputMethodManager? = null
    private var searchInput: AutoCompleteTextView? = null
}
