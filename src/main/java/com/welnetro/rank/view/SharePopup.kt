/*
 * Shows a full-width share popup that dims the host activity while open. It offers five share
 * targets and a clickable phrase that copies the displayed code to the clipboard. showAtLocation
 * lowers the activity window alpha to 0.5, and the dismiss listener puts it back to 1.0, so every
 * way of closing undoes the dimming. Each share tap logs the same tracking event with a channel
 * value, passes a platform index to the optional callback, and then closes the popup.
 * showCheatCode should be called before the copy phrase is used, since copying reads the text it
 * put on screen.
 */
package com.welnetro.rank.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.base.util.ToastUtils
import com.welnetro.rank.R

class SharePopup(val activity: Activity,width:Int, private val callback: ShareCallback?):PopupWindow(activity), View.OnClickListener {

    private var cheatCode:String? = null

    private val mClipboard:ClipboardManager by lazy { activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }


    init {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_rank_share_window, null, false)
        // Outside touches, focus and a non-null background together let taps outside the popup, or
        // the back key, close it.
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())
        // This runs on every close route, whether from the close icon, a share tap or a touch
        // outside.
        setOnDismissListener {
            val window = activity.window
            val params = window.attributes
            params.alpha = 1.0f
            activity.window.attributes = params
        }

        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        val info = "邀请好友注册并填写邀请码 点击复制 ，各得一张复活卡"
        val span = object :ClickableSpan(){
            override fun updateDrawState(ds: TextPaint) {
                // Only the colour is set and super is not called, so the phrase is not underlined.
                ds.color = Color.parseColor("#734DF2")
            }

            override fun onClick(widget: View) {
                EventTracker.trackEvent("event_answer_index_invitingshare_popup"){
                    it.put("channel", "copy")
                }

                // Copies the text currently shown in tv_cheat_code, which is the text argument of
                // showCheatCode, not the stored code.
                val data = ClipData.newPlainText("text",contentView.findViewById<TextView>(R.id.tv_cheat_code).text)
                mClipboard.primaryClip = data
                ToastUtils.showToast("已复制到剪切板")
            }

        }
        val spanInfo = SpannableStringBuilder(info)
        // The span starts after the 13-character prefix, including its trailing space, and ends at
        // character 17, so only the four characters after that space are clickable.
        spanInfo.setSpan(span, "邀请好友注册并填写邀请码 ".length, "邀请好友注册并填写邀请码 点击复制".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvCopyInfo = contentView.findViewById<TextView>(R.id.tv_copy_info)
        // Without LinkMovementMethod the span's onClick would never receive the touch. The
        // transparent highlight below hides the press background.
        tvCopyInfo.movementMethod = LinkMovementMethod.getInstance()
        tvCopyInfo.text = spanInfo
        tvCopyInfo.highlightColor = Color.TRANSPARENT

        contentView.findViewById<TextView>(R.id.tv_wx).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_wx_circle).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_weibo).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_qq).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_qzone).setOnClickListener(this)

    }

    /**
     * The code is kept in a field, while only the text is displayed and later copied. The two can
     * differ.
     */
    fun showCheatCode(code:String?,text:String?){
        this.cheatCode = code
        contentView.findViewById<TextView>(R.id.tv_cheat_code).text = text
    }

    /**
     * Dims first so the window is already darkened when the popup appears.
     */
    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        val window = activity.window
        val params = window.attributes
        params.alpha = 0.5f
        activity.window.attributes = params
        super.showAtLocation(parent, gravity, x, y)
    }

    // Platform index passed to the callback: 0 WeChat friend, 1 WeChat moments, 2 Weibo, 3 QQ, 4 QZone
    override fun onClick(v: View?) {
       // A null view or an unknown id matches no branch but still reaches the dismiss below.
       when(v?.id ){
           R.id.iv_close->{
               dismiss()
           }
           R.id.tv_wx->{
               EventTracker.trackEvent("event_answer_index_invitingshare_popup"){
                 it.put("channel", "wechatfriend")
               }
               notifyCallback(0)

           }
           R.id.tv_wx_circle->{
               EventTracker.trackEvent("event_answer_index_invitingshare_popup"){
                   it.put("channel", "wechatcircle")
               }
               notifyCallback(1)

           }
           R.id.tv_weibo->{
               EventTracker.trackEvent("event_answer_index_invitingshare_popup"){
                   it.put("channel", "sina")
               }
               notifyCallback(2)

           }
           R.id.tv_qq->{
               EventTracker.trackEvent("event_answer_index_invitingshare_popup"){
                   it.put("channel", "qqfriend")
               }
               notifyCallback(3)

           }
           R.id.tv_qzone->{
               EventTracker.trackEvent("event_answer_index_invitingshare_popup"){
                   it.put("channel", "qqzone")
               }
               notifyCallback(4)

           }
       }
        // Runs after every branch, so the callback fires while the popup is still showing and the
        // popup closes right after.
        dismiss()
    }

    private fun notifyCallback(platform:Int){
        // With a null callback, a share tap is only tracked and the popup closes.
        callback?.onPlatformSelected(platform)
    }

}
