/*
 * Base fragment that inflates its layout once and keeps the root view when the view is recreated,
 * reports page start and end to two analytics agents, and toggles fitsSystemWindows on an optional
 * view chosen by the subclass. onViewCreated calls initView every time, so subclasses can check
 * viewReused to skip one-off setup.
 */
package com.welnetro.base.base

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tendcloud.tenddata.TCAgent
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

abstract class BaseFragment : Fragment() {
    @JvmField protected var rootView: View? = null
    @JvmField protected var viewReused: Boolean = false
    private var viewCache: HashMap<Int, View>? = null
    @JvmField protected val pageName: String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // rootView outlives onDestroyView, so a later onCreateView returns it again and sets
        // viewReused instead of inflating.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            viewReused = false
        } else {
            viewReused = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        // Insets are applied only on a fresh start, not when restoring from saved state.
        if (savedInstanceState == null) {
            applyFitsSystemWindows(true)
        }
    }

    protected fun <T : View> findView(@IdRes id: Int): T? {
        return rootView?.findViewById(id)
    }

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onResume() {
        super.onResume()
        //友盟Fragment统计
        MobclickAgent.onPageStart(pageName)
        //TalkingData Fragment统计
        TCAgent.onPageStart(context, pageName)
    }

    override fun onPause() {
        super.onPause()
        //友盟Fragment统计
        MobclickAgent.onPageEnd(pageName)
        //TalkingData Fragment统计
        TCAgent.onPageEnd(context, pageName)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // A shown fragment turns fitsSystemWindows on and a hidden one turns it off, requesting
        // insets again each time.
        applyFitsSystemWindows(!hidden)
    }

    open fun handleKeyEvent(keyCode: Int, event: KeyEvent) = false

    override fun onDestroyView() {
        super.onDestroyView()
        // The kept root view must leave its old parent, because the next onCreateView returns it
        // to be attached again.
        if (rootView?.parent != null) {
            (rootView?.parent as ViewGroup).removeView(rootView)
        }
        clearViewCache()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        // Checks the cache first, then searches the fragment's current view; before a view exists
        // it returns null and caches nothing.
        var v: View? = viewCache!![id]
        if (v == null) {
            val view = view
            if (view != null) {
                v = view.findViewById(id)
                viewCache!!.put(id, v)
            }
        }
        return v
    }

    open fun getFitsSystemView(): View? = null

    @CallSuper
    open fun applyFitsSystemWindows(fitsSystemWindows: Boolean) {
        getFitsSystemView()?.let {
            it.fitsSystemWindows = fitsSystemWindows
            ViewCompat.requestApplyInsets(it)
        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
