/*
 * Shows a grid of share targets and returns the tapped position to the caller as "share_index"
 * with RESULT_OK. The intent extras decide how many entries appear, and the first five positions
 * line up with the platform order that ShareActionActivity uses. Tapping the surrounding container
 * closes the panel without setting a result. Both the opening and the closing use custom pop
 * animations.
 */
package com.welnetro.share.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.SimpleAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.base.BaseActivity
import com.welnetro.share.R
import com.umeng.socialize.bean.SHARE_MEDIA

@Route(path = "/share/ShareViewActivity")
class ShareViewActivity : BaseActivity(), AdapterView.OnItemClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.anim_pop_show_anim, 0)
        setContentView(R.layout.activity_share_view)

        // 显示不同的分享面板
        val hasCollect = intent.getBooleanExtra("hasCollect", true)
        val justShare = intent.getBooleanExtra("justShare", false)

        // All eight entries show by default, seven without the final entry when hasCollect is
        // false, and five when justShare is set, which overrides hasCollect.
        var shareEnd = SHARE_NAMES.size
        if (!hasCollect) {
            shareEnd = SHARE_NAMES.size - 1
        }

        if (justShare) {
            shareEnd = 5
        }

        // Each map supplies an icon and a label, and SimpleAdapter binds the "img" and "name" keys
        // to iv_share and tv_share.
        val gvItems = ArrayList<HashMap<String, Any>>()
        for (i in 0 until shareEnd) {
            val item = HashMap<String, Any>()
            item.put("img", SHARE_ICONS[i])
            item.put("name", SHARE_NAMES[i])
            gvItems.add(item)
        }
        val shareAdapter = SimpleAdapter(this, gvItems, R.layout.gv_item_share,
                arrayOf("img", "name"), intArrayOf(R.id.iv_share, R.id.tv_share))

        val gvShare = findViewById<GridView>(R.id.gv_share)
        gvShare.adapter = shareAdapter
        val gridView = findViewById<GridView>(R.id.gv_share)
        gridView.onItemClickListener = this

        // A tap on the container, outside the grid items, dismisses the panel.
        val flContainer = findViewById<FrameLayout>(R.id.fl_container)
        flContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun onItemClick(parent: AdapterView<*>, view: View,
                             position: Int, id: Long) {
        //返回选中的分享项的位置
        val intent = Intent()
        // The list is built from index 0, so position equals the index in SHARE_NAMES and
        // SHARE_ICONS.
        intent.putExtra("share_index", position)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun finish() {
        super.finish()
        // Plays the hide animation on every close, whether from a selection or from the container.
        overridePendingTransition(0, R.anim.anim_pop_hidden_anim)
    }

    companion object {

        private val platforms = arrayOf(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)

        private val platformKeys = arrayOf("weixin_haoyou", "weixin_pengyouquan", "weibo", "qq_haoyou", "qq_kongjian")

        /**
         * Must stay the same length and order as SHARE_ICONS, because one loop index reads both
         * arrays.
         */
        private val SHARE_NAMES = arrayOf("微信好友", "朋友圈", "新浪微博", "QQ好友", "QQ空间", "举报", "复制链接", "收藏")

        private val SHARE_ICONS = intArrayOf(R.drawable.icon_tweixin, R.drawable.icon_circle,
                R.drawable.icon_sina, R.drawable.icon_qq,
                R.drawable.icon_qq_zone, R.drawable.icon_report,
                R.drawable.icon_link, R.drawable.icon_collect)
    }
}
