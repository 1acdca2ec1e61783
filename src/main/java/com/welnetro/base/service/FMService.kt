/*
 * ARouter provider contract for a feature bound to an activity, a view container and a tag, with
 * hide, refresh and release calls.
 */
package com.welnetro.base.service

import android.app.Activity
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.template.IProvider

interface FMService : IProvider {
    fun bindActivity(activity: Activity)
    fun bindView(view: ViewGroup)
    fun bindTag(tag: String)
    fun hideBar()
    fun unbindActivity()
    fun release()
    fun refresh()
    fun onHomePageLoaded()
}
