/*
 * Builds one ShopGoodsFragment page per gift class, titled by class name. Fragments are cached by
 * position in an array sized to the class list. In init, the array is refilled from fragments
 * still held by the FragmentManager whose tag parses as a position number. getItem creates the
 * rest on demand, passing the class id as an argument along with the current touch listener.
 */
package com.welnetro.wiki.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.welnetro.wiki.bean.ShopGiftClassList
import com.welnetro.wiki.fragment.ShopGoodsFragment
import com.welnetro.wiki.view.ShopHotGoodsRecyclerView

class ShopGoodsPagerAdapter(
        fm: FragmentManager,
        private val gifts: List<ShopGiftClassList>
) : FragmentPagerAdapter(fm) {

    /**
     * One slot per class; a null slot means that page's fragment has not been created or recovered
     * yet.
     */
    private var fragments: Array<ShopGoodsFragment?> = arrayOfNulls(gifts.size)

    private var listener: ShopHotGoodsRecyclerView.OnGoodsTouchListener? = null

    init {
        fm.fragments?.forEach {
            if (it is ShopGoodsFragment) {
                val pos = it.tag?.toIntOrNull()
                if (pos != null)
                    fragments[pos] = it
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return getClassName(position)
    }

    /**
     * Only fragments created after this call receive the listener; cached ones keep the listener
     * they were given at creation.
     */
    fun setListener(listener: ShopHotGoodsRecyclerView.OnGoodsTouchListener?) {
        this.listener = listener
    }

    /**
     * A class with no name gets a fixed fallback title.
     */
    fun getClassName(position: Int) = gifts[position].CLASS_NAME ?: "未知"

    override fun getItem(i: Int): Fragment? {
        var f = fragments[i]
        if (f == null) {
            f = ShopGoodsFragment()
            f.setOnGoodsTouchListener(listener)
            val bundle = Bundle()
            bundle.putString("gift_id", gifts[i].CLASS_ID)
            f.arguments = bundle
            fragments[i] = f
            return f
        } else return f
    }

    override fun getCount(): Int {
        return gifts.size
    }
}
