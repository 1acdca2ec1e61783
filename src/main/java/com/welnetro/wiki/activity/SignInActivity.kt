/*
 * Shows a sign-in task screen: a RecyclerView driven by TaskListAdapter whose header view holds a
 * non-clickable GridView drawn as a calendar of the current month. onCreate works out the month's
 * length and the weekday of the 1st, derives how many week rows are needed, sizes the grid at 35dp
 * per row, and gives it an adapter that fills rows times seven cells. Cells before the 1st and
 * after the last day stay blank.
 */
package com.welnetro.wiki.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.UiUtils
import com.welnetro.baike3g.R
import com.welnetro.wiki.adapter.TaskListAdapter
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class SignInActivity : BaseActivity() {

    /**
     * Inflated once on first access, so the GridView lookup and the RecyclerView header both use
     * the same header instance.
     */
    private val headView by lazy { View.inflate(this, R.layout.layout_sign_in_header, null) }
    private val gridView by lazy { headView.findViewById<View>(R.id.grid_view) as GridView }
    private val adapter by lazy { TaskListAdapter().apply { addHeaderView(headView) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        updateTitle("签到任务", true)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SignInActivity)
            adapter = this@SignInActivity.adapter
        }

        // 计算本月有多少天
        val calendar = Calendar.getInstance()
        val monthDays = when (calendar.get(MONTH) + 1) {
            1, 3, 5, 7, 8, 10, 12 -> 31
            // Gregorian rule: divisible by 4 and not by 100, or divisible by 400. A year divisible
            // by 100 but not by 400 gets 28 days.
            2 -> if (!(calendar.get(YEAR) % 4 != 0 || calendar.get(YEAR) % 100 == 0) || calendar.get(YEAR) % 400 == 0) 29 else 28
            else -> 30
        }


        // 计算1号是星期几
        calendar.set(DAY_OF_MONTH, 1)
        // Calendar counts Sunday as 1 through Saturday as 7, so the next line shifts this to
        // Monday=1 and Sunday=7.
        var month1Week = calendar.get(DAY_OF_WEEK)
        // 转换为周一为1、周日为7
        month1Week = if (month1Week == 1) 7 else month1Week - 1

        // 根据1号是星期几,计算一共需要几行日历
        var rows = 0
        // 如果月有28天，从周一开始,一共需要4行，否则需要5行
        // 如果月有29天，一共需要5行
        // 如果月有30天，从周日开始,一共需要6行，否则需要5行
        // 如果月有31天，从周六或周日开始,一共需要6行，否则需要5行
        when (monthDays) {
            28 -> rows = if (month1Week == 1) 4 else 5
            29 -> rows = 5
            30 -> rows = if (month1Week == 7) 6 else 5
            // Example: 31 days starting Saturday fills 2 cells in row one, and the remaining 29
            // days need 5 more rows, so 6 in total.
            31 -> rows = if (month1Week == 6 || month1Week == 7) 6 else 5
        }
        // 用gridView来解决:
        // 1.设置不可点击
        gridView.isEnabled = false
        // 2.设置高度
        gridView.layoutParams = LinearLayout.LayoutParams(
            -1,
            ((UiUtils.dpToPx(35f) * rows).toInt())
        )
        // 3.设置adapter
        gridView.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                // rows is always set, because monthDays is always 28 to 31.
                return rows * 7
            }

            override fun getItem(position: Int): Any? {
                return null
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // 判断convertView是否需要进行缓存
                val view =
                    convertView
                        ?: LayoutInflater.from(this@SignInActivity)
                            .inflate(R.layout.layout_sign_in_header_grid_view_item, parent, false)
                // A recycled view reuses the holder kept in its tag. A new view gets a new holder
                // stored in its tag.
                val holder = convertView?.tag as? ViewHolder
                    ?: ViewHolder().apply {
                        tv = view.findViewById(R.id.tv)
                        iv = view.findViewById(R.id.iv)
                        view.tag = this
                    }

                // 1号位于第 month1Week - 1 个格子
                val day = position - month1Week + 2
                // With the 1st on Wednesday (3), positions 0 and 1 are blank and position 2 gives
                // day 1.
                if (position + 1 < month1Week || day > monthDays) {
                    // Clearing the text stops a recycled cell from showing a stale day number.
                    holder.tv.text = null
                } else {
                    holder.tv.text = "$day"
                }

                return view
            }

            inner class ViewHolder {
                lateinit var tv: TextView
                lateinit var iv: ImageView
            }
        }
    }
}
