/*
 * ARouter provider for the user account: login state and login screens, logout, getters for name,
 * getUserIden and avatar URL, a profile fetch reporting four nullable strings, and WeChat login.
 */
package com.welnetro.base.service

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface UserService: IProvider {
    fun isLogin(): Boolean
    fun openLogin(activity: Activity)
    fun openLoginForResult(activity: Activity, code: Int)
    fun logout(activity: Activity)
    fun getUserName(): String
    fun getUserIden(): String
    fun getAvatarUrl(): String
    fun fetchUserInfo(context: Context, onFinish: (String?, String?, String?, String?) -> Unit)
    fun loginWithWeChat(context: Context)
}
