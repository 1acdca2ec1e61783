/*
 * Broadcast receiver for JPush intents. Each intent that carries extras is first passed to every
 * registered ServiceManager service that implements IntentListener. It is then logged with all its
 * extras. Finally it is matched on its action to log the registration id, custom message,
 * notification id or opened-notification payload. Intents without extras are ignored entirely,
 * including the listener fan-out.
 */
package com.welnetro.base.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.welnetro.base.ServiceManager
import com.welnetro.base.service.IntentListener
import com.welnetro.base.util.Logger

class MyJPushReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "MyJPushReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras //接收到消息的内容和数据
        if (extras != null) {
            // The filter keeps only IntentListener instances, so other services are skipped;
            // listeners run in registration order, synchronously within onReceive.
            ServiceManager.getInstance().getServices().filter { (it as? IntentListener) != null }.forEach { (it as? IntentListener)?.onReceive(context, intent) }
            Logger.logDebug(TAG, "[" + TAG + "] onReceive - " + intent!!.action + ", extras: " + describeExtras(extras))
            // Any action not listed below gets no further handling.
            when (intent.action) {
                "cn.jpush.android.intent.REGISTRATION" -> {
                    val regId = extras.getString("cn.jpush.android.REGISTRATION_ID")
                    Logger.logDebug(TAG, "[" + TAG + "] 接收Registration Id : " + regId)
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" // 自定义消息文件  不做处理
                -> Logger.logDebug(TAG, "[" + TAG + "] 接收到推送下来的自定义消息: " + extras.getString("cn.jpush.android.MESSAGE"))
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" // 通知文件  不做处理
                -> {
                    Logger.logDebug(TAG, "[" + TAG + "] 接收到推送下来的通知")
                    val notifactionId = extras.getInt("cn.jpush.android.NOTIFICATION_ID")
                    Logger.logDebug(TAG, "[" + TAG + "] 接收到推送下来的通知的ID: " + notifactionId)
                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" // 用户点击打开了通知
                -> {
                    Logger.logDebug(TAG, "[" + TAG + "] 用户点击打开了通知")
                    Logger.logInfo(TAG, "extras:" + extras.getString("cn.jpush.android.EXTRA"))
                }
            }
        }
    }


    // 打印所有的 intent extra 数据
    private fun describeExtras(bundle: Bundle): String {
        val sb = StringBuilder()
        // Notification id and connection change are read with typed int and boolean getters; every
        // other key is read as a string, which gives null for values that are not strings.
        for (key in bundle.keySet()) {
            when (key) {
                "cn.jpush.android.NOTIFICATION_ID" -> sb.append("\nkey:$key, value:${bundle.getInt(key)}")
                "cn.jpush.android.CONNECTION_CHANGE" -> sb.append("\nkey:$key, value:${bundle.getBoolean(key)}")
                else -> sb.append("\nkey:$key, value:${bundle.getString(key)}")
            }
        }
        return sb.toString()
    }
}
