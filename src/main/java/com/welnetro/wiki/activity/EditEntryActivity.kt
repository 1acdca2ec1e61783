/*
 * Lets the user edit an entry's summary text, its image and a short image description, while
 * holding a server-side lock on the document. onCreate configures the shared image picker and
 * wires the views, then requests the lock; only a successful lock reply triggers loadSummary,
 * which fills the fields and remembers the loaded summary, description and image path. Picking a
 * local image sets imageUploadPending, so submitEdit uploads the file first and hands the returned
 * path to saveSummary; otherwise the current imagePath goes straight to saveSummary. A successful
 * save unlocks the resource and opens a result screen, and onDestroy unlocks again only if the
 * lock is still marked as held.
 */
package com.welnetro.wiki.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ConfirmDialog
import com.welnetro.base.view.MonitorSoftInputLinearLayout
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.lore.activity.ViewImageActivity
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.util.GlideImageLoader
import com.welnetro.wiki.util.UpdateChecker
import com.welnetro.wiki.view.PolysemyDialog
import com.welnetro.wiki.view.UploadPicErrorDialog
import com.jaeger.library.SelectableTextHelper
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus

class EditEntryActivity : BaseActivity() {
    /**
     * Read lazily from the "doc" extra on first use. It appears in the title and in every lock,
     * load, save and unlock request.
     */
    private val docTitle by lazy { intent.getStringExtra("doc") }
    /**
     * Defaults to 0 when the extra is absent. Only the value 1 makes a successful save post the
     * "edit_entry_success" event.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Holds either the remote URL from loadSummary or a local file path from the picker. Null or
     * empty means no image, and the submit button then refuses to continue.
     */
    private var imagePath: String? = null
    /**
     * Holds the server's values from loadSummary so the submit button can tell whether the user
     * changed anything. optString stores "" when a key is missing, so an empty field then compares
     * equal.
     */
    private var summary: String? = null
    private var imgDescription: String? = null
    /**
     * Becomes true only in showSelectedImage. It counts as a change for the unchanged check and
     * makes submitEdit upload the local file before saving.
     */
    private var imageUploadPending = false
    /**
     * Set true only when the lock reply succeeds with flag 0, and cleared at the start of
     * unlockResource. onDestroy reads it to decide whether an unlock is still owed.
     */
    private var resourceLocked = false
    /**
     * Compared against incoming permission results; a grant for this code opens the image picker.
     */
    private val cameraPermissionRequestCode = 1100
    /**
     * Built on first show and cannot be dismissed by back press. OK retries loadSummary and cancel
     * closes the activity. It appears when the summary reply is empty, unparsable, unsuccessful or
     * has no "obj".
     */
    private val errorDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, "网络状况不是很好，是否重新加载?", "确定", "取消").apply {
            setCancelable(false)
            setOkListener(object : ConfirmDialog.OkListener {
                override fun onOkClick() {
                    loadSummary()
                }
            })
            setCancelListener(object : ConfirmDialog.CancelListener {
                override fun onCancelClick() {
                    finish()
                }
            })
        }
    }

    /**
     * The order matters: the picker is configured and the listeners are wired before lockResource
     * runs, because a successful lock immediately calls loadSummary, which writes into these
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_entry)
        findViewById<ImageView>(R.id.iv_title_left).setOnClickListener(this)
        setupImagePicker()
        setupViews()
        lockResource()
    }


    /**
     * Wires every view listener on the screen and starts no network request itself, apart from the
     * selection listener that triggers the polysemy lookup.
     */
    private fun setupViews() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        // For a docTitle of "Apple" the title reads 正在编辑[Apple]摘要.
        val sb = StringBuilder("正在编辑[")
        sb.append(docTitle)
                .append("]摘要")

        tvTitle.text = sb.toString()
        // Keeps the "len/500" counter current. At 501 characters it shows "501/500" in the primary
        // color and raises a toast on every further change until the text is back within 500.
        findViewById<EditText>(R.id.et_abstract).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val len = s.length
                findViewById<TextView>(R.id.text).text = "$len/500"
                if (len > 500) {
                    findViewById<TextView>(R.id.text).setTextColor(resources.getColor(com.welnetro.fm.R.color.colorPrimary))
                    ToastUtils.showToast("摘要字数要求500字以内")
                } else {
                    findViewById<TextView>(R.id.text).setTextColor(resources.getColor(com.welnetro.fm.R.color.text_gray1))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // Hides the image area while the abstract has focus so the keyboard and text get the
        // space, and shows it again when focus leaves.
        findViewById<EditText>(R.id.et_abstract).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                findViewById<RelativeLayout>(R.id.rly_imgchoose_imgedit).visibility = if (hasFocus) View.GONE else View.VISIBLE
            }
        }

        // The keyboard callbacks post their work to run after the current layout pass. They only
        // toggle the image area while the abstract is focused, so typing in the image description
        // leaves it alone.
        findViewById<MonitorSoftInputLinearLayout>(R.id.monitorsoftinputlinearlayout).setOnSoftInputListener(
                object : MonitorSoftInputLinearLayout.OnSoftInputListener {
                    override fun onSoftInputShown() {
                        findViewById<MonitorSoftInputLinearLayout>(R.id.monitorsoftinputlinearlayout).post {
                            if (findViewById<EditText>(R.id.et_abstract).isFocused) {
                                findViewById<RelativeLayout>(R.id.rly_imgchoose_imgedit).visibility = View.GONE
                            }
                        }
                    }

                    override fun onSoftInputHidden() {
                        findViewById<MonitorSoftInputLinearLayout>(R.id.monitorsoftinputlinearlayout).post {
                            if (findViewById<EditText>(R.id.et_abstract).isFocused) {
                                findViewById<RelativeLayout>(R.id.rly_imgchoose_imgedit).visibility = View.VISIBLE
                            }

                        }
                    }

                    override fun onSoftInputHeightChanged(heightDifference: Int) {}
                })

        // Selecting text in the abstract passes the selected string and its start and end offsets
        // to showPolysemyDialog, which may replace that range with a link marker.
        SelectableTextHelper.Builder(findViewById<EditText>(R.id.et_abstract))
                .setSelectedColor(resources.getColor(com.welnetro.fm.R.color.FCD5B5))
                .setCursorHandleSizeInDp(15f).setCursorHandleColor(resources.getColor(com.welnetro.fm.R.color.c_0091DC))
                .setOnSelectListener(object : SelectableTextHelper.OnSelectListener {
                    override fun onTextSelected(value: String, start: Int, end: Int) {
                        showPolysemyDialog(value,start,end)
                    }
                }).build()

        findViewById<EditText>(R.id.et_abstract).setText(findViewById<EditText>(R.id.et_abstract).text, TextView.BufferType.NORMAL)


        // Drives the image description counter against a limit of 15. For example, 16 characters
        // shows "16/15" in the primary color with the counter visible, 1 to 15 characters hides
        // the counter and shows the edit icon, and empty text shows the counter.
        findViewById<EditText>(R.id.img_describe).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.img_describe_limit).text = s.length.toString() + "/15"
                if (s.length > 15) {
                    findViewById<TextView>(R.id.img_describe_limit).setTextColor(resources.getColor(com.welnetro.fm.R.color.colorPrimary))
                } else {
                    findViewById<TextView>(R.id.img_describe_limit).setTextColor(resources.getColor(com.welnetro.fm.R.color.text_gray1))
                }
                if (s.isNotEmpty() && s.length <= 15) {
                    if (s.isNotEmpty() && s.length <= 15) {
                        //显示编辑imageview
                        findViewById<ImageView>(R.id.icon_edit).visibility = View.VISIBLE
                        //隐藏字数统计
                        findViewById<TextView>(R.id.img_describe_limit).visibility = View.GONE
                    }
                } else {
                    //隐藏编辑imageview
                    findViewById<ImageView>(R.id.icon_edit).visibility = View.GONE
                    //显示字数统计
                    findViewById<TextView>(R.id.img_describe_limit).visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // With no image, tapping opens the picker under imagePickRequestCode. With an image, it
        // opens BigPictureActivity under request code 0, and onActivityResult clears the image
        // when that screen returns result code 1.
        findViewById<ImageView>(R.id.imgChoosePhoto).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if (TextUtils.isEmpty(imagePath)) {
                    val intent = Intent(this@EditEntryActivity, ImageGridActivity::class.java)
                    startActivityForResult(intent, imagePickRequestCode)
                } else {
                    val intent = Intent(this@EditEntryActivity, BigPictureActivity::class.java)
                    intent.putExtra("imagePath", imagePath)
                    startActivityForResult(intent, 0)
                }
            }
        })

        // Clears the image locally: it restores the placeholder icon, hides the delete and edit
        // controls and drops imagePath, so the next submit is refused until another image is
        // chosen.
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<ImageView>(R.id.imgDelete).visibility = View.GONE
                findViewById<ImageView>(R.id.imgChoosePhoto).setImageDrawable(resources.getDrawable(R.drawable.icon_entry))
                findViewById<RelativeLayout>(R.id.ly_edit).visibility = View.INVISIBLE
                imagePath = null
            }
        })

        // Checks run in this order and the first failure stops with a toast. A submit with no
        // change is refused, then a missing image, then an abstract over 500 characters, then a
        // description over 15. Only input that passes all four reaches submitEdit.
        findViewById<TextView>(R.id.text_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Counts as unchanged only if the abstract equals the loaded summary, no new local
                // image is pending and the description equals the loaded one.
                if (findViewById<EditText>(R.id.et_abstract).text.toString() == summary
                        && !imageUploadPending
                        && (findViewById<EditText>(R.id.img_describe).text.toString() == imgDescription)) {
                    ToastUtils.showToast("未作修改")
                    return
                }

                // The image is also treated as missing when the delete button is hidden, which is
                // how the delete and BigPictureActivity paths mark a cleared image.
                if (TextUtils.isEmpty(imagePath) || findViewById<ImageView>(R.id.imgDelete).visibility == View.GONE) {
                    ToastUtils.showToast("图片不能为空")
                    return
                }

                if (findViewById<EditText>(R.id.et_abstract).text.length > 500) {
                    ToastUtils.showToast("摘要字数要求500字以内")
                    return
                }

                if (findViewById<EditText>(R.id.img_describe).text.length > 15) {
                    ToastUtils.showToast("图片描述字数要求15字以内")
                    return
                }

                submitEdit()
            }
        })
    }

    /**
     * A property initializer, so it is already set by the time any click listener that uses it can
     * run.
     */
    private val imagePickRequestCode = 1006


    /**
     * Asks the server to lock the document for this user, with the title and encoded user id in
     * the query string. Only success together with flag 0 marks the lock as held and goes on to
     * load the summary. Any other reply leaves the editor empty and the lock unset.
     */
    private fun lockResource() {
        val url = "http://api.encyclopedia.example/app/lockResource.do?doc_title=${Uri.encode(docTitle)}&userIdEn=${Uri.encode(AppInitProvider.userIden)}&lock_type=03"

        val request = StringRequest(Request.Method.GET, url,object:Response.Listener<String>{

            override fun onResponse(response: String) {
                onLockResult(response)
            }

            // An empty body raises a toast. Flags 1 to 9 each map to their own toast, any other
            // failing flag shows nothing, and a JSON parse error is only printed.
            fun onLockResult(jsonObjectObj: String?) {
                if (TextUtils.isEmpty(jsonObjectObj)) {
                    ToastUtils.showToast("请求失败")
                    return
                }
                try {
                    val jsonObject = JSONObject(jsonObjectObj)
                    val success = jsonObject.optBoolean("success")
                    val flag = jsonObject.optInt("flag")
                    if (success && flag == 0) {
                        resourceLocked = true
                        loadSummary()
                    } else {
                        if (flag == 1) {
                            ToastUtils.showToast("参数验证错误")
                        }
                        if (flag == 2) {
                            ToastUtils.showToast("资源已被锁定")
                        }
                        if (flag == 3) {
                            ToastUtils.showToast("资源已被删除")
                        }
                        if (flag == 4) {
                            ToastUtils.showToast("登录用户锁定其它同类资源")
                        }
                        if (flag == 5) {
                            ToastUtils.showToast("IP锁定其它同类资源")
                        }
                        if (flag == 6) {
                            ToastUtils.showToast("未知原因导致的失败")
                        }
                        if (flag == 7) {
                            ToastUtils.showToast("编辑超时")
                        }
                        if (flag == 8) {
                            ToastUtils.showToast("服务器繁忙")
                        }
                        if (flag == 9) {
                            ToastUtils.showToast("未登录")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

        },object:Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                ToastUtils.showToast("网络繁忙请求失败");
            }

        })
        // Uses the shared TAG so these requests can be found by tag in the Volley queue.
        request.tag = TAG
        VolleyUtils.getRequestQueue().add(request)
    }


    /**
     * The docTitle parameter shadows the field here and holds the selected text, not the entry
     * title. For example, if "Apple" is selected at offsets 10 to 15 and the server returns no
     * meanings, that range becomes "{Apple}". If the user instead picks "fruit" in the dialog, it
     * becomes "{Apple[fruit]}".
     */
    private fun showPolysemyDialog(docTitle: String, start: Int, end: Int) {
        // Created fresh on each call, so meanings from an earlier selection never leak into this
        // dialog.
        val polysemyList = ArrayList<String>()
        val url = "http://api.encyclopedia.example/app/polysemylist.do" + "?docTitle=" + Uri.encode(docTitle) + "&userIdEn=" + Uri.encode(AppInitProvider.userIden)
        val request = StringRequest(Request.Method.GET, url,object:Response.Listener<String>{
            override fun onResponse(response: String) {
                onPolysemyResult(response)
            }

            fun onPolysemyResult(jsonObjectObj: String?) {
                if (TextUtils.isEmpty(jsonObjectObj)) {
                    ToastUtils.showToast("请求多义词失败")
                    return
                }
                try {
                    val jsonObject = JSONObject(jsonObjectObj)
                    // getBoolean throws if "success" is missing, and the catch below only prints
                    // the stack trace.
                    if (jsonObject.getBoolean("success")) {
                        val jsonObj = jsonObject.optJSONObject("obj")
                        if (jsonObj == null) {
                            ToastUtils.showToast("请求多义词失败")
                            return
                        } else {
                            val polysemyListJsonArray = jsonObj.getJSONArray("PolysemyList")
                            for (i in 0 until polysemyListJsonArray.length()) {
                                // Each array element must be a JSON string for this cast to
                                // succeed.
                                polysemyList.add(polysemyListJsonArray.get(i) as String)
                            }
                            val dialog = PolysemyDialog(this@EditEntryActivity, docTitle, polysemyList)
                            if (polysemyList.isNotEmpty()) {
                                dialog.setupList()
                                dialog.okButton.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(v: View) {
                                        // If nothing is selected, OK just closes the dialog and
                                        // leaves the text unchanged.
                                        if (!TextUtils.isEmpty(dialog.selectedItem)) {
                                            findViewById<EditText>(R.id.et_abstract).text.delete(start, end)
                                            findViewById<EditText>(R.id.et_abstract).text.insert(start, "{" + docTitle + "[" + dialog.selectedItem + "]}")
                                        }

                                        dialog.dismiss()
                                    }
                                })

                                dialog.show()
                            } else {
                                // With an empty meaning list no dialog appears, and the selection
                                // is wrapped in braces right away.
                                findViewById<EditText>(R.id.et_abstract).text.delete(start, end)
                                findViewById<EditText>(R.id.et_abstract).text.insert(start, "{" + docTitle + "}")
                            }
                        }
                    } else {
                        ToastUtils.showToast("请求多义词失败")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        },object:Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                ToastUtils.showToast("请求多义词失败")
            }
        })
        // Tagged with the activity instance rather than TAG, unlike the other requests here.
        request.tag = this
        VolleyUtils.getRequestQueue().add(request)

    }


    /**
     * Shows a progress dialog that cannot be cancelled and is dismissed by whichever listener runs
     * first. The document title and user id travel in the query string.
     */
    private fun loadSummary() {
        val progressDialog = ProgressDialog2.createProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val loadRequest = object : StringRequest(Request.Method.GET, "http://api.encyclopedia.example/app/getsummary.do?docTitle=${Uri.encode(docTitle)}&userIdEn=${Uri.encode(AppInitProvider.userIden)}",object:Response.Listener<String>{
            override fun onResponse(response: String) {
                onSummaryResult(response)
            }

            fun onSummaryResult(jsonObjectObj: String?) {
                // Dismissed before any checks, so every early return below still clears the
                // spinner.
                progressDialog.dismiss()
                if (TextUtils.isEmpty(jsonObjectObj)) {
                    errorDialog.show()
                    return
                }
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(jsonObjectObj)
                } catch (e: JSONException) {

                }

                if (jsonObject == null) {
                    errorDialog.show()
                    return
                }
                if (jsonObject!!.optBoolean("success")) {
                    val jsonObj = jsonObject.optJSONObject("obj")
                    if (jsonObj == null) {
                        errorDialog.show()
                        return
                    }
                    // Stored even when empty, because the unchanged check in the submit button
                    // compares against it.
                    summary = jsonObj.optString("summary")
                    if (!TextUtils.isEmpty(summary)) {
                        // setText fires the abstract's watcher, so the counter is updated along
                        // with the text.
                        findViewById<EditText>(R.id.et_abstract).setText(summary)
                    }

                    //查询返回图片描述,如果不为空,显示
                    imgDescription = jsonObj.optString("imgDescription")
                    if (!TextUtils.isEmpty(imgDescription)) {
                        findViewById<EditText>(R.id.img_describe).setText(imgDescription)
                    }
                    // Sets the counter and edit icon from the resulting length. Length 0 shows the
                    // counter, and 1 to 14 shows the edit icon. A length of exactly 15 matches
                    // neither branch and keeps the state the text watcher set.
                    val len = findViewById<EditText>(R.id.img_describe).text.length
                    if (len == 0 || len > 15) {
                        //显示字数统计
                        findViewById<TextView>(R.id.img_describe_limit).visibility = View.VISIBLE
                        //隐藏编辑imageview
                        findViewById<ImageView>(R.id.icon_edit).visibility = View.GONE
                    }
                    if (len > 0 && len < 15) {
                        //显示编辑imageview
                        findViewById<ImageView>(R.id.icon_edit).visibility = View.VISIBLE
                        //隐藏字数统计
                        findViewById<TextView>(R.id.img_describe_limit).visibility = View.GONE
                    }


                    // Swaps a "_f" marker just before the extension for "_s". For example,
                    // "a/b_f.jpg" has its last dot at index 5, the two characters at 3 to 5 are
                    // "_f", and the result is "a/b_s.jpg". The index > 2 guard needs at least
                    // three characters before the dot.
                    var imgUrl = jsonObj.optString("imgUrl")
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // switch a "_f" image name suffix to the "_s" variant
                        val index = imgUrl.lastIndexOf(".")
                        if (index > 2) {
                            val end = index - 2
                            val endstr = imgUrl.substring(end, index)
                            if ("_f" == endstr) {
                                val startstr = imgUrl.substring(0, end)
                                val imgUrlsuffix = imgUrl.substring(index)
                                imgUrl = "${startstr}_s$imgUrlsuffix"
                            }
                        }
                        // imagePath now holds a remote URL while imageUploadPending stays false,
                        // so an unchanged image is saved by URL without being uploaded again.
                        imagePath = imgUrl
                        // Falls back to the head icon if the URL fails to load; dontAnimate skips
                        // the crossfade.
                        Glide.with(this@EditEntryActivity).load(imgUrl).error(com.welnetro.fm.R.drawable.icon_head).dontAnimate().into(findViewById<ImageView>(R.id.imgChoosePhoto))
                        findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.ly_edit).visibility = View.VISIBLE
                    }
                } else {
                    errorDialog.show()
                }
            }

        },object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError) {
                progressDialog.dismiss()
                ToastUtils.showToast("请求失败")
            }
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["docTitle"] = docTitle
                params["userIdEn"] = AppInitProvider.userIden
                return params
            }

        }
        loadRequest.tag = TAG
        VolleyUtils.getRequestQueue().add(loadRequest)

    }

    /**
     * Both preconditions are checked here as well as at the submit button, because the upload path
     * calls this method with the server's path, which can be "". The fields are sent as form
     * parameters in the POST body.
     */
    private fun saveSummary(imgUrl: String) {
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtils.showToast("请选择上传图片")
            return
        }
        val abstractText = findViewById<EditText>(R.id.et_abstract)
        if (TextUtils.isEmpty(abstractText.text)) {
            ToastUtils.showToast("词条描述不能为空")
            return
        }
        val progressDialog = ProgressDialog2.createProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val request = object : StringRequest(
                Request.Method.POST,
                "http://api.encyclopedia.example/app/savesummary.do",object :Response.Listener<String>{
            override fun onResponse(response: String) {
                onSaveResult(response)
            }

            fun onSaveResult(jsonObjectObj: String?) {
                // Dismissed first so that both the toast paths and the success path clear the
                // spinner.
                progressDialog.dismiss()
                if (TextUtils.isEmpty(jsonObjectObj)) {
                    ToastUtils.showToast("请求失败")
                    return
                }
                try {
                    val jsonObject = JSONObject(jsonObjectObj)
                    Log.i("jsonObjectObj", jsonObjectObj)
                    // On success, the optional event is posted, the lock is released, the result
                    // screen is opened and the activity closes. On failure the server's "msg" is
                    // shown, and any exception, including a missing key, ends in a generic toast.
                    if (jsonObject.getBoolean("success")) {
                        if (type == 1) {
                            // Posts an empty payload under the "edit_entry_success" tag so tagged
                            // subscribers can react; this only happens for type 1.
                            EventBus.getDefault().post("", "edit_entry_success")
                        }
                        // unlockResource clears resourceLocked right away, so the onDestroy that
                        // follows finish does not send a second unlock.
                        unlockResource()
                        val intent = Intent(this@EditEntryActivity, AddLinkResultActivity::class.java)
                        intent.putExtra("title", docTitle)
                        intent.putExtra("imgpath", imgUrl)
                        // Passes the abstract text as shown at the moment of success, which is the
                        // same text that was sent in the params.
                        intent.putExtra("content", findViewById<EditText>(R.id.et_abstract).text.toString())
                        startActivity(intent)
                        finish()
                    } else {
                        ToastUtils.showToast(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {
                    ToastUtils.showToast("请求失败")
                }

            }
        }, object: Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                progressDialog.dismiss()
                ToastUtils.showToast("请求失败")
            }

        }) {
            // Builds the body when Volley asks for it, reading the abstract and description from
            // the fields at that moment, not when saveSummary was called.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["doc_title"] = docTitle
                params["userIdEn"] = AppInitProvider.userIden
                params["imgUrl"] = imgUrl
                params["newsummarycontent"] = findViewById<EditText>(R.id.et_abstract).text.toString()
                //保存图片描述传参内容
                params["imgDescription"] = findViewById<EditText>(R.id.img_describe).text.toString()
                return params
            }

        }
        request.tag = TAG
        VolleyUtils.getRequestQueue().add(request)
    }


    /**
     * Marks the lock as released before any reply arrives, so a failed unlock is not retried by
     * onDestroy. Replies go to the shared listeners below, which only show a toast on failure.
     */
    private fun unlockResource() {
        resourceLocked = false
        val unlockResourceRequest = object : StringRequest(
                Request.Method.GET,
                "http://api.encyclopedia.example/app/unlockResource.do?doc_title=" + Uri.encode(docTitle) + "&userIdEn=" + Uri.encode(AppInitProvider.userIden) + "&lock_type=" + "03",
                SuccessResponseListener.instance, FailureErrorListener) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["doc_title"] = docTitle
                params["userIdEn"] = AppInitProvider.userIden
                params["lock_type"] = "03"
                params["callback"] = "callback"
                return params
            }

        }
        unlockResourceRequest.tag = TAG
        VolleyUtils.getRequestQueue().add(unlockResourceRequest)

    }

    /**
     * A single shared instance through the companion object, reused by every unlock request. It
     * raises a toast when the body is empty or "success" is false, and stays silent on success.
     */
    private class SuccessResponseListener : Response.Listener<String> {

        override fun onResponse(response: String?) {
            checkSuccess(response)
        }

        fun checkSuccess(jsonbject: String?) {
            if (TextUtils.isEmpty(jsonbject)) {
                ToastUtils.showToast("请求失败")
                return
            }
            val jsonObject = JSONObject(jsonbject)
            val success = jsonObject.getBoolean("success")
            if (!success) {
                ToastUtils.showToast("请求失败")
            }

        }

        companion object {
            val instance = SuccessResponseListener()
        }
    }

    /**
     * A stateless singleton object that shows the same generic toast for every network error on
     * unlock.
     */
    private object FailureErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            ToastUtils.showToast("请求失败")
        }
    }


    /**
     * Takes one of two paths. If no local image is pending, imagePath is the remote URL from
     * loadSummary and goes straight to saveSummary. Otherwise the local file is sent as a
     * multipart part named "pic_data", and the reply's "obj" becomes the image URL passed to
     * saveSummary.
     */
    private fun submitEdit() {
        val params = HashMap<String, String>()
        params["userIdEn "] = AppInitProvider.userIden
        params["docTitle"] = docTitle
        Log.i("jsonObjectObj", params.toString())
        if (!imageUploadPending) {
            saveSummary(imagePath!!)
        } else {

            // Here imagePath is the local path set by onActivityResult from the picker.
            val file = File(imagePath!!)

            OkHttpUtils.post() // 文件上传
                    .addFile("pic_data", file.name, file)
                    .url("http://api.encyclopedia.example/app/uploadimg.do")
                    .params(params)
                    .build()
                    .execute(object : StringCallback() {
                        // An upload error shows a toast and an UploadPicErrorDialog, and nothing
                        // is saved.
                        override fun onError(call: Call?, e: Exception, id: Int) {
                            ToastUtils.showToast("上传图片失败，请稍后再试")
                            UploadPicErrorDialog(this@EditEntryActivity).show()
                        }

                        override fun onResponse(response: String?, id: Int) {
                            onUploadResponse(response, id)
                        }

                        fun onUploadResponse(response: String?, id: Int) {
                            Logger.logInfo(TAG, "String ...... " + response)
                            try {

                                val jsonObject = JSONObject(response)
                                val success = jsonObject.optBoolean("success")
                                // optString returns "" when "obj" is missing, and saveSummary then
                                // stops with its own toast.
                                val imapath = jsonObject.optString("obj")

                                Log.i("imapath", success.toString())
                                Log.i("imapath", imapath)
                                if (success) {
                                    saveSummary(imapath)
                                } else {
                                    ToastUtils.showToast("上传图片失败，请稍后再试")
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    })
        }
    }

    /**
     * Handles two results. The picker returns result code 1004 under imagePickRequestCode, and its
     * first item becomes the local image. BigPictureActivity returns result code 1 under request
     * code 0, which clears the image the same way the delete button does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1004) {
            if (data != null && requestCode == imagePickRequestCode) {
                // The picker's list travels as a Serializable extra; only the first item is used,
                // since multi-select is off.
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                if (images.size > 0) {
                    imagePath = images[0].path
                    showSelectedImage()
                }
            }
        }

        if (resultCode == 1 && requestCode == 0) {
            findViewById<ImageView>(R.id.imgChoosePhoto).setImageDrawable(resources.getDrawable(R.drawable.icon_entry))
            findViewById<RelativeLayout>(R.id.ly_edit).visibility = View.INVISIBLE
            // Restores the counter or the edit icon to match the description text, because ly_edit
            // was just hidden.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.img_describe).text)) {
                //显示字数统计
                findViewById<TextView>(R.id.img_describe_limit).visibility = View.VISIBLE
                //隐藏编辑imageview
                findViewById<ImageView>(R.id.icon_edit).visibility = View.GONE
            } else {
                //显示编辑imageview
                findViewById<ImageView>(R.id.icon_edit).visibility = View.VISIBLE
                //隐藏字数统计
                findViewById<TextView>(R.id.img_describe_limit).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.imgDelete).visibility = View.GONE
            imagePath = null
        }
    }


    /**
     * Only the first grant result is checked. For ViewImageActivity's code, a grant starts an
     * update check and a denial opens this app's settings page. For the camera code, a grant opens
     * the picker under the same request code as a tap.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ViewImageActivity.PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UpdateChecker().checkUpdate(this, true)
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    openAppSettings()
                    ToastUtils.showToast("获取读写SD卡权限失败,请手动打开")
                }
            }

        } else if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(this@EditEntryActivity, ImageGridActivity::class.java)
                    startActivityForResult(intent, imagePickRequestCode)

                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    openAppSettings()
                    ToastUtils.showToast("获取相机权限失败,请手动打开")
                }
            }
        }
    }


    /**
     * Configures the shared ImagePicker singleton on each onCreate. It allows one image, offers
     * the camera and crops to a rectangle with an 800 by 800 focus box, saving the result at 1000
     * by 1000.
     */
    private fun setupImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()
        imagePicker.isMultiMode = false
        imagePicker.isShowCamera = true
        imagePicker.isCrop = true
        imagePicker.isSaveRectangle = true
        imagePicker.style = CropImageView.Style.RECTANGLE
        imagePicker.focusWidth = 800
        imagePicker.focusHeight = 800
        imagePicker.outPutX = 1000
        imagePicker.outPutY = 1000
    }


    /**
     * Opens the system settings page for this app, identified by a package: URI built from
     * packageName, so the user can grant the permission by hand.
     */
    private fun openAppSettings() {
        val mIntent = Intent()
        mIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val mUri = Uri.fromParts("package", packageName, null)
        mIntent.data = mUri
        startActivity(mIntent)
    }

    /**
     * Shows the chosen local file in the image slot along with the delete and edit controls. An
     * empty path stops with a toast and leaves imageUploadPending unchanged.
     */
    private fun showSelectedImage() {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.showToast("选择图片路径无效，请重试")
            return
        }
        val file = File(imagePath!!)
        Glide.with(this@EditEntryActivity).load(file).placeholder(com.welnetro.fm.R.drawable.icon_head).error(com.welnetro.fm.R.drawable.icon_head).dontAnimate().into(findViewById<ImageView>(R.id.imgChoosePhoto))
        findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ly_edit).visibility = View.VISIBLE
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.img_describe).text)) {
            //显示字数统计
            findViewById<TextView>(R.id.img_describe_limit).visibility = View.VISIBLE
            //隐藏编辑imageview
            findViewById<ImageView>(R.id.icon_edit).visibility = View.GONE
        } else {
            //显示编辑imageview
            findViewById<ImageView>(R.id.icon_edit).visibility = View.VISIBLE
            //隐藏字数统计
            findViewById<TextView>(R.id.img_describe_limit).visibility = View.GONE
        }
        // Set last, and only once the path is non-empty, so the next submit uploads this file
        // before saving.
        imageUploadPending = true
    }

    /**
     * Sends the unlock before super.onDestroy when a lock is still marked as held, for example
     * when the user leaves without saving. After a successful save the flag is already false.
     */
    override fun onDestroy() {
        if (resourceLocked) {
            unlockResource()
        }
        super.onDestroy()
    }
}
