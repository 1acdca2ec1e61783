/*
 * Shows a logged-in user's first-season ranking summary and lets them share it as a screenshot.
 * onCreate leaves at once when no user is logged in; otherwise it reads the user's id and nick and
 * calls requestShareData, which posts a signed form to the server. responseListener fills in the
 * count, the greeting and the highlighted summary text, and stores totalSucProgram and totalBonus;
 * a failed or non-success reply opens errorDialog, whose OK button sends the request again. The
 * share icon acts only once both fields are set: it swaps in the share layout and opens
 * shareWindow, and the normal layout comes back when that window closes.
 */
package com.welnetro.rank.activity

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.support.v4.app.ActivityCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.debug.log.DebugLog
import com.welnetro.base.BaseApplication
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.ShareService
import com.welnetro.base.service.UserService
import com.welnetro.base.service.VersionService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.HDAlertDialog
import com.welnetro.base.view.ProgressDialog
import com.welnetro.rank.R

import java.io.ByteArrayOutputStream
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus

class RankNextSeasonActivity: BaseActivity() {
    private val pd by lazy { ProgressDialog.createProgressDialog(this) }
    private val requestQueue = VolleyUtils.getRequestQueue()
    private val userService: UserService by lazy { ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    private val versionService: VersionService by lazy { ARouter.getInstance().build("/app/VersionService").navigation() as VersionService }
    /**
     * Built once, on the first failure, and not cancelable, so the user must either retry through
     * requestShareData or close the activity.
     */
    private val errorDialog: HDAlertDialog by lazy<HDAlertDialog> {
        val error = HDAlertDialog(this, "网络状况不是很好，是否重新加载?", "确定", "取消")
        error.setCancelable(false)
        error.setOkListener({
            requestShareData()
        })
        error.setCancelListener({
            finish()
        })
        return@lazy error
    }
    /**
     * Set in onCreate before the first request, and getParams reads both, so requestShareData must
     * not run before onCreate has assigned them.
     */
    private lateinit var userIden: String
    private lateinit var userNick: String
    /**
     * Both stay null until a successful reply, and onClick ignores the share icon while either is
     * null; a blank value from the server is stored as "0".
     */
    private var totalSucProgram: String? = null
    private var  totalBonus: String? = null

    /**
     * Created on the first share click through ShareService; the callback turns the current screen
     * into a PNG and hands it to ShareActionActivity along with the chosen platform position.
     */
    private val shareWindow:PopupWindow by lazy {


        val service = ARouter.getInstance().build("/share/ShareService").navigation() as ShareService
        val share = service.createShareWindow(this, 4, object : ShareCallback {
            override fun onPlatformSelected(position: Int) {
                //可以通过position进行相关操作
                val title_left = findViewById(R.id.iv_title_left) as ImageView
                // The back and share icons are hidden so they are left out of the captured image;
                // the dismiss listener set in onClick shows them again.
                title_left.visibility = View.GONE
                val share = findViewById(R.id.iv_share) as ImageView
                share.visibility = View.GONE
                val decorView = window.decorView
                decorView.isDrawingCacheEnabled = true
                decorView.buildDrawingCache()
                val bitmap = Bitmap.createBitmap(decorView.drawingCache)
                // Halves both sides of ll_layout's current size, e.g. 1080x1920 becomes 540x960,
                // to shrink the byte array carried in the route extras.
                val bm = Bitmap.createScaledBitmap(bitmap, ((findViewById(R.id.ll_layout))as RelativeLayout).width / 2,((findViewById(R.id.ll_layout))as RelativeLayout).height / 2, true)
                Log.i("wechat", "压缩后图片的大小" + bm.byteCount / 1024
                        + "KB宽度为" + bm.width
                        + "高度为" + bm.height)
                val baos = ByteArrayOutputStream()
                if (bitmap == null) return
                // PNG is lossless, so the quality of 100 does not change the size; only the scaled
                // width and height set how large bs gets.
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val  bs = baos.toByteArray()
                try {
                    ARouter.getInstance().build("/share/ShareActionActivity")
                            .withByteArray("bitmap", bs)
                            .withInt("position", position)
                            .navigation()
                }catch(e: RuntimeException){
                    // Only a Binder transaction that was too large is handled here; any other
                    // runtime failure is thrown again.
                    if (e.cause !is TransactionTooLargeException) throw e
                    //图片过大时缩小后重试
                    var bitmap1 = Bitmap.createBitmap(decorView.drawingCache)
                    // Retries at a quarter of each side, e.g. 1080x1920 becomes 270x480, which is
                    // a quarter of the first try's pixels; a failure on this second send is not
                    // caught.
                    val bm = Bitmap.createScaledBitmap(bitmap1, ((findViewById(R.id.ll_layout))as RelativeLayout).width / 4,((findViewById(R.id.ll_layout))as RelativeLayout).height / 4, true)
                    Log.i("wechat", "压缩后图片的大小" + bm.byteCount / 1024
                            + "KB宽度为" + bm.width
                            + "高度为" + bm.height)
                    var baos = ByteArrayOutputStream()
                    if (bitmap1 == null) return
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    val bs = baos.toByteArray()
                    ARouter.getInstance().build("/share/ShareActionActivity")
                            .withByteArray("bitmap", bs)
                            .withInt("position", position)
                            .navigation()
                }
            }
        })
        return@lazy share
    }


    private val responseListener = Response.Listener<String>{
        response ->
            if(ActivityUtils.isActivityDestroyed(this)){
                return@Listener
            }
            pd.dismiss()
            try{
                val jsonObject = JSONObject(response)
                DebugLog.log(jsonObject)
                val result = jsonObject.optInt("result")
                // Any result other than 1, or a reply without a resource object, counts as a
                // failure and offers a retry through errorDialog.
                if (result != 1){
                    errorDialog.show()
                    return@Listener
                }
                val resource = jsonObject.optJSONObject("resource")
                if(resource == null) {
                    errorDialog.show()
                    return@Listener
                }
                // Posts an empty event on the update_cheat_count tag for EventBus subscribers; it
                // is sent before any field of resource is read.
                EventBus.getDefault().post("", "update_cheat_count")
                totalBonus = resource.optString("total_bonus")
                if(totalBonus == "")
                    totalBonus="0"
                totalSucProgram = resource.optString("total_suc_program")
                if(totalSucProgram == "")
                    totalSucProgram="0"
                val cheatAccount = resource.optString("cheat_account")
                (findViewById(R.id.tv_count) as TextView).text = cheatAccount
                (findViewById(R.id.tv_nick) as TextView).text = "亲爱的$userNick："
                // total_bonus is divided by 100 before display, so "1234" shows as 12.34;
                // totalSucProgram goes through toInt, so its text must be a whole number.
                val text = "        在第一季你共获胜${totalSucProgram?.toInt()}" + "场比赛，累计淘得" + totalBonus!!.toFloat()/100 +"元现金奖励，感谢你一路来的陪伴，下面为你准备的第二季见面礼~"
                val spanString = SpannableString(text)
                val color = ActivityCompat.getColor((findViewById<View>(R.id.tv_text)).context, R.color.colorPrimary)
                // The first span starts just after the two characters of "获胜" and is as long as
                // totalSucProgram's text, so "15" colours and enlarges two characters.
                val startIndex = text.indexOf("获胜") + 2
                val endIndex = totalSucProgram?.length!! + startIndex
                spanString.setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(AbsoluteSizeSpan(18, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val startIndex2 = text.indexOf("累计淘得") + 4
                // The second span's length is the length of the printed float, so 12.34 covers 5
                // characters after the four-character "累计淘得".
                val endIndex2 = String.format("%s", (totalBonus!!.toFloat()/100)).length + startIndex2
                spanString.setSpan(ForegroundColorSpan(color), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(AbsoluteSizeSpan(18, true), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                (findViewById(R.id.tv_text) as TextView).text = spanString
            } catch (je: JSONException){
                // A reply that is not valid JSON only shows a toast; unlike the other failures it
                // opens no retry dialog, and pd is already dismissed.
                ToastUtils.showToast("网络错误")
            }
    }

    /**
     * Network or server errors take the same retry path as a bad reply, after the same destroyed
     * check.
     */
    private val errorListener = Response.ErrorListener {
        if(ActivityUtils.isActivityDestroyed(this)){
            return@ErrorListener
        }
        pd.dismiss()
        errorDialog.show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a login the layout is never set and no request is made.
        if(!userService.isLogin()){
            ToastUtils.showToast("请先登录")
            finish()
            return
        }
        setContentView(R.layout.activity_rank_next_season)
        val title_left = findViewById(R.id.iv_title_left) as ImageView
        title_left.setOnClickListener(this)
        (findViewById(R.id.iv_share) as ImageView).setOnClickListener(this)
        userIden = userService.getUserIden()
        userNick = userService.getUserName()
        requestShareData()
    }
    /**
     * Shows pd, then queues a POST whose form fields are built in getParams; each retry from
     * errorDialog calls this method again.
     */
    private fun requestShareData() {
        pd.show()
        val reful = object : StringRequest(Request.Method.POST, "http://newapi.example/liveFirstSeasonEndShareApi.do", responseListener, errorListener) {
            override fun getParams(): Map<String, String> {
                // sb only feeds the signature: the endpoint plus the fields in this fixed order,
                // with the private key appended just for hashing, then hashed by CommonTool.md5.
                val sb = StringBuffer("http://newapi.example/liveFirstSeasonEndShareApi.do")
                sb.append("?userIdEn=")
                sb.append(userIden)
                sb.append("&userNick=")
                sb.append(userNick)
                sb.append("&mobileType=android")
                sb.append("&imei=")
                sb.append(CommonTool.getDeviceId())
                sb.append("&accessIp=")
                sb.append(CommonTool.getIpAddress(BaseApplication.getApplication() as Application))
                sb.append("&sourceId=" + versionService.getVersionName())
                sb.append("&seasonSeq=" + "1")
                val md5 = CommonTool.md5("$sb&privateKey=PRIVATE_KEY_PLACEHOLDER")
                sb.append("&sign=").append(md5)

                // The form carries the same values as the signed string, plus sign; seasonSeq is
                // always 1 in both.
                val map = HashMap<String, String>()
                map.put("userIdEn", userIden)
                map.put("userNick", userNick)
                map.put("mobileType", "android")
                map.put("imei", CommonTool.getDeviceId())
                map.put("accessIp", CommonTool.getIpAddress(BaseApplication.getApplication() as Application))
                map.put("sourceId", versionService.getVersionName())
                map.put("seasonSeq", "1")
                map.put("sign", md5)
                DebugLog.log(map)
                return map
            }
        }
        // Tagging the request with the activity lets onDestroy cancel exactly this activity's
        // pending requests.
        reful.setTag(this)
        requestQueue.add(reful)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            findViewById<View>(R.id.iv_share) -> {
                // Sharing waits for a successful reply, since the share text needs both totals.
                if(totalSucProgram ==null || totalBonus == null)
                    return
                (findViewById(R.id.rl_second) as RelativeLayout).visibility = View.GONE
                (findViewById(R.id.rl_share) as LinearLayout).visibility = View.VISIBLE
                // Uses the same highlighting as responseListener, but over the share text, where
                // the bonus follows the marker "淘得金额" instead.
                var text = "你的好友"+userNick + ",第一季获胜" + totalSucProgram + "场，淘得金额" +totalBonus!!.toFloat()/100 +"元现金奖励。召唤你参与第二季，一起淘金~"
                val spanString = SpannableString(text)
                val color = ActivityCompat.getColor((findViewById<View>(R.id.tv_text)).context, R.color.colorPrimary)
                val startIndex = text.indexOf("获胜") + 2
                val endIndex = totalSucProgram?.length!! + startIndex
                spanString.setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(AbsoluteSizeSpan(18, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val startIndex2 = text.indexOf("淘得金额") + 4
                val endIndex2 = String.format("%s", (totalBonus!!.toFloat()/100)).length + startIndex2
                spanString.setSpan(ForegroundColorSpan(color), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(AbsoluteSizeSpan(18, true), startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                (findViewById(R.id.tv_share) as TextView).text = spanString
                (findViewById(R.id.iv_person_number_bg) as ImageView).setImageResource(R.drawable.slogan_share)
                // The popup is anchored to the bottom of fl_parent; closing it restores the icons,
                // the second-season panel and the original slogan image.
                shareWindow!!.showAtLocation(findViewById(R.id.fl_parent) as ScrollView, Gravity.BOTTOM,0,0)
                shareWindow!!.setOnDismissListener{
                    (findViewById(R.id.iv_title_left) as ImageView).visibility = View.VISIBLE
                    (findViewById(R.id.iv_share) as ImageView).visibility = View.VISIBLE
                    (findViewById(R.id.rl_second) as RelativeLayout).visibility = View.VISIBLE
                    (findViewById(R.id.rl_share) as LinearLayout).visibility = View.GONE
                    (findViewById(R.id.iv_person_number_bg) as ImageView).setImageResource(R.drawable.slogan)
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every queued request tagged with this activity, so no callback runs for it once
        // the activity is gone.
        requestQueue.cancelAll(this)
    }
}
