/*
 * Tells the user, by toast, that sharing earns one life.
 */
package com.welnetro.rank.view

import com.welnetro.base.util.ToastUtils

/**
 * 答题提示
 */
object RankDialogs {
    /** 生命值用完时提示分享获取 */
    fun showNoHpDialog() {
        ToastUtils.showToast("今天的生命值用完了，分享获取1个生命值！")
    }
}
