/*
 * Looks up the user service through an ARouter path on each call or invoke.
 */
package com.welnetro.lore.fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.service.UserService

internal object UserServiceProvider : () -> UserService {
    override fun invoke(): UserService = getUserService()

    fun getUserService(): UserService {
        // The cast throws if navigation yields null or another type.
        return ARouter.getInstance()
            .build("/app/UserService")
            .navigation() as UserService
    }
}
