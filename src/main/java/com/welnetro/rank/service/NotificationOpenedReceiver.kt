/*
 * Reacts to a push notification being opened by reading the JSON extra string from the intent
 * bundle. When the extra's "type" field is 5, it starts RankCoverActivity, unless
 * RankOnlineActivity reports itself resumed. If the extra is not valid JSON, the error is logged
 * and the intent is ignored. Other actions and other types do nothing.
 */
package com.welnetro.rank.service

import android.content.Context
import android.content.Intent
import com.welnetro.base.service.IntentListener
import com.welnetro.base.util.Logger
import com.welnetro.rank.activity.RankCoverActivity
import com.welnetro.rank.activity.RankOnlineActivity
import org.json.JSONException
import org.json.JSONObject

class NotificationOpenedReceiver : IntentListener {

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        when (intent.action) {
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                val extra = bundle.getString("cn.jpush.android.EXTRA")
                var extraJson: JSONObject? = null
                try {
                    extraJson = JSONObject(extra)
                } catch (e: JSONException) {
                    Logger.logException(e)
                }
                // A parse failure leaves extraJson null, so the method returns here without
                // starting anything.
                extraJson?: return

                // A missing or non-numeric "type" yields -1, which matches no branch below.
                val type = extraJson.optInt("type", -1)
                val openIntent = Intent()
                when(type) {
                    5 -> {
                        if (RankOnlineActivity.isActivityResumed()) {
                            return
                        }
                        // NEW_TASK is needed because the receiving context need not be an
                        // Activity. CLEAR_TOP brings an existing RankCoverActivity forward and
                        // finishes the activities above it.
                        openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        openIntent.setClass(context, RankCoverActivity::class.java)
                        context.startActivity(openIntent)
                    }
                }
            }
        }
    }
}
