/*
 * Broadcast receiver for JPush intents. It logs every received extra and branches on the intent
 * action: registration ids, custom messages and delivered notifications are only logged. An opened
 * notification has its extra JSON parsed, and when the JSON's type is 1 the receiver starts
 * EntryDetailActivity for the docTitle it carries.
 */
package com.welnetro.wiki.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
    private final String tag = "MyJPushReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtil.log(tag, "[MyJPushReceiver] onReceive - " + intent.getAction() + ", extras: "
                + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.log(tag, "[MyJPushReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.log(tag, "[MyJPushReceiver] 接收到推送下来的自定义消息: "
                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.log(tag, "[MyJPushReceiver] 接收到推送下来的通知");
            // The notification id is stored as an int, so it is read with getInt rather than
            // getString.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtil.log(tag, "[MyJPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.log(tag, "[MyJPushReceiver] 用户点击打开了通知");
            //open custom activity
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtil.debug(tag, "extras:" + extra);
            // If the extra is not valid JSON, the error is logged and jsonObject stays null, so
            // nothing is opened.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(extra);
            } catch (JSONException e) {
                LogUtil.error(e) ;
            }
            if (jsonObject != null) {
                // A missing type gives 0 and a missing docTitle gives "". For example,
                // {"type":1,"docTitle":"Tea"} opens the detail screen with entry "Tea", while
                // {"type":2} does nothing.
                int type = jsonObject.optInt("type", 0);
                String entry = jsonObject.optString("docTitle");
                // 1 表示 打开词条详情
                if (type == 1) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, EntryDetailActivity.class);
                    // NEW_TASK is required because the receiver's context is not an activity.
                    // CLEAR_TOP reuses an existing detail screen in the task and finishes the
                    // screens above it.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("entry", entry);
                    context.startActivity(intent1);
                }
            }
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }



}
