/*
 * Lets a user write, load and save a note in a rich-text editor hosted in a WebView, along with a
 * title, up to 20 labels and a URL. The intent's mode decides how the screen starts once the
 * editor page reports ready: modes 1 and 2 fetch a note with Volley into onNoteLoaded, mode 3
 * inserts HTML passed in the intent, and mode 0 starts empty. Leaving with changes opens a save
 * dialog. Saving asks the editor for its local images, uploads them one at a time with OkHttp,
 * swaps their src attributes for the returned URLs and posts the note. The activity and its
 * EditorJsBridge share boolean fields (imagePending, saveRequested, changed, editorReady) that
 * decide which returnHtml call ends in a save.
 */
package com.welnetro.wiki.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.orhanobut.logger.Logger
import com.even.mricheditor.ActionType
import com.even.mricheditor.RichEditorAction
import com.even.mricheditor.RichEditorCallback
import com.even.mricheditor.ui.ActionImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.bean.AResultBean
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ChineseLengthFilter
import com.welnetro.base.util.GlideImageLoader
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.HDAlertDialog
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.MonitorSoftInputLinearLayout
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.bean.Note
import com.welnetro.wiki.bean.RichEditorImageBean
import com.welnetro.wiki.bean.UploadImageInfo
import com.welnetro.wiki.util.CommonUtils
import com.welnetro.wiki.util.DensityUtils
import com.welnetro.wiki.view.FlowGroupView
import com.welnetro.wiki.view.MyWebView
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.jsoup.Jsoup
import java.io.File
import java.util.HashMap

/**
 * Routed screen that acts as its own Volley listener for loading notes and its own retry listener
 * for the loading layout; it also receives view clicks through onClick.
 */
@Route(path = "/app/MyNoteActivity")
class MyNoteActivity : BaseActivity(), Response.Listener<String>, Response.ErrorListener, LoadingLayout.RetryListener {
    /**
     * HTML from the "result" extra, inserted into the editor only in mode 3.
     */
    private val detectResult by lazy { intent.getStringExtra("result") }
    /**
     * Chooses how the screen starts and how it saves; it is 0 when the extra is absent, which
     * loads nothing and starts with an empty editor.
     */
    private val mode: Int by lazy { intent.getIntExtra("mode", 0) }
    companion object {}
    /**
     * Used to hide the keyboard once the label limit is reached.
     */
    private val imm by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
    /**
     * Looked up by route path; fetchUserInfo on it fills userId, userIden and userName
     * asynchronously, and both image uploads and saves read those fields.
     */
    private val userService by lazy {
        ARouter.getInstance().build("/app/UserService").navigation() as UserService
    }
    /**
     * Is -1 when no note id was passed; saveNote then leaves out the id parameter.
     */
    private val noteId: Int by lazy { intent.getIntExtra("note_id", -1) }
    /**
     * Document title sent to the auto-save endpoint in mode 2.
     */
    private val doc by lazy { intent.getStringExtra("doc") }
    private val cb by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }
    /**
     * Shared Volley queue; every request here is tagged with the activity, so onDestroy and a
     * failed save can cancel them together.
     */
    private val requestQueue = VolleyUtils.getRequestQueue()
    /**
     * Lazy because it looks up the WebView. It is first touched after setContentView in onCreate;
     * any earlier access would find no view.
     */
    private val mRichEditorAction: RichEditorAction by lazy {
        val webView = findViewById<MyWebView>(R.id.wv_container)
        RichEditorAction(webView)
    }
    /**
     * Registered on the WebView under the name MRichEditor, so the editor page's script can call
     * ready, imgSrc and returnHtml.
     */
    private val jsBridge = EditorJsBridge()
    /**
     * Maps each image's imgId to the URL returned by its upload; returnHtml reads it to rewrite
     * src attributes before saving.
     */
    private val uploadSuccessImageList by lazy { HashMap<String, String>() }
    /**
     * Built the first time onBackPressed shows it. The save button either sends the user to log in
     * or starts the save chain; the don't-save button finishes.
     */
    private val saveDialog: HDAlertDialog by lazy {
        val confirmDialog = HDAlertDialog(this, null, "保存", "不保存")
        confirmDialog.setCancelable(true)
        confirmDialog.setOkListener(object : HDAlertDialog.OkListener {
            override fun onOkClick() {
                // Without a login the save waits; onActivityResult restarts it when the login
                // screen returns RESULT_OK for request code 1.
                if (!AppInitProvider.loggedIn) {
                    ToastUtils.showToast("请先登录")
                    startActivityForResult(LoginActivity::class.java, "flag", 2, 1)
                    return
                }
                savingDialog.show()
                // Starts the save chain: getImgSrc makes the page call imgSrc, which uploads any
                // images and ends in returnHtml and saveNote.
                resetImagePendingFlag()
            }
        })
        confirmDialog.setCancelListener(object : HDAlertDialog.CancelListener {
            override fun onCancelClick() {
                finish()
            }
        })
        confirmDialog.setGravity(Gravity.LEFT)
        confirmDialog
    }
    /**
     * Non-cancelable progress dialog shown while uploads and the save request run; each success
     * and failure path dismisses it.
     */
    private val savingDialog: ProgressDialog by lazy {
        val progressDialog = ProgressDialog(this)
        progressDialog.setProgressDrawable(ColorDrawable(this@MyNoteActivity.getResources().getColor(com.welnetro.fm.R.color.colorAccent)))
        progressDialog.setMessage("保存中")
        progressDialog.setCancelable(false)
        progressDialog
    }
    /**
     * Note loaded in modes 1 and 2, which checkChanged compares the form against; it stays null in
     * modes 0 and 3.
     */
    private var note: Note? = null
    private var userId: String? = null
    private var userIden: String? = null
    private var userName: String? = null
    /**
     * Set when an image is inserted, so the next returnHtml is ignored. It is cleared before a
     * save so the save's returnHtml goes through.
     */
    private var imagePending = false
    /**
     * Set just before refreshHtml in the save path. returnHtml saves only while this is true and
     * clears it at once, so one request yields one save.
     */
    private var saveRequested = false
    /**
     * Becomes true on editor input, toolbar use, image insertion or a form difference found by
     * checkChanged; only onBackPressed's empty-editor case sets it back to false.
     */
    private var changed = false
    /**
     * Set together with changed on editor input; onBackPressed uses the pair to undo changed when
     * the mode 0 editor was typed in and then emptied.
     */
    private var editorReady = false
    /**
     * Title used by the save dialog and the save request; it falls back to the title field's hint
     * when the field is blank.
     */
    private var titleText = ""
    /**
     * Kept in a field so onDestroy can remove the same listener instance that was added.
     */
    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener { processClipboard(cb) }

    /**
     * Wires the length filters, label parsing, keyboard-driven toolbar switching, image picker
     * settings, WebView clients and the JavaScript bridge, then loads the editor page. Loading
     * note data waits for the page's ready callback.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_note)
        updateTitle("", true)
        // The clipboard HTML cleanup uses API 16 calls, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 16) {
            registerClipListener()
        }
        // The callback fills the user fields later; nothing in onCreate waits for it.
        userService.fetchUserInfo(this) { id, iden, name, _ ->
            userId = id
            userIden = iden
            userName = name
        }
        (findViewById<View>(R.id.et_title) as EditText).filters = arrayOf<InputFilter>(ChineseLengthFilter(100))
        (findViewById<View>(R.id.et_label) as EditText).filters = arrayOf<InputFilter>(ChineseLengthFilter(21))
        (findViewById<View>(R.id.et_label) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Turns text ending in a space, "；" or ";" into a label chip and clears the field for
            // the next label.
            override fun afterTextChanged(s: Editable) {
                // A blank or all-space buffer is left alone, so a lone space never makes a label.
                if (s.toString().trim().isEmpty()) return
                // This is everything except the last character; a separator inside it means
                // several characters arrived at once, as with a paste.
                val textStr = s.subSequence(0, s.length - 1).toString()
                // For example, pasting "ab cd" gives textStr "ab c" and index 2, and the buffer is
                // cut to "ab". The edit re-enters this watcher, and "ab" passes through untouched.
                var index = textStr.indexOf(" ", 0, true)
                if (index != -1) {
                    s.delete(index, s.length)
                    return
                }
                index = textStr.indexOf("；", 0, true)
                if (index != -1) {
                    s.delete(index, s.length)
                    return
                }
                index = textStr.indexOf(";", 0, true)
                if (index != -1) {
                    s.delete(index, s.length)
                    return
                }
                val lastStr = s.subSequence(s.length - 1, s.length).toString()
                // A 21st character that is not a separator is dropped, so label text stays at 20
                // characters while a separator can still end it.
                if (s.length == 21 && lastStr != " " && lastStr != "；" && lastStr != ";") {
                    s.delete(s.length - 1, s.length)
                    return
                }
                // For example, typing "abc;" adds a label "abc" and clears the field.
                if (lastStr == " " || lastStr == "；" || lastStr == ";") {
                    if ((findViewById<View>(R.id.flow_layout) as FlowGroupView).getVisibility() == View.GONE) {
                        (findViewById<View>(R.id.flow_layout) as FlowGroupView).setVisibility(View.VISIBLE)
                    }
                    val key = s.subSequence(0, s.length - 1).toString()
                    (findViewById<View>(R.id.flow_layout) as FlowGroupView).addView(createLabelView(key.trim()))
                    // At 20 labels the field hides along with the keyboard; removing a label in
                    // createLabelView shows it again at 19.
                    if ((findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildCount() == 20) {
                        imm.hideSoftInputFromWindow((findViewById<View>(R.id.et_label) as EditText).getWindowToken(), 0)
                        (findViewById<View>(R.id.et_label) as EditText).setVisibility(View.GONE)
                    }
                    // Clearing re-runs this watcher with empty text, which the first check returns
                    // from.
                    s.clear()
                }
            }
        })
        (findViewById<View>(R.id.msi_ll) as MonitorSoftInputLinearLayout).setOnSoftInputListener(object : MonitorSoftInputLinearLayout.OnSoftInputListener {
            // Reacts only when the editor WebView has focus, so typing in the title, label or URL
            // fields keeps ll_other visible.
            override fun onSoftInputShown() {
                if (!(findViewById<View>(R.id.wv_container) as MyWebView).isFocused()) {
                    return
                }
                (findViewById<View>(R.id.ll_other) as LinearLayout).setVisibility(View.INVISIBLE)
                (findViewById<View>(R.id.msi_ll) as MonitorSoftInputLinearLayout).post(object : Runnable {
                    // ll_other was made INVISIBLE first, keeping its space for the current layout
                    // pass; this posted step collapses it and shows the formatting toolbar on the
                    // next message.
                    override fun run() {
                        (findViewById<View>(R.id.ll_other) as LinearLayout).setVisibility(View.GONE)
                        (findViewById<View>(R.id.ll_toolbar) as LinearLayout).setVisibility(View.VISIBLE)
                    }
                })
            }

            // Mirrors onSoftInputShown: it restores ll_other, hides the toolbar and moves focus
            // off the WebView onto msi_ll.
            override fun onSoftInputHidden() {
                if (!(findViewById<View>(R.id.wv_container) as MyWebView).isFocused()) {
                    return
                }
                (findViewById<View>(R.id.msi_ll) as MonitorSoftInputLinearLayout).post(object : Runnable {
                    override fun run() {
                        (findViewById<View>(R.id.ll_other) as LinearLayout).setVisibility(View.VISIBLE)
                        (findViewById<View>(R.id.ll_toolbar) as LinearLayout).setVisibility(View.GONE)
                        (findViewById<View>(R.id.msi_ll) as MonitorSoftInputLinearLayout).requestFocus()
                        (findViewById<View>(R.id.iv_bold) as ActionImageView).postDelayed(Runnable {
                            // After 100 ms, if the editor still lacks focus, the bold and list
                            // buttons are deactivated so they do not keep a stale state.
                            if (!(findViewById<View>(R.id.wv_container) as MyWebView).isFocused()) {
                                (findViewById<View>(R.id.iv_bold) as ActionImageView).setActivated(false)
                                (findViewById<View>(R.id.iv_unordered) as ActionImageView).setActivated(false)
                            }
                        }, 100)
                    }
                })
            }

            override fun onSoftInputHeightChanged(height: Int) {}
        })
        (findViewById<View>(R.id.iv_bold) as ActionImageView).setRichEditorAction(mRichEditorAction)
        (findViewById<View>(R.id.iv_unordered) as ActionImageView).setRichEditorAction(mRichEditorAction)
        (findViewById<View>(R.id.iv_bold) as ActionImageView).setOnClickListener(this)
        (findViewById<View>(R.id.iv_unordered) as ActionImageView).setOnClickListener(this)
        (findViewById<View>(R.id.iv_insert_photo) as ImageView).setOnClickListener(this)
        // Configures the picker for a single image with no cropping and a camera entry;
        // ImageGridActivity is started later with request code 1006.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())
        imagePicker.setShowCamera(true)
        imagePicker.setCrop(false)
        imagePicker.setSelectLimit(1)
        imagePicker.setMultiMode(false)
        (findViewById<View>(R.id.wv_container) as MyWebView).listener = object : MyWebView.InputListener {
            // Any typing in the page sets both flags; onBackPressed checks editorReady for the
            // empty-editor reset.
            override fun onInput() {
                changed = true
                editorReady = true
            }
        }
        (findViewById<View>(R.id.wv_container) as MyWebView).setWebViewClient(object : WebViewClient() {
            // Bundled asset pages without ".." load in place, and any other URL goes to an
            // external app when one can handle it. Returning true in both cases stops the WebView
            // from loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("file:///android_asset/") && !url.contains("..")) {
                    view.loadUrl(url)
                    return true
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (packageManager.queryIntentActivities(intent, 0).size > 0) {
                    startActivity(intent)
                }
                return true
            }
        })
        (findViewById<View>(R.id.wv_container) as MyWebView).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            // Losing focus refreshes the HTML, so returnHtml can show the content hint when the
            // editor is empty, and brings back ll_other.
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    mRichEditorAction.refreshHtml(null as RichEditorCallback?)
                    if ((findViewById<View>(R.id.ll_other) as LinearLayout).visibility != View.VISIBLE) {
                        (findViewById<View>(R.id.ll_other) as LinearLayout).visibility = View.VISIBLE
                        (findViewById<View>(R.id.ll_toolbar) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.iv_bold) as ActionImageView).setActivated(false)
                        (findViewById<View>(R.id.iv_unordered) as ActionImageView).setActivated(false)
                    }
                    return
                }
                // Gaining focus while the keyboard is already up switches straight to the toolbar,
                // because no soft-input event will arrive.
                if ((findViewById<View>(R.id.msi_ll) as MonitorSoftInputLinearLayout).isKeyboardVisible) {
                    (findViewById<View>(R.id.ll_other) as LinearLayout).visibility = View.GONE
                    (findViewById<View>(R.id.ll_toolbar) as LinearLayout).visibility = View.VISIBLE
                }
                (findViewById<View>(R.id.tv_content_hint) as TextView).visibility = View.GONE
            }
        })
        (findViewById<View>(R.id.wv_container) as MyWebView).setWebChromeClient(WebChromeClient())
        (findViewById<View>(R.id.wv_container) as MyWebView).getSettings().setJavaScriptEnabled(true)
        (findViewById<View>(R.id.wv_container) as MyWebView).getSettings().setDomStorageEnabled(true)
        (findViewById<View>(R.id.wv_container) as MyWebView).addJavascriptInterface(jsBridge, "MRichEditor")
        (findViewById<View>(R.id.loading_layout) as LoadingLayout).setOnRetryListener(this)
        (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 0
        (findViewById<View>(R.id.wv_container) as MyWebView).loadUrl("file:///android_asset/richEditor.html")
        (findViewById<View>(R.id.et_url) as EditText).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            // When the URL field gains focus with the keyboard hidden, http or https text in it
            // opens in a browser chooser; other text is ignored.
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus || (findViewById<View>(R.id.msi_ll) as MonitorSoftInputLinearLayout).isKeyboardVisible
                        || (findViewById<View>(R.id.msi_ll) as MonitorSoftInputLinearLayout).isKeyboardVisible) {
                    return
                }
                val url = (findViewById<View>(R.id.et_url) as EditText).getText().toString().trim()
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (packageManager.queryIntentActivities(intent, 0).size > 0) {
                        startActivity(Intent.createChooser(intent, "请选择浏览器"))
                    }
                }
            }
        })
    }

    /**
     * Shows the save prompt only when something changed; otherwise the screen closes normally.
     */
    override fun onBackPressed() {
        // Before the content is shown, super.finish bypasses the overridden finish, so no list or
        // main screen is started.
        if ((findViewById<View>(R.id.loading_layout) as LoadingLayout).state != 1) {
            super.finish()
            return
        }
        // In mode 0 a visible content hint means the editor was emptied, so earlier typing no
        // longer counts as a change.
        if (editorReady && mode == 0) {
            if ((findViewById<View>(R.id.tv_content_hint) as TextView).visibility == View.VISIBLE) {
                changed = false
                editorReady = false
            }
        }
        // checkChanged may still set changed based on the title, labels or URL.
        checkChanged()
        if (!changed) {
            super.onBackPressed()
            return
        }
        // A blank title falls back to the hint, so the dialog always names something.
        titleText = (findViewById<View>(R.id.et_title) as EditText).getText().toString().trim()
        if (titleText == "") {
            titleText = (findViewById<View>(R.id.et_title) as EditText).getHint().toString()
        }
        saveDialog.setMessage("你要保存“$titleText”到【我的笔记】中吗?")
        saveDialog.show()
    }

    /**
     * After closing, opens the note list when the user is logged in, or the main screen when not,
     * unless that screen is already active.
     */
    @RequiresApi(Build.VERSION_CODES.ECLAIR)
    override fun finish() {
        super.finish()
        if (AppInitProvider.loggedIn) {
            if (!MyNoteListActivity.isActive()) {
                startActivity(Intent(this@MyNoteActivity, MyNoteListActivity::class.java))
                overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
                overridePendingTransition(com.welnetro.fm.R.anim.anim_in_from_left, com.welnetro.fm.R.anim.anim_out_to_right)
            }
        } else if (!MainActivity.isActive) {
            startActivity(Intent(this@MyNoteActivity, MainActivity::class.java))
            overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            overridePendingTransition(com.welnetro.fm.R.anim.anim_in_from_left, com.welnetro.fm.R.anim.anim_out_to_right)
        }
    }

    /**
     * Sets changed when the form differs from its starting state. It never clears the flag and
     * returns early once it is already true.
     */
    private fun checkChanged() {
        if (changed) {
            return
        }
        // Modes 0 and 2 start with an empty form, so any title, label or URL counts as a change.
        if (mode == 0 || mode == 2) {
            if ((findViewById<View>(R.id.et_title) as EditText).getText().toString().trim() != "") {
                changed = true
                return
            }
            if ((findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildCount() > 0) {
                changed = true
                return
            }
            val url = (findViewById<View>(R.id.et_url) as EditText).getText().toString().trim()
            if (url != "") {
                changed = true
                return
            }
        } else {
            // The other modes compare against the loaded note, using the same hint fallback for
            // the title as saveNote. With note still null, as in mode 3, the title test alone
            // marks a change.
            titleText = (findViewById<View>(R.id.et_title) as EditText).getText().toString().trim()
            if (titleText == "") {
                titleText = (findViewById<View>(R.id.et_title) as EditText).getHint().toString()
            }
            if (note?.title != titleText) {
                changed = true
                return
            }
            // Labels are joined with commas in view order, the format onNoteLoaded splits on. For
            // example, labels "a" and "b" build "a,b," and the trim below leaves "a,b".
            val tipsBuilder = StringBuilder()
            for (i in 0 until (findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildCount()) {
                val v = (findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildAt(i)
                val labelView = (v as LinearLayout).getChildAt(0)
                tipsBuilder.append((labelView as TextView).getText().toString()).append(",")
            }
            var tips = tipsBuilder.toString()
            if (!tips.isEmpty()) {
                tips = tips.substring(0, tips.length - 1)
            }
            if ((note?.tips ?: "") != tips) {
                changed = true
                return
            }
            // A null note URL counts as an empty string.
            if ((note?.url ?: "") != (findViewById<View>(R.id.et_url) as EditText).getText().toString().trim()) {
                changed = true
            }
        }
    }

    /**
     * Clearing imagePending first keeps the returnHtml that ends the save from being swallowed
     * after a recent image insertion.
     */
    private fun resetImagePendingFlag() {
        imagePending = false
        mRichEditorAction.getImgSrc()
    }

    /**
     * Builds one label chip: a TextView weighted to fill the row, followed by a clear icon, with
     * margins and padding in dp. checkChanged and saveNote read the label from child 0 of each
     * chip.
     */
    private fun createLabelView(label: String): LinearLayout {
        val labelLayout = LinearLayout(this)
        val labelLayoutParams = ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        labelLayout.setGravity(Gravity.CENTER_VERTICAL)
        ViewCompat.setBackground(labelLayout, ResourcesCompat.getDrawable(this.getResources(),
                R.drawable.background_label, null))
        labelLayoutParams.rightMargin = DensityUtils.dpToPx(7f)
        labelLayoutParams.topMargin = DensityUtils.dpToPx(4f)
        labelLayoutParams.bottomMargin = DensityUtils.dpToPx(4f)
        labelLayout.setOrientation(LinearLayout.HORIZONTAL)
        val labelTv = TextView(this)
        val labelTvLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        labelTvLayoutParams.weight = 1f
        labelTv.setGravity(Gravity.CENTER_VERTICAL)
        labelTv.setTextSize(14f)
        labelTv.setPadding(DensityUtils.dpToPx(12f), DensityUtils.dpToPx(8f),
                DensityUtils.dpToPx(12f), DensityUtils.dpToPx(8f))
        labelTv.setTextColor(Color.BLACK)
        labelTv.setText(label)
        labelTv.setLayoutParams(labelTvLayoutParams)
        val removeLabelIc = ImageView(this)
        val removeLabelIcLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        removeLabelIcLayoutParams.rightMargin = DensityUtils.dpToPx(8f)
        removeLabelIc.setImageResource(R.drawable.icon_clear_label)
        removeLabelIc.setLayoutParams(removeLabelIcLayoutParams)
        labelLayout.addView(labelTv)
        labelLayout.addView(removeLabelIc)
        labelLayout.setLayoutParams(labelLayoutParams)
        // Tapping anywhere on the chip removes it. With 19 left the label field comes back, and
        // with none the flow layout hides.
        labelLayout.setOnClickListener {

                        (findViewById<View>(R.id.flow_layout) as FlowGroupView).removeView(labelLayout)

        if ((findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildCount() == 19) {
            (findViewById<View>(R.id.et_label) as EditText).setVisibility(View.VISIBLE)
        } else if ((findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildCount() == 0) {
            (findViewById<View>(R.id.flow_layout) as FlowGroupView).setVisibility(View.GONE)
        }

                    }
        return labelLayout
    }

    /**
     * Handles the back arrow, bold, bulleted list and image insertion; the toolbar actions do
     * nothing unless the editor WebView has focus.
     */
    override fun onClick(v: View?) {
        if (v != null && v.getId() == com.welnetro.fm.R.id.iv_title_left) {
            onBackPressed()
            return
        }
        if (v == findViewById<View>(R.id.iv_bold) as ActionImageView) {
            if (!(findViewById<View>(R.id.wv_container) as MyWebView).isFocused()) {
                return
            }
            changed = true
            // With no selection, pending keyboard composition is committed and cleared first, and
            // bold is applied 100 ms later. If the input connection throws AssertionError, the
            // command runs at once.
            if ((findViewById<View>(R.id.wv_container) as MyWebView).inputConnection?.getSelectedText(0) == null) {
                try {
                    (findViewById<View>(R.id.wv_container) as MyWebView).inputConnection?.beginBatchEdit()
                    (findViewById<View>(R.id.wv_container) as MyWebView).inputConnection?.commitText("", 1)
                    (findViewById<View>(R.id.wv_container) as MyWebView).inputConnection?.setComposingText("", 1)
                    (findViewById<View>(R.id.wv_container) as MyWebView).inputConnection?.endBatchEdit()
                    (findViewById<View>(R.id.iv_bold) as ActionImageView).postDelayed({ (findViewById<View>(R.id.iv_bold) as ActionImageView).command() }, 100)
                } catch (e: AssertionError) {
                    (findViewById<View>(R.id.iv_bold) as ActionImageView).command()
                }

            } else {
                (findViewById<View>(R.id.iv_bold) as ActionImageView).command()
            }
        } else if (v == findViewById<View>(R.id.iv_unordered) as ActionImageView) {
            if (!(findViewById<View>(R.id.wv_container) as MyWebView).isFocused()) {
                return
            }
            changed = true
            (findViewById<View>(R.id.iv_unordered) as ActionImageView).command()
        } else if (v == findViewById<View>(R.id.iv_insert_photo) as ImageView) {
            if (!(findViewById<View>(R.id.wv_container) as MyWebView).isFocused()) {
                return
            }
            // Camera permission is requested first, then storage, and the picker opens for request
            // 1006 only when both are granted. The codes 1100 and 10 route the answers in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the system wants a rationale, a dialog explains before requesting; pressing
                // the negative button does nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                    AlertDialog.Builder(this).setTitle("权限申请")
                            .setMessage("需要拍照权限，快去开启权限吧")
                            .setPositiveButton("好吧", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    ActivityCompat.requestPermissions(this@MyNoteActivity,
                                            arrayOf<String>(android.Manifest.permission.CAMERA), 1100)
                                }
                            })
                            .setNegativeButton("否", null)
                            .setCancelable(false)
                            .create()
                            .show()
                } else {
                    ActivityCompat.requestPermissions(this,
                            arrayOf<String>(android.Manifest.permission.CAMERA), 1100)
                }
            } else {
                if (ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder(this).setTitle("权限申请")
                                .setMessage("禁止读写权限，无法获查看相册，快去打开吧")
                                .setPositiveButton("好吧", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        ActivityCompat.requestPermissions(this@MyNoteActivity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 10)
                                    }
                                })
                                .setNegativeButton("否", null)
                                .setCancelable(false)
                                .create()
                                .show()
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 10)
                    }
                } else {
                    startActivityForResult(Intent(this, ImageGridActivity::class.java), 1006)
                }
            }
        }
    }

    /**
     * Handles two returns: the login screen (request 1, RESULT_OK) refreshes user info and
     * restarts the save, and the picker (result 1004 for request 1006) inserts the chosen image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> if (requestCode == 1) {
                userService.fetchUserInfo(this) { id, iden, name, _ ->
                    userId = id
                    userIden = iden
                    userName = name
                }
                savingDialog.show()
                resetImagePendingFlag()
            }
            1004 ->
                //添加图片返回
                if (data != null && requestCode == 1006) {
                    // Only the first item is used, which matches the single-select picker set up
                    // in onCreate.
                    val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    if (images.size > 0) {
                        val item = images[0]
                        // Names with other extensions, or with none, become "noName.png"; the name
                        // is passed on with the image data.
                        var imgName = item.name
                        if (imgName == null || !imgName.endsWith(".gif") && !imgName.endsWith(".png")
                                && !imgName.endsWith(".jpeg") && !imgName.endsWith(".x-icon")) {
                            imgName = "noName.png"
                        }
                        // Set before insertion so the next returnHtml is skipped; it is reset if
                        // compression fails.
                        imagePending = true
                        changed = true
                        (findViewById<View>(R.id.tv_content_hint) as TextView).visibility = View.GONE
                        // The image is compressed against the WebView's current width; a null
                        // result means there is nothing to insert.
                        val image = CommonUtils.compressImage(this, item.path, (findViewById<View>(R.id.wv_container) as MyWebView).getWidth(), 1000)
                        if (image == null) {
                            imagePending = false
                            return
                        }
                        // NO_WRAP keeps the Base64 text on one line, and the current time in
                        // milliseconds serves as the image id.
                        val src = Base64.encode(image.first as ByteArray, Base64.NO_WRAP)
                        mRichEditorAction.insertImageData(imgName, String(src, Charsets.UTF_8), System.currentTimeMillis().toString(), image.second)
                    }
                }
            else -> {
            }
        }
    }

    /**
     * Both codes open the picker when granted and show a toast when denied; an empty result array,
     * as when the request is interrupted, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) {
            if (grantResults.size < 1) {
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(this, ImageGridActivity::class.java), 1006)
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtils.showToast("获取读写SD卡权限失败,请手动打开")
            }
        } else if (requestCode == 1100) {
            if (grantResults.size < 1) {
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(this, ImageGridActivity::class.java), 1006)
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtils.showToast("获取相机权限失败,请手动打开")
            }
        }
    }

    /**
     * Retry from the loading layout returns it to state 0 and fetches again.
     */
    override fun onRetry(type: Int) {
        (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 0
        requestNote()
    }

    /**
     * Only modes 1 and 2 build a request; other modes leave it null.
     */
    private fun requestNote() {
        var request: StringRequest? = null
        when (mode) {
            1 -> {
                request = StringRequest("http://note.example/note/detail.do?id=" +
                        noteId + "&user_iden=" + userIden, this, this)
            }
            2 -> {
                request = StringRequest("http://note.example/note/autoSave.do?doc_title=" + doc,
                        this, this)
            }
            else -> {
            }
        }
        // The tag ties the request to the activity, so cancelAll in onDestroy drops it.
        request?.setTag(this)
        requestQueue.add(request)
    }

    override fun onResponse(response: String?) {
        this@MyNoteActivity.onNoteLoaded(response)
    }

    /**
     * Parses an AResultBean<Note>, where either success or status being true counts as success. A
     * bad or missing body sets the loading layout to state 3, from which retry calls requestNote.
     */
    fun onNoteLoaded(response: String?) {
        // Responses that arrive after finish are ignored, so a closing screen's views are not
        // filled.
        if (isFinishing) {
            return
        }
        val result = Gson().fromJson<AResultBean<Note>>(response, LoadNoteResultType().type)
        if (result == null || !(result.success || result.status) || result.obj == null) {
            (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 3
        } else {
            note = result.obj
            titleText = if (result.obj!!.title != null) result.obj!!.title!! else ""
            // A stored title equal to "无标题" is not written into the field, which keeps showing its
            // hint.
            if (titleText != "无标题") {
                (findViewById<View>(R.id.et_title) as EditText).setText(titleText)
            }
            // Tips arrive comma-separated, the same format saveNote sends, and each piece becomes
            // a chip without trimming.
            val tips: List<String>? = if (TextUtils.isEmpty(result.obj!!.tips))
                null
             else
                result.obj!!.tips!!.split(",")
            if (tips != null) {
                (findViewById<View>(R.id.flow_layout) as FlowGroupView).setVisibility(View.VISIBLE)
                for (label in tips) {
                    (findViewById<View>(R.id.flow_layout) as FlowGroupView).addView(createLabelView(label))
                }
            }
            (findViewById<View>(R.id.et_url) as EditText).setText(result.obj!!.url)
            if (result.obj!!.content != "") {
                // Single quotes are backslash-escaped before the HTML is handed to the editor.
                mRichEditorAction.insertHtml(result.obj!!.content?.replace("'", "\\'"))
                (findViewById<View>(R.id.tv_content_hint) as TextView).visibility = View.GONE
                // When there is content, the loading layout switches state 500 ms later rather
                // than at once.
                Handler().postDelayed(
                        {
                            (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 1
                        }, 500)
            } else {
                (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 1
            }
        }
    }

    /**
     * A network failure leads to the same state 3 as a bad response.
     */
    override fun onErrorResponse(error: VolleyError?) {
        if (isFinishing) {
            return
        }
        (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 3
    }

    /**
     * Posts the title, HTML content, labels, URL and user_iden as form fields; it is called only
     * from returnHtml once image uploads are done.
     */
    private fun saveNote(content: String) {
        titleText = (findViewById<View>(R.id.et_title) as EditText).getText().toString().trim()
        if (titleText == "") {
            titleText = (findViewById<View>(R.id.et_title) as EditText).getHint().toString()
        }
        // Uses the same comma join as checkChanged.
        val tipsBuilder = StringBuilder()
        for (i in 0 until (findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildCount()) {
            val v = (findViewById<View>(R.id.flow_layout) as FlowGroupView).getChildAt(i)
            val labelView = (v as LinearLayout).getChildAt(0)
            tipsBuilder.append((labelView as TextView).getText().toString()).append(",")
        }
        var tips = tipsBuilder.toString()
        if (!tips.isEmpty()) {
            tips = tips.substring(0, tips.length - 1)
        }
        val request = object : StringRequest(Request.Method.POST, "http://note.example/note/save.do",
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        saveNoteResult(response)
                    }

                    fun saveNoteResult(result: String?) {
                        val response = Gson().fromJson<AResultBean<Note>>(result, SaveNoteResultType().type)
                        // Only success counts here, unlike onNoteLoaded, which also accepts
                        // status.
                        if (response != null && response.success) {
                            ToastUtils.showToast("保存成功")
                            savingDialog.dismiss()
                            // Modes 0 and 1 report RESULT_OK to the caller; modes 2 and 3 finish
                            // without setting a result.
                            if (mode == 1 || mode == 0) {
                                setResult(Activity.RESULT_OK)
                            }
                            finish()
                        } else {
                            ToastUtils.showToast("保存失败")
                            savingDialog.dismiss()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        // A failed save cancels every request tagged with this activity, not just
                        // this one.
                        requestQueue.cancelAll(this@MyNoteActivity)
                        ToastUtils.showToast("保存失败")
                        savingDialog.dismiss()
                    }
                }) {
            // Volley calls getParams when it builds the request body, so the URL field is read at
            // that time. Empty tips are left out, and id is sent only when a note id was passed.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["title"] = titleText
                params["content"] = content
                if (!tips.isEmpty()) {
                    params["tips"] = tips
                }
                params["url"] = (this@MyNoteActivity.findViewById<View>(R.id.et_url) as EditText).getText().toString().trim()
                params["user_iden"] = userIden.toString()
                if (noteId != -1) {
                    params["id"] = Integer.toString(noteId)
                }
                return params
            }
        }
        request.setTag(this)
        requestQueue.add(request)
    }

    /**
     * Gson needs a TypeToken subclass to keep the generic AResultBean<Note> type at runtime for
     * the load response.
     */
    private class LoadNoteResultType : TypeToken<AResultBean<Note>>() {

    }

    /**
     * Same generic type as LoadNoteResultType, used to parse the save response.
     */
    private class SaveNoteResultType : TypeToken<AResultBean<Note>>() {

    }

    /**
     * Runs the cleanup once on the clip already present, then again on every later clip change.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun registerClipListener() {
        processClipboard(cb)
        cb.addPrimaryClipChangedListener(clipListener)
    }

    // Strips font-size styles from copied HTML so pasted text keeps the editor's size
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun processClipboard(clipboard: ClipboardManager) {
        // Only the last item of the clip is examined.
        val clipData = clipboard.getPrimaryClip()
        if (clipData != null && clipData.getItemCount() > 0) {
            val clipItem = clipData.getItemAt(clipData.getItemCount() - 1)
            if (clipItem == null || clipItem.getText() == null) {
                return
            }
            // Clips without HTML are left as they are.
            val htmlText = clipItem.getHtmlText() ?: return
            val document = Jsoup.parse(htmlText)
            val spans = document.select("span[style]")
            var changed = false
            for (span in spans) {
                val style = span.attr("style")
                // The span's whole style attribute is removed, not just its font-size declaration.
                if (style.contains("font-size")) {
                    span.removeAttr("style")
                    changed = true
                }
            }
            // Rewriting only when something changed also stops a loop: the new clip fires the
            // listener again, which finds no font-size span and stops.
            if (changed) {
                clipboard.setPrimaryClip(
                        ClipData.newHtmlText("html", clipItem.getText(), document.body().html()))
            }
        }
    }

    /**
     * Cancels outstanding Volley requests tagged with this activity and detaches the clipboard
     * listener.
     */
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onDestroy() {
        super.onDestroy()
        requestQueue.cancelAll(this)
        cb.removePrimaryClipChangedListener(clipListener)
    }

    /**
     * JavaScript calls arrive off the main thread, so the JavascriptInterface methods switch to
     * the UI thread with runOnUiThread before touching views or flags.
     */
    inner class EditorJsBridge : RichEditorCallback() {
        @JavascriptInterface
        fun ready() {
            runOnUiThread(object : Runnable {
                override fun run() {
                    // Decides how the screen starts once the page can take commands: mode 0 shows
                    // the empty editor, 1 and 2 fetch the note, and 3 shows the intent's HTML.
                    // Other values leave the loading layout at state 0.
                    when (mode) {
                        0 -> (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 1
                        1, 2 -> requestNote()
                        3 -> {
                            (findViewById<View>(R.id.loading_layout) as LoadingLayout).state = 1
                            (findViewById<View>(R.id.tv_content_hint) as TextView).visibility = View.GONE
                            Logger.d(detectResult)
                            // detectResult must be present in mode 3; the !! throws when the extra
                            // is missing.
                            mRichEditorAction.insertHtml(detectResult!!.replace("'", "\\'"))
                        }
                    }
                }
            })
        }

        @JavascriptInterface
        fun imgSrc(html: String) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    // A JSON list of the editor's local images; an empty list goes straight to the
                    // final refresh and save.
                    val dataList = Gson().fromJson<List<RichEditorImageBean>>(html, RichImageListType().type)
                    if (dataList.isEmpty()) {
                        saveRequested = true
                        mRichEditorAction.refreshHtml(null as RichEditorCallback?)
                    } else {
                        uploadImageAt(dataList, 0)
                    }
                }
            })
        }

        // Uploads the editor's local images one after another, then requests the final HTML
        private fun uploadImageAt(dataList: List<RichEditorImageBean>, index: Int) {
            // Reaching the end of the list marks the save as requested and asks for the HTML,
            // which returnHtml turns into a saveNote call.
            if (index == dataList.size) {
                saveRequested = true
                mRichEditorAction.refreshHtml(null as RichEditorCallback?)
                return
            }
            val imgData = dataList[index]
            val file = File(imgData.localUrl)
            // Form upload sent with user_iden and user_id. Both must already be set by
            // fetchUserInfo, or the !! throws; tag(this) tags the request with the bridge.
            OkHttpUtils.post().addFile("file", imgData.imgId, file).url("http://note.example/file/upload.do").tag(this)
                    .addParams("user_iden", userIden!!)
                    .addParams("user_id", userId!!)
                    .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // Backslashes and the quotes around brackets are removed from the body before
                    // it is parsed as UploadImageInfo.
                    val imgInfo = Gson().fromJson<UploadImageInfo>(
                            response?.replace("\\", "")?.replace("[\"", "[")?.replace("\"]", "]"),
                            UploadImageInfoType().type)
                    // A missing or empty imgInfos list ends the chain with a failure toast; no
                    // later image uploads and no save happens.
                    if (imgInfo == null || imgInfo.imgInfos == null || imgInfo.imgInfos.isEmpty()) {
                        ToastUtils.showToast("保存失败")
                        savingDialog.dismiss()
                        return
                    }
                    // Only the first returned resource URL is kept for this imgId.
                    uploadSuccessImageList[imgData.imgId!!] = imgInfo.imgInfos[0].resourceUrl
                    // The next upload starts only after this one answers, so images go one at a
                    // time in list order.
                    uploadImageAt(dataList, index + 1)
                }

                // A network error stops the chain the same way, with no save.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    ToastUtils.showToast("保存失败")
                    savingDialog.dismiss()
                }
            })
        }

        @JavascriptInterface
        override fun returnHtml(html: String) {
            super.returnHtml(html)
            runOnUiThread(object : Runnable {
                override fun run() {
                    // The first returnHtml after an image insert is used up here and does nothing
                    // else, including any pending save.
                    if (imagePending) {
                        imagePending = false
                        return
                    }
                    if (saveRequested) {
                        saveRequested = false
                        val document = Jsoup.parse(html)
                        // Each local image gets its uploaded URL as src and loses its imgId and
                        // localUrl attributes before the HTML is saved.
                        for (img in document.select("img[localUrl]")) {
                            img.attr("src", uploadSuccessImageList[img.attr("imgId")])
                            img.removeAttr("imgId").removeAttr("localUrl")
                        }
                        var content = document.body().html()
                        // An editor holding only an empty paragraph is saved as empty content.
                        if (content == "<p><br></p>") {
                            content = ""
                        }
                        this@MyNoteActivity.saveNote(content)
                    }
                    // Empty HTML shows the content hint, but only while the editor is unfocused,
                    // so the hint never covers typing.
                    if (html == "" || html == "<p><br></p>") {
                        if (!(findViewById<View>(R.id.wv_container) as MyWebView).isFocused()) {
                            (findViewById<View>(R.id.tv_content_hint) as TextView).setVisibility(View.VISIBLE)
                        }
                    }
                }
            })
        }

        /**
         * Keeps the bold and list buttons in step with the style at the caret, ignoring other
         * action types; it runs on the calling thread without switching to the UI thread.
         */
        override fun notifyFontStyleChange(type: ActionType, value: String) {
            when (type) {
                ActionType.BOLD -> (findViewById<View>(R.id.iv_bold) as ActionImageView).notifyFontStyleChange(type, value)
                ActionType.UNORDERED -> (findViewById<View>(R.id.iv_unordered) as ActionImageView).notifyFontStyleChange(type, value)
                else -> {
                }
            }
        }
    }

    /**
     * TypeToken for parsing the upload response in uploadImageAt.
     */
    private class UploadImageInfoType : TypeToken<UploadImageInfo>() {

    }

    /**
     * Generic list type for the image JSON passed to imgSrc.
     */
    private class RichImageListType : TypeToken<List<RichEditorImageBean>>() {

    }
}
