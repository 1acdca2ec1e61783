/*
 * Shows a pager of coin and gift pages under a tab strip, opening on the page index passed in the
 * launching intent. If the device year is before 2000, it closes at once with a toast instead.
 */
package com.welnetro.wiki.activity

import android.os.Bundle

import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.ToastUtils
import com.welnetro.wiki.adapter.CoinGiftPagerAdapter

import kotlinx.android.synthetic.main.activity_baike_coin.*

import java.util.Calendar

class BaikeCoinActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A year before 2000 means the device clock is wrong
        if (Calendar.getInstance().get(Calendar.YEAR) < 2000) {
            ToastUtils.showToast("当前日期错误")
            finish()
            // Returning here skips setContentView, so the finishing activity never touches the
            // synthetic views below.
            return
        }
        setContentView(R.layout.activity_baike_coin)
        iv_title_left.setOnClickListener(this)
        view_pager.adapter = CoinGiftPagerAdapter(supportFragmentManager)
        // TabLayout builds its tabs from the adapter's page titles and stays in sync with swipes.
        tab_layout.setupWithViewPager(view_pager)
        // An intent without the extra opens the first page.
        view_pager.currentItem = intent.getIntExtra("current_item",0)
    }
}
