/*
 * Screen reached through the router path /rank/RankConfigActivity; it only inflates
 * activity_rank_config and adds no logic of its own.
 */
package com.welnetro.rank.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.rank.R

@Route(path = "/rank/RankConfigActivity")
class RankConfigActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_rank_config)
	}
}
