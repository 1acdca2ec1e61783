/*
 * Routes a tapped push notification to an activity. onReceive acts only on the notification-opened
 * action, parses the JSON string carried in the intent extras, and uses its integer "type" to
 * choose where to go. Type 1 opens EntryDetailActivity with the "docTitle" value. Types 2 to 4
 * forward the whole raw JSON string, either to JumpActivity while MainActivity.isActive is true or
 * to MainActivity otherwise.
 */
package com.welnetro.wiki.service

import android.content.Context
import android.content.Intent
import com.welnetro.base.service.IntentListener
import com.welnetro.base.util.Logger
import com.welnetro.wiki.activity.EntryDetailActivity
import com.welnetro.wiki.activity.JumpActivity
import com.welnetro.wiki.activity.MainActivity
import org.json.JSONException
import org.json.JSONObject

class PushNotificationListener : IntentListener {
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        when (intent.action) {
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                val extras = bundle!!.getString("cn.jpush.android.EXTRA")
                // Malformed JSON is logged and turned into null, so the tap is dropped instead of
                // throwing out of the receiver.
                val json: JSONObject? = try {
                    JSONObject(extras)
                } catch (e: JSONException) {
                    Logger.logException(e)
                    null
                }

                if (json != null) {
                    // A missing or non-numeric "type" yields -1, which falls into the empty else
                    // branch and starts nothing.
                    val type = json.optInt("type", -1)
                    val jumpIntent = Intent()
                    when (type) {
                        1 -> {
                            val docTitle = json.optString("docTitle")
                            jumpIntent.setClass(context, EntryDetailActivity::class.java)
                            // NEW_TASK lets startActivity run from a context that need not be an
                            // activity. CLEAR_TOP reuses an existing instance of the target and
                            // finishes the activities above it.
                            jumpIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            // The title travels under the key "entry", not "docTitle", so the
                            // receiving activity must read that key.
                            jumpIntent.putExtra("entry", docTitle)
                            context.startActivity(jumpIntent)
                        }
                        2 -> {
                            jumpIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            jumpIntent.putExtra("extras", extras)
                            // An already running MainActivity gets the JSON through JumpActivity,
                            // while a cold start opens MainActivity directly with it. Types 3 and
                            // 4 repeat the same routing.
                            if (MainActivity.isActive) jumpIntent.setClass(context, JumpActivity::class.java) else jumpIntent.setClass(context, MainActivity::class.java)
                            context.startActivity(jumpIntent)
                        }
                        3 -> {
                            jumpIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            jumpIntent.putExtra("extras", extras)
                            if (MainActivity.isActive) jumpIntent.setClass(context, JumpActivity::class.java) else jumpIntent.setClass(context, MainActivity::class.java)
                            context.startActivity(jumpIntent)
                        }
                        4 -> {
                            jumpIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            jumpIntent.putExtra("extras", extras)
                            if (MainActivity.isActive) jumpIntent.setClass(context, JumpActivity::class.java) else jumpIntent.setClass(context, MainActivity::class.java)
                            context.startActivity(jumpIntent)
                        }
                        else -> {
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
