/*
 * Hosts the search screen: a text field with a suggestion drop-down, a list of past searches and a
 * strip of hot terms fetched over HTTP. Picking a suggestion, pressing the keyboard search action
 * or tapping the search button each records the term in the history table through historyDao and
 * then opens EntryDetailActivity with the term as the "entry" extra. The history list follows a
 * LiveData query, so each insert or update made here redraws it. The hot-term request goes on the
 * shared Volley queue tagged with this activity, and onDestroy cancels it by that tag.
 */
package com.welnetro.wiki.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.adapter.SearchSuggestAdapter
import com.welnetro.wiki.adapter.HotSearchAdapter
import com.welnetro.wiki.adapter.SearchHistoryAdapter
import com.welnetro.wiki.db.bean.HistorySearch
import com.welnetro.wiki.db.dao.HistorySearchDao

import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Registered under this path with ARouter, so other modules can open the screen by path rather
 * than by class.
 */
@Route(path = "/app/SearchDetailActivity")
class SearchDetailActivity : BaseActivity() {
    private val imm by lazy { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
    /**
     * The queue comes from VolleyUtils and is shared, which is why requests are tagged and
     * cancelled per activity rather than the queue being stopped.
     */
    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()
    private lateinit var historyDao: HistorySearchDao
    /**
     * getEntry may return null for a position, and then the click does nothing. Otherwise it
     * refreshes the time of the first stored row with the same doc, or inserts a new row, so a
     * term is not added twice.
     */
    private val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val autoTextView = findViewById<AutoCompleteTextView>(R.id.auto_text_view)
            val adapter = autoTextView.adapter as SearchSuggestAdapter
            val entry = adapter.getEntry(position)
            entry?.let {
                hideSoftInput()
                val history: List<HistorySearch> = historyDao.query(it.doc)
                if (history.isNotEmpty()) {
                    val search = history[0]
                    search.time = System.currentTimeMillis()
                    historyDao.update(search)
                } else {
                    val search = HistorySearch().apply {
                        time = System.currentTimeMillis()
                        doc = entry.doc
                    }
                    historyDao.insert(search)
                }
                startActivity(Intent(this@SearchDetailActivity, EntryDetailActivity::class.java).apply {
                    putExtra("entry", entry.doc)
                })
                overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
                // Only this path empties the field after navigating; the search-action path leaves
                // the typed text in place.
                findViewById<AutoCompleteTextView>(R.id.auto_text_view).setText("")
            }
        }
    }
    /**
     * The action is handled only for IME_ACTION_SEARCH, and true is returned even when the field
     * is empty and just a toast is shown. Any other action returns false and keeps the default
     * keyboard handling.
     */
    private var editorListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // The text is read from the field rather than from v, so onClick can call this
                    // with a null view and event.
                    val text = findViewById<AutoCompleteTextView>(R.id.auto_text_view).text.toString()
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showToast("请输入词条名称")
                    } else {
                        hideSoftInput()
                        // Same upsert as the suggestion path, keyed by the raw typed text: an
                        // existing row gets a new time, otherwise a row is inserted.
                        val history: List<HistorySearch> = historyDao.query(text)
                        if (history.isNotEmpty()) {
                            val search = history[0]
                            search.time = System.currentTimeMillis()
                            historyDao.update(search)
                        } else {
                            val search = HistorySearch().apply {
                                time = System.currentTimeMillis()
                                doc = text
                            }
                            historyDao.insert(search)
                        }
                        startActivity(Intent(this@SearchDetailActivity, EntryDetailActivity::class.java).apply {
                            putExtra("entry", text)
                        })
                        overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
                    }
                    return true
                }
            }
            return false
        }
    }
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // INVISIBLE rather than GONE keeps the clear icon's space, so the field does not shift as
        // text is typed or cleared.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (TextUtils.isEmpty(s)) {
                findViewById<ImageView>(R.id.iv_clear).visibility = View.INVISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs at construction, before onCreate, so AppInitProvider.database must already be set when
     * the activity is created.
     */
    init {
        val database = AppInitProvider.database
        historyDao = database.historySearchDao()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_detail)
        findViewById<ImageView>(R.id.iv_title_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        // The suggestion drop-down is made as wide as the display instead of the field.
        findViewById<AutoCompleteTextView>(R.id.auto_text_view).dropDownWidth = width
        val adapter = SearchSuggestAdapter(this@SearchDetailActivity)
        findViewById<AutoCompleteTextView>(R.id.auto_text_view).onItemClickListener = itemClickListener
        findViewById<AutoCompleteTextView>(R.id.auto_text_view).setAdapter(adapter)
        findViewById<AutoCompleteTextView>(R.id.auto_text_view).addTextChangedListener(textWatcher)
        findViewById<AutoCompleteTextView>(R.id.auto_text_view).setOnEditorActionListener(editorListener)
        // The observer is bound to this activity's lifecycle. An empty list changes nothing, so
        // rows already shown stay until a non-empty list arrives.
        historyDao.query().observe(this, object : Observer<List<HistorySearch>> {
            override fun onChanged(t: List<HistorySearch>?) {
                t?.let {
                    if (it.isNotEmpty()) {
                        val historyAdapter: SearchHistoryAdapter
                        // The RecyclerView exists only after the ViewStub is inflated. A null
                        // lookup therefore marks the first non-empty update, which inflates the
                        // stub once and builds the adapter; later updates reuse it.
                        if (findViewById<RecyclerView>(R.id.recycler_view_history) == null) {
                            findViewById<ViewStub>(R.id.view_stub_history).inflate()
                            findViewById<RecyclerView>(R.id.recycler_view_history).layoutManager = LinearLayoutManager(this@SearchDetailActivity)
                            historyAdapter = SearchHistoryAdapter(this@SearchDetailActivity, historyDao)
                            findViewById<RecyclerView>(R.id.recycler_view_history).adapter = historyAdapter
                        } else {
                            historyAdapter = findViewById<RecyclerView>(R.id.recycler_view_history).adapter as SearchHistoryAdapter
                        }
                        historyAdapter.setNewData(it)
                    }
                }
            }
        })
        val request = StringRequest("http://api.wiki.example/ajaxHotDocCountApi.do?templateId=100000031515&callback=", Response.Listener<String> {
            // The response can arrive after the screen has closed, and then it is dropped before
            // any view is touched.
            if (ActivityUtils.isActivityDestroyed(this@SearchDetailActivity)) {
                return@Listener
            }
            // The body is expected to be JSON wrapped in one character on each side. substring(1,
            // lastIndex) drops the first and last, e.g. "(…)" becomes "…". The length check
            // ensures something is left between them.
            if (it.length > 2) {
                try {
                    // Strip the wrapper characters around the JSON body
                    val result = JSONObject(it.substring(1, it.lastIndex))
                    // The hot terms come from an HTML fragment in that field. The text of each
                    // strong element becomes one entry, in document order.
                    val doc = Jsoup.parse(result.getString("hotDivContentValue"))
                    val elements = doc.select("strong")
                    val entries = elements.map { it.text() }
                    // Inflated once per successful response; if parsing throws JSONException, the
                    // hot section is never inflated and stays hidden.
                    findViewById<ViewStub>(R.id.view_stub_hotspot).inflate()
                    findViewById<RecyclerView>(R.id.recycler_view_hotspot).layoutManager = LinearLayoutManager(this@SearchDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                    val hotAdapter = HotSearchAdapter(this@SearchDetailActivity, historyDao)
                    findViewById<RecyclerView>(R.id.recycler_view_hotspot).adapter = hotAdapter
                    hotAdapter.setNewData(entries)
                } catch (e: JSONException) {
                }
            }
        }, null)
        // The activity itself is the tag that cancelAll matches in onDestroy.
        request.setTag(this)
        requestQueue.add(request)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // v is compared with each looked-up view. Any other click, such as the title's left icon,
        // gets no handling here beyond super.onClick.
        when (v) {
            findViewById<ImageView>(R.id.iv_clear) -> {
                findViewById<AutoCompleteTextView>(R.id.auto_text_view).setText("")
            }
            findViewById<TextView>(R.id.tv_search) -> {
                // The search button reuses the keyboard search path, so both validate and record
                // history the same way.
                editorListener.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null)
            }
            else -> {
            }
        }
    }

    /**
     * Does nothing unless some view has focus. Otherwise it hides the keyboard for that view's
     * window and moves focus to ll_search, so the text field no longer holds it.
     */
    private fun hideSoftInput() {
        val localView = this.currentFocus
        if (localView != null) {
            val inputMethodManager = imm
            inputMethodManager.hideSoftInputFromWindow(localView.windowToken, 2)
            findViewById<LinearLayout>(R.id.ll_search).requestFocus()
        }
    }

    override fun onDestroy() {
        // Pending requests are cancelled before super.onDestroy, so their listeners are not
        // delivered for this activity.
        requestQueue.cancelAll(this)
        super.onDestroy()
    }
}
