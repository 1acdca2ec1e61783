package com.welnetro.base.base

import android.support.v4.app.Fragment

abstract class MainBaseActivity : BaseActivity() {

    @JvmOverloads
    open fun showFragment(pageName: String, tag: String? = null, vararg pair: Pair<String, String>) {

    }

    open fun onFragmentAttached(fragment: Fragment) {

    }
}
