/*
 * Resolves the VersionService at /app/VersionService on each call; a null or wrongly typed result
 * makes the cast throw.
 */
package com.welnetro.rank.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.service.VersionService

internal object RankCoverVersionServiceLoader {
    fun loadVersionService(): VersionService {
        return ARouter.getInstance().build("/app/VersionService").navigation() as VersionService
    }
}
