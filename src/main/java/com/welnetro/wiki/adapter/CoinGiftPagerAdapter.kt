/*
 * Supplies two fixed pages, coin detail and redeemed gifts, to a ViewPager. In init, fragments of
 * those types already held by the FragmentManager are adopted, so getItem returns them instead of
 * creating second copies. Otherwise each fragment is created on its first request and cached in
 * its field.
 */
package com.welnetro.wiki.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.welnetro.wiki.fragment.BaikeCoinDetailFragment
import com.welnetro.wiki.fragment.GotGiftDetailFragment

class CoinGiftPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var coinDetailFragment: BaikeCoinDetailFragment? = null
    private var giftDetailFragment: GotGiftDetailFragment? = null
    /**
     * The titles are indexed by page position, so their order must match the cases in getItem and
     * the count of 2.
     */
    private val titles = arrayOf("明细", "已兑换的礼品")

    init {
        fm.fragments?.forEach {
            when (it) {
                is BaikeCoinDetailFragment -> coinDetailFragment = it
                is GotGiftDetailFragment -> giftDetailFragment = it
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return getTitle(position)
    }

    fun getTitle(position: Int): String {
        return titles[position]
    }

    /**
     * Position 0 maps to the coin detail fragment and 1 to the gift fragment; any other position
     * yields null.
     */
    override fun getItem(i: Int): Fragment? {
        var fragment: Fragment? = null
        when (i) {
            0 -> {
                if (coinDetailFragment == null)
                    coinDetailFragment = BaikeCoinDetailFragment()
                fragment = coinDetailFragment
            }
            1 -> {
                if (giftDetailFragment == null)
                    giftDetailFragment = GotGiftDetailFragment()
                fragment = giftDetailFragment
            }
        }
        return fragment
    }

    override fun getCount(): Int {
        return 2
    }
}
