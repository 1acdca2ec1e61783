package com.welnetro.share.popup

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import android.widget.TextView
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.share.R

/**
 * Share panel shown at the bottom of the screen. It lists the entries 0..position of SHARE_NAMES
 * (0..4 are the share platforms, 5 report, 6 copy link, 7 collect); withCard (a lore link's panel) puts
 * the share card first. A tap reports the item's index to the listener and closes the panel.
 */
class SharePopupWindow @JvmOverloads constructor(private val activity: Activity, position: Int,
                                                 private val listener: ShareCallback?, withCard: Boolean = false)
    : PopupWindow(activity), AdapterView.OnItemClickListener {

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_share_popup_window, null, false)
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable())
        // Undoes the dimming of showAtLocation, however the panel is closed.
        setOnDismissListener {
            val params = activity.window.attributes
            params.alpha = 1.0f
            activity.window.attributes = params
        }

        val shareEnd = Math.min(position + 1, SHARE_NAMES.size)
        val items = ArrayList<HashMap<String, Any>>()
        if (withCard) items.add(hashMapOf("img" to R.drawable.icon_share_card, "name" to "知识卡片"))
        for (i in 0 until shareEnd) {
            val item = HashMap<String, Any>()
            item["img"] = SHARE_ICONS[i]
            item["name"] = SHARE_NAMES[i]
            items.add(item)
        }
        val gvShare = contentView.findViewById<GridView>(R.id.gv_share)
        gvShare.adapter = SimpleAdapter(activity, items, R.layout.gv_item_share,
                arrayOf("img", "name"), intArrayOf(R.id.iv_share, R.id.tv_share))
        gvShare.onItemClickListener = this
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Dims the host activity while the panel is shown.
     */
    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        val params = activity.window.attributes
        params.alpha = 0.5f
        activity.window.attributes = params
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        listener?.onPlatformSelected(position)
        dismiss()
    }

    companion object {
        private val SHARE_NAMES = arrayOf("微信好友", "朋友圈", "新浪微博", "QQ好友", "QQ空间", "举报", "复制链接", "收藏")

        private val SHARE_ICONS = intArrayOf(R.drawable.icon_tweixin, R.drawable.icon_circle,
                R.drawable.icon_sina, R.drawable.icon_qq,
                R.drawable.icon_qq_zone, R.drawable.icon_report,
                R.drawable.icon_link, R.drawable.icon_collect)
    }
}
