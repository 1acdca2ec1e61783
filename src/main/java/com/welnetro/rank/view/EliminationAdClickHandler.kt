/*
 * Function object that builds the elimination dialog and supplies its ad-click action. The action
 * records a tracking event, then reads the ad info from RankHelper and opens either the
 * next-season activity or a browser chooser. Nothing is opened when the ad info is null or
 * jumpType is neither 1 nor 2.
 */
package com.welnetro.rank.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.welnetro.base.service.EventTracker
import com.welnetro.rank.activity.RankNextSeasonActivity
import com.welnetro.rank.core.RankHelper

internal class EliminationAdClickHandler(private val context: Context) : () -> RankOutDialog {
    override fun invoke(): RankOutDialog {
        return onAdClick()
    }

    /** 创建淘汰对话窗，并处理其广告栏的点击 */
    private fun onAdClick(): RankOutDialog {
        return RankOutDialog.create(context) {
            EventTracker.trackEvent("event_answer_liveroom_elimination_ad") {
                // A missing own info or program id sends an empty live_id rather than leaving the
                // field out.
                it["live_id"] = RankView.ownInfo?.program_id?.toString() ?: ""
            }
            val adInfo = RankHelper.getAdInfo()
            adInfo?.let {
                // optInt gives 0 when jumpType is absent or not numeric, which matches neither
                // branch below.
                val jumpType = it.optInt("jumpType")
                if (jumpType == 1) {
                    val intent = Intent(context, RankNextSeasonActivity::class.java)
                    context.startActivity(intent)
                } else if (jumpType == 2) {
                    val jumpUrl = it.optString("jumpUrl")
                    val uri = Uri.parse(jumpUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    val resolveInfos = context.packageManager.queryIntentActivities(intent, 0)
                    // The chooser is started only when at least one activity resolves the view
                    // intent for this URL.
                    if (resolveInfos.size > 0) {
                        context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
                    }
                }
            }
        }
    }
}
