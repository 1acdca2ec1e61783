/*
 * Shows past searches as rows. Tapping one refreshes its time in the history table, or inserts it
 * if no matching record is found, and then opens the entry detail screen for that term.
 */
package com.welnetro.wiki.adapter

import android.app.Activity
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.activity.EntryDetailActivity
import com.welnetro.wiki.db.bean.HistorySearch
import com.welnetro.wiki.db.dao.HistorySearchDao

class SearchHistoryAdapter(
        val activity: Activity,
        val historyDao: HistorySearchDao
) : BaseQuickAdapter<HistorySearch, BaseViewHolder>(R.layout.recycler_view_item_searth_detail_history) {

    override fun convert(helper: BaseViewHolder, history: HistorySearch?) {
        helper.setText(R.id.bt, history?.doc)
        // The click listener is attached only when doc was non-null at bind time, and the !! below
        // relies on that.
        if (history?.doc == null) {
            helper.itemView.setOnClickListener(null)
        } else {
            helper.itemView.setOnClickListener {
                // The lookup is by term, so the first matching record gets the new time instead of
                // a duplicate being inserted.
                val list = historyDao.query(history!!.doc!!)
                if (list.isNotEmpty()) {
                    val old = list[0]
                    old.time = System.currentTimeMillis()
                    historyDao.update(old)
                } else {
                    val new = HistorySearch()
                    new.time = System.currentTimeMillis()
                    new.doc = history.doc
                    historyDao.insert(new)
                }

                // The term is passed under "entry", followed by the slide-in-from-right
                // transition.
                val intent = Intent(activity, EntryDetailActivity::class.java)
                intent.putExtra("entry", history.doc)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left)
            }
        }
    }
}
