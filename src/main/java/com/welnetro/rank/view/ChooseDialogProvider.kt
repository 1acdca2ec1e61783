/*
 * Wraps RankChooseResultDialog.create in a zero-argument function object, so each invocation
 * builds a new guess-result dialog for the stored context.
 */
package com.welnetro.rank.view

import android.content.Context

/**
 * 创建竞猜结果dialog
 */
internal class ChooseDialogProvider(private val context: Context) : () -> RankChooseResultDialog {
    override fun invoke(): RankChooseResultDialog {
        return createChooseDialog()
    }

    /** 竞猜结果dialog */
    private fun createChooseDialog(): RankChooseResultDialog {
        return RankChooseResultDialog.create(context)
    }
}
