/*
 * Shows the user's notes as a paged list with search and multi-delete. loadNotes builds a request
 * from pageNo, the search box and userIden, and Volley calls back onResponse or onErrorResponse.
 * Those callbacks fill or append to MyNoteAdapter and move either the outer loading_layout or the
 * inner loading_layout_content through its states. Search, retry, load-more and returning from the
 * new-note screen all go through loadNotes, sharing pageNo as the cursor, which advances only
 * after a non-empty page. The adapter's edit mode swaps the search bar for delete controls, and
 * confirming the dialog sends the selected ids to the server. Every request carries TAG so that
 * onDestroy can cancel it.
 */
package com.welnetro.wiki.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.bean.AResultBean
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.HDAlertDialog
import com.welnetro.base.view.LoadingLayout
import com.welnetro.wiki.adapter.MyNoteAdapter
import com.welnetro.wiki.bean.NoteListBean
import kotlinx.android.synthetic.main.activity_my_note_list.*

import java.net.URLEncoder

class MyNoteListActivity : BaseActivity(), Response.Listener<String>, Response.ErrorListener, BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {

    /**
     * One-based number of the next page to request, ten notes per page; it is reset to 1 whenever
     * the list is reloaded from scratch.
     */
    private var pageNo = 1

    /**
     * Set later by the fetchUserInfo callback; if it is still null when a URL is built, the string
     * template writes the text null.
     */
    private var userIden: String? = null

    private val imm by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private val adapter: MyNoteAdapter by lazy {
        MyNoteAdapter(this)
    }

    /**
     * Built once on first use; OK shows the progress dialog before the delete request goes out,
     * and the dialog cannot be dismissed by back or outside taps.
     */
    private val deleteDialog: HDAlertDialog by lazy {
        val dialog = HDAlertDialog(this, "删除后将无法恢复", "删除", "取消")
        dialog.setCancelable(false)
        dialog.setOkListener(object : HDAlertDialog.OkListener {
            override fun onOkClick() {
                deletingDialog.show()
                deleteSelected()
            }
        })
        dialog
    }


    private val deletingDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setProgressDrawable(ColorDrawable(resources.getColor(com.welnetro.fm.R.color.colorAccent)))
            setMessage("删除中")
            setCancelable(false)
        }
    }

    private val requestQueue = VolleyUtils.getRequestQueue()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        active = true
        setContentView(R.layout.activity_my_note_list)
        updateTitle("我的笔记", true)
        val imageRight: ImageView = findViewById(com.welnetro.fm.R.id.image_right)
        imageRight.visibility = View.VISIBLE
        imageRight.setImageResource(R.drawable.ic_new_note)
        imageRight.setColorFilter(Color.WHITE)
        imageRight.setOnClickListener(this)
        loading_layout.setOnRetryListener(this)
        loading_layout_content.setOnRetryListener(this)
        et_search.setOnKeyListener(object : View.OnKeyListener {
            // Only the ACTION_UP of Enter runs a search and consumes the key; the ACTION_DOWN
            // returns false and goes on to default handling, so one press searches once.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent) = if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    onClick(ic_search)
                    true
                } else {
                    false
                }
            } else {
                false
            }
        })
        ic_search.setOnClickListener(this)
        iv_delete.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        // Edit mode swaps the search bar for the delete bar and back, so only one of ll_search and
        // ll_delete is visible at a time.
        adapter.setEditModeListener(object : MyNoteAdapter.EditModeListener {
            override fun onEditModeChanged(isEditMode: Boolean) {
                if (isEditMode) {
                    ll_search.visibility = View.GONE
                    ll_delete.visibility = View.VISIBLE
                } else {
                    ll_search.visibility = View.VISIBLE
                    ll_delete.visibility = View.GONE
                }
            }
        })
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        val userService = ARouter.getInstance().build("/app/UserService").navigation() as UserService
        // The callback fills userIden; only the second of its four values is used.
        userService.fetchUserInfo(this) { _, iden, _, _ ->
            userIden = iden
        }
        loading_layout.state = 0
        loadNotes()
    }

    override fun onRetry(id: Int) {
        // A layout not in state 1 is the outer one that failed on a first load; otherwise the
        // outer list is showing and the inner content layout failed after a search.
        if (loading_layout.state != 1) {
            loading_layout.state = 0
        } else {
            loading_layout_content.state = 0
        }
        loadNotes()
    }

    private fun loadNotes() {
        var condition = et_search.text.toString().trim()
        // An empty box omits the parameter; otherwise it is URL-encoded as UTF-8, so "a b" becomes
        // "&search_text=a+b".
        condition = if (condition != "") "&search_text=${URLEncoder.encode(condition, "UTF-8")}" else condition
        // The search box stays disabled while a request is in flight; both response callbacks
        // re-enable it.
        et_search.isEnabled = false
        val request = StringRequest("http://api.example/note/list.do?page_no=$pageNo&page_size=10" +
                "${condition}&user_iden=${userIden}", this, this)
        request.tag = TAG
        requestQueue.add(request)
    }

    // LoadingLayout state: 0 while loading, 1 with data, 2 when empty, 3 on failure
    override fun onResponse(response: String) {
        // Skips UI updates if the activity is already gone when Volley delivers the reply.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        et_search.isEnabled = true
        var result: AResultBean<NoteListBean>? = null
        try {
            // Malformed JSON leaves result null, which falls through to the failure branch below.
            result = Gson().fromJson(response, NoteListToken().getType())
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        val data = result?.obj
        if (result != null && result.success && data != null) {
            val notes = data.data
            if (notes == null || notes.isEmpty()) {
                // Page 1 reports the outcome on whichever layout is showing loading: the content
                // layout when a search started the load, otherwise the outer layout. Later pages
                // only tell the adapter that there is no more data.
                if (pageNo == 1) {
                    if (loading_layout_content.state == 0) {
                        loading_layout_content.state = 2
                    } else {
                        loading_layout.state = 2
                    }
                } else {
                    adapter.loadMoreEnd(true)
                }
                return
            }
            if (pageNo == 1) {
                // Load-more is registered only after a first page arrives, so an empty or failed
                // first load never triggers paging.
                adapter.setOnLoadMoreListener(this, recycler_view)
                adapter.setNewData(notes)
                if (loading_layout_content.state == 0) {
                    loading_layout_content.state = 1
                } else {
                    loading_layout.state = 1
                }
            } else {
                adapter.addData(notes)
                adapter.loadMoreComplete()
            }
            // pageNo advances only after a non-empty success, so a failed page is requested again
            // with the same number on retry or load-more.
            pageNo++
        } else {
            if (pageNo == 1) {
                if (loading_layout_content.state == 0) {
                    loading_layout_content.state = 3
                } else {
                    loading_layout.state = 3
                }
            } else {
                adapter.loadMoreFail()
            }
        }
    }

    override fun onLoadMoreRequested() {
        // Stops any non-touch nested scroll of the list before the next page is fetched.
        recycler_view.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        loadNotes()
    }

    override fun onErrorResponse(error: VolleyError) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        et_search.isEnabled = true
        if (pageNo == 1) {
            if (loading_layout_content.state == 0) {
                loading_layout_content.state = 3
            } else {
                loading_layout.state = 3
            }
        } else {
            adapter.loadMoreFail()
        }
    }

    private fun deleteSelected() {
        val sb = StringBuilder()
        // Joins the selected ids with commas and then strips the trailing comma: ids 5 and 8 give
        // "5,8," and then "5,8". An empty selection leaves ids empty.
        for (id in adapter.selectedMap.values) {
            sb.append(id)
            sb.append(",")
        }
        var ids = sb.toString()
        if (ids.isNotEmpty()) {
            ids = ids.substring(0, ids.length - 1)
        }
        val request = StringRequest("http://api.example/note/delete.do?user_iden=" +
                "${userIden}&ids=$ids", Response.Listener {
            response: String ->
            val result: AResultBean<String>? = Gson().fromJson(response, DeleteResultToken().getType())
            if (result == null || !result.success) {
                deletingDialog.dismiss()
                ToastUtils.showToast("删除失败")
            } else {
                deletingDialog.dismiss()
                // The adapter removes the selected rows locally instead of reloading the list from
                // the server.
                adapter.deleteSelected()
            }
        }, Response.ErrorListener {
            error: VolleyError ->
            deletingDialog.dismiss()
            ToastUtils.showToast(error.message)
        })
        request.tag = TAG
        requestQueue.add(request)
    }

    override fun onBackPressed() {
        if (adapter.isEditMode()) {
            adapter.setEditMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            ic_search -> {
                // Ignored while the content layout is already loading, which prevents overlapping
                // search requests.
                if (loading_layout_content.state == 0) {
                    return
                }
                adapter.setEditMode(false)
                loading_layout_content.state = 0
                pageNo = 1
                // Clears the list and restarts at page 1 so results for the new search text
                // replace the old ones.
                adapter.setNewData(null)
                loadNotes()
            }
            iv_delete -> {
                // Edit mode cannot start while a search is loading.
                if (loading_layout_content.state == 0) {
                    return
                }
                adapter.setEditMode(true)
            }
            tv_delete -> {
                deleteDialog.show()
            }
            tv_cancel -> {
                adapter.setEditMode(false)
            }
            else -> when (v?.id) {
                com.welnetro.fm.R.id.iv_title_left -> {
                    onBackPressed()
                }
                com.welnetro.fm.R.id.image_right -> {
                    // onActivityResult reloads the list from page 1 when request code 1 comes back
                    // with RESULT_OK.
                    startActivityForResult(MyNoteActivity::class.java, "mode", 0, 1)
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // A touch down outside the focused view hides the keyboard and moves focus to
            // ll_search, taking it off the search box.
            if (AppUtils.isTouchOutsideView(currentFocus, ev)) {
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                ll_search.requestFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Shows loading on the outer layout, and the next first-page reply replaces the
            // adapter's data with setNewData.
            loading_layout.state = 0
            pageNo = 1
            loadNotes()
        }
    }

    override fun finish() {
        super.finish()
        // After this screen closes, MainActivity is launched with a slide animation if it is not
        // already active.
        if (!MainActivity.isActive) {
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag read through isActive() and cancels every request tagged with TAG that
        // is still pending.
        active = false
        requestQueue.cancelAll(TAG)
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy; shared by all instances of this activity.
         */
        private var active = false

        fun isActive() = active
    }

}
