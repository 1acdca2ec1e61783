/*
 * Supplies the two pages of a money-detail pager, income and withdrawal records, each a
 * RankMoneyDetailFragment told which list to show by a "type" argument of 1 or 2. The constructor
 * scans the FragmentManager's current fragments so that restored fragments are reused rather than
 * created again. getItem then creates a fragment only when none was cached and stores it in the
 * matching field. Titles and the count are fixed at two positions.
 */
package com.welnetro.rank.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.welnetro.rank.fragment.RankMoneyDetailFragment

class RankMoneyDetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val titles = arrayOf("收入明细","提现记录")
    /**
     * Each page has one cached fragment, filled either by the init scan or by the first getItem
     * call for that position.
     */
    private var incomeFragment: RankMoneyDetailFragment? = null
    private var withdrawFragment: RankMoneyDetailFragment? = null


    // Reuse the fragments the FragmentManager already holds, matched by their "type" argument
    init {
        val fragments = fm.fragments
        if(fragments!=null){
            fragments.forEach {
                if(it is RankMoneyDetailFragment){
                    // Fragments with no arguments or a type other than 1 or 2 are skipped; if two
                    // share a type, the later one in the list wins.
                    when(it.arguments?.getInt("type",-1)){
                        1 -> incomeFragment = it
                        2 -> withdrawFragment = it
                    }
                }
            }
        }
    }

    override fun getPageTitle(position: Int):CharSequence?{
        return getTitle(position)
    }

    /**
     * Positions outside 0..1 throw ArrayIndexOutOfBoundsException.
     */
    fun getTitle(position: Int):String{
        return titles[position]
    }

    /**
     * Any position other than 0 or 1 returns null, though getCount limits the pager to those two.
     */
    override fun getItem(position: Int):Fragment?{
        return when(position){
            0 -> {
                if(incomeFragment==null) {
                    RankMoneyDetailFragment().also {
                        val bundle = Bundle()
                        bundle.putInt("type",1)
                        it.arguments = bundle
                        incomeFragment = it
                    }
                }else{
                    incomeFragment
                }
            }
            1 -> {
                if(withdrawFragment==null) {
                    RankMoneyDetailFragment().also {
                        val bundle = Bundle()
                        bundle.putInt("type",2)
                        it.arguments = bundle
                        withdrawFragment = it
                    }
                }else{
                    withdrawFragment
                }
            }

            else -> null
        }
    }

    /**
     * This count must match the titles array and the getItem branches.
     */
    override fun getCount():Int = 2
}
