/*
 * Handles an opened push notification by reading the JSON extra from the intent. When its type is
 * 7 and it carries a non-empty card id, it routes to the lore detail page with that id passed as
 * lore_id. Any other action or type is ignored.
 */
package com.welnetro.lore.notification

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
        var extras = intent.extras
        when(intent.action){
            "cn.jpush.android.intent.NOTIFICATION_OPENED"->{
                var data = extras?.getString("cn.jpush.android.EXTRA")
                // A missing or empty extra leaves nothing to route.
                if(TextUtils.isEmpty(data)){
                    return
                }
                var jsonData:JSONObject?=null
                try {
                     jsonData = JSONObject(data)
                }catch (e:JSONException){
                    Logger.logException(e)
                }
                // optInt gives 0 for a missing key and optString gives an empty string, so a
                // payload without cardid stops at the next check.
                val type =jsonData?.optInt("type")
                val cardId = jsonData?.optString("cardid")
                if(TextUtils.isEmpty(cardId)){
                    return
                }
                // type 7 opens the lore detail page for the given card id
                when(type){
                    7->{
                        ARouter.getInstance().build("/Lore/LoreDetailActivity").withString("lore_id", cardId).navigation()
                    }
                }
            }
        }

    }
}
