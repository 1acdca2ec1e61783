package com.welnetro.detectimage.activity

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.Logger
import com.welnetro.detectimage.R
import com.welnetro.detectimage.bean.DetectResult

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_discerning.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Uploads the picture taken or picked in TakePhotoActivity ("data" = file path, "type" = 1 plant,
 * 2 text, 3 face) for recognition and opens the result or failure screen for the answer. It
 * finishes itself, so going back from those screens returns to the camera.
 */
@Route(path = "/discern/discerning")
class DiscerningActivity : BaseActivity() {

    private var call: Call? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discerning)
        val path = intent.getStringExtra("data")
        val type = intent.getIntExtra("type", 0)
        Glide.with(this).load(path).placeholder(R.drawable.default_entry_pic).error(R.drawable.default_entry_pic).into(iv_image)
        iv_back.setOnClickListener(this)

        val image = File(path)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type.toString())
                .addFormDataPart("image", image.name, RequestBody.create(MediaType.parse("image/jpeg"), image))
                .build()
        call = OkHttpClient().newCall(Request.Builder().url(DISCERN_URL).post(body).build())
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.logWiki("discern failure:" + e.message)
                if (call.isCanceled) return
                runOnUiThread { showAnswer(path, type, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = response.body()?.string()
                Logger.logWiki("discern:" + json)
                val answer = try {
                    Gson().fromJson(json, DiscernAnswer::class.java)
                } catch (e: JsonParseException) {
                    null
                }
                runOnUiThread { showAnswer(path, type, answer) }
            }
        })
    }

    /**
     * Text (type 2): the text, or the text failure screen with the answer's code (1 = no text).
     * Plant and face: the result cards, or the failure screen with code and the recognised name
     * (-2 = recognised, but no entry for it). No answer at all counts as code -1.
     */
    private fun showAnswer(path: String?, type: Int, answer: DiscernAnswer?) {
        if (isFinishing) return
        val code = answer?.code ?: -1
        if (type == 2) {
            if (code == 0 && !answer?.text.isNullOrEmpty()) {
                ARouter.getInstance().build("/detect/DetectTextResultActivity")
                        .withString("path", path).withString("data", answer?.text).navigation()
            } else {
                ARouter.getInstance().build("/detect/DetectTextFailureActivity")
                        .withString("path", path).withInt("code", code).navigation()
            }
        } else {
            val result = answer?.result
            if (code == 0 && result != null && result.isNotEmpty()) {
                ARouter.getInstance().build("/detect/DetectResultActivity")
                        .withString("path", path).withParcelableArrayList("data", result).navigation()
            } else {
                ARouter.getInstance().build("/detect/DetectFailureActivity")
                        .withString("path", path).withInt("type", type).withInt("code", code)
                        .withString("name", answer?.name).navigation()
            }
        }
        finish()
    }

    override fun onClick(v: android.view.View?) {
        super.onClick(v)
        if (v?.id == R.id.iv_back) {
            finish()
        }
    }

    override fun onDestroy() {
        call?.cancel()
        super.onDestroy()
    }

    /** The recognition server's answer: code 0 = recognised. */
    private class DiscernAnswer {
        var code: Int = -1
        var name: String? = null
        var text: String? = null
        var result: ArrayList<DetectResult>? = null
    }

    companion object {
        private const val DISCERN_URL = "http://api.example/discern/discern.do"
    }
}
