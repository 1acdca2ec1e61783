/*
 * Looks up the UserService bound at /app/UserService through ARouter; the cast throws if
 * navigation returns null or another type.
 */
package com.welnetro.rank.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.service.UserService

internal object RankCoverUserServiceLoader {
    fun loadUserService(): UserService {
        return ARouter.getInstance().build("/app/UserService").navigation() as UserService
    }
}
