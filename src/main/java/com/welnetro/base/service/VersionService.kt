/*
 * ARouter provider with a single call that returns a version name string.
 */
package com.welnetro.base.service

import com.alibaba.android.arouter.facade.template.IProvider

interface VersionService : IProvider {
    fun getVersionName(): String
}
