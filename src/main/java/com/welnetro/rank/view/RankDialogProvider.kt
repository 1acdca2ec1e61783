/*
 * Function object whose every call creates a new AutoDismissDialog through
 * AutoDismissDialog.create with the stored context.
 */
package com.welnetro.rank.view

import android.content.Context

/**
 * 创建答题结果提示窗口
 */
internal class RankDialogProvider(private val context: Context) : () -> AutoDismissDialog {
    override fun invoke(): AutoDismissDialog {
        return createRankDialog()
    }

    /** 答题结果提示窗口 */
    private fun createRankDialog(): AutoDismissDialog {
        return AutoDismissDialog.create(context)
    }
}
