/*
 * Reacts to an opened push notification by parsing the JSON extra, reading type and audioid, and
 * routing to the play screen through ARouter only when both are usable; other actions or payloads
 * are ignored.
 */
package com.welnetro.fm.notification

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.service.IntentListener
import com.welnetro.base.util.Logger
import org.json.JSONException
import org.json.JSONObject

class NotificationOpenHandler : IntentListener {
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        if (intent.action == "cn.jpush.android.intent.NOTIFICATION_OPENED") {
            //打开自定义的Activity
            val extra = bundle.getString("cn.jpush.android.EXTRA")
            if (TextUtils.isEmpty(extra)) {
                return
            }
            var jsonObject: JSONObject? = null
            try {
                jsonObject = JSONObject(extra)
            } catch (e: JSONException) {
                Logger.logException(e)
            }

            // type is null only if parsing failed; a missing key gives 0 from optInt.
            val type: Int? = if (jsonObject != null) jsonObject.optInt("type") else null
            val audioId: String? = if (jsonObject != null) jsonObject.optString("audioid") else null

            // Catches both a failed parse (null) and a missing key, since optString returns an
            // empty string.
            if (TextUtils.isEmpty(audioId)) {
                return
            }

            // For example, {"type":6,"audioid":"a1"} opens the route with audio_id a1, while type
            // 3 with the same id does nothing.
            if (type != null && type == 6) {
                //跳转到播放页面
                ARouter.getInstance().build("/FM/FMPlayActivity").withString("audio_id", audioId).navigation()
            }
        }
    }
}
