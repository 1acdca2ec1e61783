/*
 * ARouter provider that builds a share PopupWindow for an activity and reports the chosen platform
 * through ShareCallback. The overloads add an optional channel and an optional share-card flag.
 */
package com.welnetro.base.service

import android.app.Activity
import android.widget.PopupWindow

import com.alibaba.android.arouter.facade.template.IProvider
import com.welnetro.base.service.share.ShareCallback

interface ShareService : IProvider {
    fun createShareWindow(activity: Activity, channel: Int, callback: ShareCallback): PopupWindow
    fun createShareWindow(activity: Activity, channel: Int, callback: ShareCallback, withShareCard: Boolean): PopupWindow
    fun createShareWindow(activity: Activity, callback: ShareCallback): PopupWindow
}
