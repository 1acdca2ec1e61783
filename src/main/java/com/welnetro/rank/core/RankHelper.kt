/*
 * Shared helpers for the rank feature: byte and number formatting, device checks, answer logging,
 * a cached ad entry and an invite-image renderer. The ad flow runs in steps. requestAdInfo fetches
 * the JSON, and its listener objects either keep the raw text in preferences or clear it.
 * getAdInfo and getAdImageUrl later read that same preference key. The invite image is built in
 * stages: generateInviteImage lays out a detached view, Glide loads the avatar, and
 * InviteCodeImageListener draws the view to a bitmap on a worker thread. The compressed bytes are
 * then handed back on the UI thread.
 */
package com.welnetro.rank.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.welnetro.base.BaseApplication
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import de.hdodenhof.circleimageview.CircleImageView
import com.welnetro.rank.R

import java.math.RoundingMode
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

object RankHelper {
    /**
     * Copies the input right-aligned into an 8-byte buffer and reads it as a big-endian unsigned
     * value. Shorter input is zero-padded at the high end, so [0x01, 0x02] becomes 00 00 00 00 00
     * 00 01 02, which is 258. Longer input keeps only its last 8 bytes.
     */
    fun bytesToLong(byteArray: ByteArray): Long {
        val by = ByteArray(8)
        var i = by.size - 1
        var j = byteArray.size - 1
        while (i >= 0) {
            if (j >= 0) {
                by[i] = byteArray[j]
            } else {
                by[i] = 0
            }
            i--
            j--
        }
        // Each byte is masked with 0xFF so that a negative byte such as 0xFF adds 255 rather than
        // sign-extending to -1. In Kotlin, infix shl and or bind more loosely than *, so 8 * 7 is
        // computed first. The chain then folds left to right.
        return (by[0].toInt() and 0xFF).toLong() shl 8 * 7 or ((by[1].toInt() and 0xFF).toLong() shl 8 * 6) or ((by[2].toInt() and 0xFF).toLong() shl 8 * 5) or ((by[3].toInt() and 0xFF).toLong() shl 8 * 4) or ((by[4].toInt() and 0xFF).toLong() shl 8 * 3) or ((by[5].toInt() and 0xFF).toLong() shl 8 * 2) or ((by[6].toInt() and 0xFF).toLong() shl 8) or (by[7].toInt() and 0xFF).toLong()
    }

    /**
     * Always shows exactly two decimals and truncates toward zero. For example, 2.0 gives 2.00 and
     * -1.239 gives -1.23. Grouping and decimal separators follow the device's default locale, so
     * 1234.567 gives 1,234.56 in an English locale.
     */
    fun formatNumber(number:Double): String {
        val numberFormat = NumberFormat.getNumberInstance()
        numberFormat.maximumFractionDigits = 2
        numberFormat.minimumFractionDigits = 2
        numberFormat.roundingMode = RoundingMode.DOWN
        return numberFormat.format(number)
    }

    /**
     * Sends a GET request, since the constructor has no method argument. The result only lands in
     * preferences through the two listener objects below, so callers read it later through
     * getAdInfo or getAdImageUrl.
     */
    fun requestAdInfo() {
        val request = StringRequest(
            "http://app.quizbank.example/dati_result_show_jump.json",
            AdInfoResponseListener, AdInfoErrorListener
        )
        VolleyUtils.getRequestQueue().add(request)
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when it is not valid
     * JSON.
     */
    fun getAdInfo(): JSONObject? {
        val temp = PreferenceUtils.getString2("RANK_DIALOG_BOTTOM_AD_INFO")
        if (TextUtils.isEmpty(temp)) {
            return null
        }
        try {
            return JSONObject(temp)
        } catch (e: JSONException) {
            return null
        }
    }

    /**
     * Returns the empty string when isShow is 0, which optInt also yields when the field is
     * missing. It also returns empty when the current time is still before serverTime, or when the
     * JSON or the date fails to parse. Otherwise it returns picUrl, which optString turns into
     * empty if absent.
     */
    fun getAdImageUrl(): String {
        val json = PreferenceUtils.getString2("RANK_DIALOG_BOTTOM_AD_INFO")
        try {
            val jsonObject = JSONObject(json)
            val isShow = jsonObject.optInt("isShow")
            if (isShow == 0) {
                return ""
            }
            val serverTime = jsonObject.optString("serverTime")
            // The date is parsed in the device's default time zone, so the comparison depends on
            // that zone.
            val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val time = timeFormat.parse(serverTime)
            if (System.currentTimeMillis() < time.time) {
                return ""
            }
            return jsonObject.optString("picUrl")
        } catch (e: JSONException) {
            return ""
        } catch (e: ParseException) {
            return ""
        }
    }

    /**
     * Runs on Volley's delivery thread with the raw response text.
     */
    object AdInfoResponseListener:Response.Listener<String> {
        override fun onResponse(response: String) {
            parseAdInfo(response)
        }
        private fun parseAdInfo(result: String) {
            try {
                val jsonObject = JSONObject(result)
                val serverTime = jsonObject.optString("serverTime")
                val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val currentTime = System.currentTimeMillis()
                val targetTime = timeFormat.parse(serverTime)
                // The raw response is kept only while the current time is before serverTime. Any
                // stored entry therefore had a future serverTime at the moment it was saved.
                if (currentTime < targetTime.time) {
                    PreferenceUtils.putString("RANK_DIALOG_BOTTOM_AD_INFO", result)
                } else {
                    PreferenceUtils.remove2("RANK_DIALOG_BOTTOM_AD_INFO")
                }
            } catch (e: Exception) {
                // Any failure clears the entry, including invalid JSON and an unparseable or
                // missing serverTime. A stale value is never left behind.
                PreferenceUtils.remove2("RANK_DIALOG_BOTTOM_AD_INFO")
            }

        }
    }

    /**
     * A network failure also clears the stored entry, so a failed refresh leaves no ad info to
     * read.
     */
    object AdInfoErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            PreferenceUtils.remove2("RANK_DIALOG_BOTTOM_AD_INFO")
        }
    }

    /**
     * Produces the timestamp prefix used by LoggingStringRequest's log line.
     */
    fun getCurrentDateTime(): String {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        return dateFormat.format(Date(System.currentTimeMillis()))
    }


    /**
     * Logs the build fields first at error level, then applies a heuristic over those same fields.
     */
    fun isEmulator(): Boolean {
        Log.e("DEBUG-WCL", "Build.FINGERPRINT: ${Build.FINGERPRINT}" +
                ", Build.MODEL: ${Build.MODEL}" +
                ", Build.MANUFACTURER: ${Build.MANUFACTURER}" +
                ", Build.BRAND: ${Build.BRAND}" +
                ", Build.DEVICE: ${Build.DEVICE}" +
                ", Build.PRODUCT: ${Build.PRODUCT}")

        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT

    }

    /**
     * Every entry goes to one fixed key in the app's disk cache.
     */
    fun saveAnswerLog(log: String) {
        DiskCache.get(BaseApplication.getApplication()).put("答题日志", log)
    }

    /**
     * successListener is called only after the avatar has loaded. If the load fails, a toast is
     * shown and no bytes are delivered.
     */
    fun generateInviteImage(activity: Activity, screenWidth: Int, screenHeight: Int, avatarUrl: String?, inviteCode: String?,
                            successListener: (ByteArray) -> Unit) {
        // The view is inflated with no parent, so it is never attached to a window. It must be
        // measured and laid out by hand before it can be drawn.
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_share_invite_code, null, false)
        // The width is fixed to screenWidth and the height is unbounded, so the view grows to fit
        // its content. screenHeight is only a hint under UNSPECIFIED.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val civHead = view.findViewById<CircleImageView>(R.id.civ_head)
        val tvInviteCode = view.findViewById<TextView>(R.id.tv_invite_code)
        Glide.with(activity).load(avatarUrl).dontAnimate()
                .listener(InviteCodeImageListener(civHead, tvInviteCode, inviteCode, view, activity, successListener)).into(civHead)
    }

    /**
     * Holds the detached view and the caller's callback until Glide reports the avatar result.
     */
    private class InviteCodeImageListener(val civ: CircleImageView, val tvInviteCode: TextView,
                                          val inviteCode: String?, val view: View, val activity: Activity,
                                          val successListener: (ByteArray) -> Unit) : RequestListener<String, GlideDrawable> {
        override fun onResourceReady(resource: GlideDrawable?, model: String?,
                                     target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            // The drawable is set by hand because returning true below tells Glide the listener
            // has handled the resource. Glide then does not set it on the target itself.
            civ.setImageDrawable(resource)
            tvInviteCode.text = inviteCode
            tvInviteCode.requestLayout()
            // The view is measured again after the text changes. The earlier measured width is
            // reused as an exact size, so the width stays at screenWidth while the height adapts
            // to the new content.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.measuredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.measuredHeight, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            // Render the laid-out view off the UI thread, then deliver the compressed image on the UI thread
            Thread(Runnable {
                // RGB_565 uses 2 bytes per pixel and has no alpha channel, which halves memory
                // compared with ARGB_8888.
                val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.RGB_565)
                view.draw(Canvas(bitmap))
                var byteArray = CommonTool.compressBitmap(bitmap, 200)
                activity.runOnUiThread {
                    successListener(byteArray)
                }
            }).start()
            return true
        }

        /**
         * Returning false lets Glide go on with its default failure handling on the target after
         * the toast.
         */
        override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            ToastUtils.showToast("获取头像失败")
            return false
        }

    }
}
