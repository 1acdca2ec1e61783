/*
 * Builds the broadcast receiver that moves RankCoverActivity on to RankOnlineActivity once the
 * activity's nextStartTime has passed. It reads and writes the activity's liveInfo, cheatCode,
 * drawable and receiverRegistered members directly. When it fires, it starts the online screen for
 * result with request code 2. It also swaps the second slogan image for the enter button and
 * starts the drawable animation.
 */
package com.welnetro.rank.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.welnetro.base.R
import com.welnetro.rank.bean.RankLiveInfo

internal class RankCoverReceiverFactory(private val activity: RankCoverActivity) {
    fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts that arrive before nextStartTime do nothing, and the receiver stays
                // registered for a later one.
                if (System.currentTimeMillis() > activity.nextStartTime) {
                    val intent = Intent(activity, RankOnlineActivity::class.java)
                    val liveInfo: RankLiveInfo? = activity.liveInfo
                    // If PROGRAM_ID is null or not an integer, for example "abc", both extras are
                    // left off, but the screen is still launched.
                    liveInfo?.PROGRAM_ID?.toIntOrNull()?.let {
                        intent.putExtra("programId", it)
                        intent.putExtra("cheatCode", activity.cheatCode)
                    }
                    activity.startActivityForResult(intent, 2)
                    activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left)
                    activity.findViewById<ImageView>(com.welnetro.rank.R.id.iv_second_slogan).visibility = View.INVISIBLE
                    activity.findViewById<Button>(com.welnetro.rank.R.id.btn_enter).visibility = View.VISIBLE
                    activity.drawable.start()
                    // The flag stops a second unregister call, which Android rejects with
                    // IllegalArgumentException when the receiver is no longer registered.
                    if (activity.receiverRegistered) {
                        activity.receiverRegistered = false
                        activity.unregisterReceiver(this)
                    }
                }
            }
        }
    }
}
