/*
 * Implements the ShareService route by building SharePopupWindow instances for the caller. All
 * three overloads end in a SharePopupWindow constructor. The shortest one fixes position at 7 and
 * goes through the three-argument form, which passes no withShareCard value. init does nothing.
 */
package com.welnetro.share.service

import android.app.Activity
import android.content.Context
import android.widget.PopupWindow
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.service.ShareService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.share.popup.SharePopupWindow

@Route(path = "/share/ShareService")
class ShareServiceImpl : ShareService {

    override fun createShareWindow(activity: Activity, position: Int,
                                   listener: ShareCallback, withShareCard: Boolean): PopupWindow {
        // withShareCard is handed to SharePopupWindow unchanged.
        return SharePopupWindow(activity, position, listener, withShareCard)
    }

    override fun createShareWindow(activity: Activity, listener: ShareCallback): PopupWindow {
        // Delegates with position fixed at 7 through the overload that takes no withShareCard.
        return createShareWindow(activity, 7, listener)
    }

    override fun createShareWindow(activity: Activity, position: Int, listener: ShareCallback): PopupWindow {
        // Uses the SharePopupWindow constructor that takes no withShareCard argument.
        return SharePopupWindow(activity, position, listener)
    }

    override fun init(context: Context?) {
    }

}
