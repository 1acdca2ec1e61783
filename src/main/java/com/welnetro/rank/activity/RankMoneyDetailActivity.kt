/*
 * Shows the money detail pages in a ViewPager with tabs bound to it. It opens on the page index
 * given by the current_item extra, or on the first page when that extra is absent.
 */
package com.welnetro.rank.activity

import android.os.Bundle
import com.welnetro.base.base.BaseActivity
import com.welnetro.rank.R
import com.welnetro.rank.adapter.RankMoneyDetailPagerAdapter
import kotlinx.android.synthetic.main.activity_rank_money_detail.*

class RankMoneyDetailActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_rank_money_detail)
		iv_title_left.setOnClickListener(this)
		view_pager.adapter = RankMoneyDetailPagerAdapter(supportFragmentManager)
		tab_layout.setupWithViewPager(view_pager)
		view_pager.currentItem = intent.getIntExtra("current_item", 0)
	}
}
