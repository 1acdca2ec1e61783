/*
 * Function object that looks up the service registered at the ARouter path /app/VersionService on
 * each call and casts it to VersionService.
 */
package com.welnetro.rank.view

import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.service.VersionService

/**
 * 版本service
 */
internal object VersionServiceProvider : () -> VersionService {
    override fun invoke(): VersionService {
        return getVersionService()
    }

    /** 版本service */
    private fun getVersionService(): VersionService {
        return ARouter.getInstance().build("/app/VersionService").navigation() as VersionService
    }
}
