/*
 * Shows the micro baike pages for one category: the category name from the intent sets the titles
 * and is passed to a tabbed ViewPager. A collapsing app bar turns the top title bar white and
 * shows its title only when fully collapsed.
 */
package com.welnetro.lore.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.UiUtils
import com.welnetro.lore.R
import com.welnetro.lore.adapter.MicroBaikePagerAdapter
import kotlinx.android.synthetic.main.activity_micro_baike.*

@Route(path = "/Lore/MicroBaikeActivity")
class MicroBaikeActivity : BaseActivity() {

    // Read from the intent on first use; null if the extra is missing.
    private val categoryName
            by lazy { intent.getStringExtra("category_name") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_micro_baike)

        updateTitle(categoryName, true)

        // 状态栏使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above the light status bar flag gives dark icons; below M the status bar
            // placeholder gets a translucent dark background. With no window, the rest of the
            // setup is skipped.
            val decorView = window?.decorView ?: return
            val vis = decorView.systemUiVisibility
            decorView.systemUiVisibility = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            fl_status_bar.setBackgroundColor(Color.parseColor("#7F000000"))
        }
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // 监听verticalOffset变化，当AppBarLayout完全折叠起来的时候，隐藏的View会显示为AppBarLayout的高度
                // 所以此时toolbar和AppBarLayout的高度相等
                if (ll_title.height == ll_micro_baike.height + verticalOffset) {
                    ll_title.setBackgroundColor(Color.WHITE)
                    tv_title.visibility = View.VISIBLE
                } else {
                    ll_title.setBackgroundColor(Color.TRANSPARENT)
                    tv_title.visibility = View.INVISIBLE
                }
            }
        })

        // 修改微百科标题
        tv_micro_baike_title.text = "微百科·" + categoryName
        // 最小高度为状态栏高度加标题栏高度
        ll_micro_baike.minimumHeight =
                UiUtils.getStatusBarHeight(resources) +
                        resources.getDimensionPixelSize(R.dimen.top_title_height)

        // 设置ViewPager
        view_pager.adapter = MicroBaikePagerAdapter(supportFragmentManager, categoryName)
        // 把TabLayout和ViewPager关联
        tab_layout.setupWithViewPager(view_pager)
    }

}
