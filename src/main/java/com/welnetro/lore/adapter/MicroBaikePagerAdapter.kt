/*
 * Supplies a two-page pager, with the newest list at position 0 and the full list at position 1,
 * both scoped to one category name. Page titles and the page count come from the same two-entry
 * titles array. Fragments already held by the FragmentManager are adopted in init, and getItem
 * creates one only when none exists. Every getItem call rewrites the fragment's arguments with the
 * current category.
 */
package com.welnetro.lore.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.welnetro.lore.fragment.MicroBaikeAllFragment
import com.welnetro.lore.fragment.MicroBaikeNewestFragment

/**
 * categoryName is handed to both pages as the "category_name" argument.
 */
class MicroBaikePagerAdapter(fm: FragmentManager, private val categoryName: String) : FragmentPagerAdapter(fm) {
    private val titles = arrayOf("最新", "全部")
    private var newestFragment: MicroBaikeNewestFragment? = null
    private var allFragment: MicroBaikeAllFragment? = null

    /**
     * After the activity is recreated, the FragmentManager may already hold these pages. Reusing
     * them means getItem returns those instances instead of building second copies.
     */
    init {
        fm.fragments?.forEach { f ->
            when (f) {
                is MicroBaikeNewestFragment -> newestFragment = f
                is MicroBaikeAllFragment -> allFragment = f
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? = getTitleAt(position)

    /**
     * Valid positions are 0 and 1. Any other index throws ArrayIndexOutOfBoundsException.
     */
    fun getTitleAt(position: Int): String = titles[position]

    override fun getItem(position: Int): Fragment? {
        // 0 is the newest list, 1 the all list; each gets category_name.
        if (position == 0) {
            if (newestFragment == null) newestFragment = MicroBaikeNewestFragment()
            newestFragment?.arguments = Bundle().apply { putString("category_name", categoryName) }
            return newestFragment
        }
        // Every position other than 0 resolves to the all-list fragment.
        if (allFragment == null) {
            allFragment = MicroBaikeAllFragment()
        }
        val args = Bundle()
        args.putString("category_name", categoryName)
        allFragment?.arguments = args
        return allFragment
    }

    /**
     * This is two, matching the titles array, so getItem is only asked for positions 0 and 1.
     */
    override fun getCount(): Int {
        return titles.size
    }
}
