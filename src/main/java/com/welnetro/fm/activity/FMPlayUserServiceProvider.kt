/*
 * Looks up the UserService registered at /app/UserService through ARouter; the cast throws if
 * navigation returns null or another type.
 */
package com.welnetro.fm.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.service.UserService

object FMPlayUserServiceProvider {
    fun create(): UserService {
        //用户相关的开发service
        return ARouter.getInstance().build("/app/UserService")
            .navigation() as UserService
    }


}
