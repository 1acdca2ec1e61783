package com.welnetro.base.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider whose only operation turns the feature on or off.
 */
interface LinkedMeService : IProvider {
    fun setEnabled(enabled: Boolean)
}
