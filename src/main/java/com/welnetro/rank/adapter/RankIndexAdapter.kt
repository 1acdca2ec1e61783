/*
 * Backs a RecyclerView with a list of strings, one text row per string. The adapter keeps its own
 * copy of the data, so later changes to the list passed in do not show until setData is called
 * again.
 */
package com.welnetro.rank.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnetro.rank.R

/**
 * 答题首页的横向列表, 每项显示一个文字.
 */
class RankIndexAdapter : RecyclerView.Adapter<RankIndexAdapter.ViewHolder>() {

    private val items = mutableListOf<String>()

    fun setData(data: List<String>) {
        // Replaces the whole list and redraws every row, since notifyDataSetChanged gives no finer
        // detail.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_item_rank_index, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = items[position]
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }
}
