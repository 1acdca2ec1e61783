/*
 * Abstract activity with hooks to show and close fragments; all are empty here, for subclasses to
 * override.
 */
package com.welnetro.base.base

import android.support.v4.app.Fragment

abstract class MainBaseActivity : BaseActivity() {

    open fun showFragment(pageName: String, vararg pair: Pair<String, String>) {

    }

    open fun showFragment(pageName: String, tag: String?, vararg pair: Pair<String, String>) {

    }

    open fun closeFragment(fragment: Fragment) {

    }
}
