package com.welnetro.base.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider whose only operation sets LinkedME's immediate jump.
 */
interface LinkedMeService : IProvider {
    fun setImmediate(immediate: Boolean)
}
