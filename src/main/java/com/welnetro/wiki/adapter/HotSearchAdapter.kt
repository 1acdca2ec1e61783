/*
 * Shows hot search keywords as plain text rows. Tapping one records it in the search history
 * through the supplied DAO and then opens the entry detail screen for that keyword.
 */
package com.welnetro.wiki.adapter

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.activity.EntryDetailActivity
import com.welnetro.wiki.db.bean.HistorySearch
import com.welnetro.wiki.db.dao.HistorySearchDao

class HotSearchAdapter(
        val activity: Activity,
        val historyDao: HistorySearchDao
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.recycler_view_item_searth_detail_hotspot) {

    /**
     * The row's root view is itself the TextView. Null keywords get no click handler, so they
     * cannot start a search.
     */
    override fun convert(helper: BaseViewHolder, keyword: String?) {
        val tv = helper.itemView as TextView
        tv.text = keyword

        if (keyword == null) {
            helper.itemView.setOnClickListener(null)
        } else {
            helper.itemView.setOnClickListener {
                // If rows for this keyword already exist, only the first has its timestamp
                // refreshed, so no duplicate is added. Otherwise a new record with the current
                // time is inserted.
                val list = historyDao.query(keyword)
                if (list.isNotEmpty()) {
                    val old = list[0]
                    old.time = System.currentTimeMillis()
                    historyDao.update(old)
                } else {
                    val new = HistorySearch()
                    new.time = System.currentTimeMillis()
                    new.doc = keyword
                    historyDao.insert(new)
                }

                // The keyword is passed under "entry", and the slide-in-from-right transition is
                // applied right after the activity is started.
                val intent = Intent(activity, EntryDetailActivity::class.java)
                intent.putExtra("entry", keyword)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left)
            }
        }
    }
}
