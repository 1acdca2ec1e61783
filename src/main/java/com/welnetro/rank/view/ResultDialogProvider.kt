/*
 * Zero-argument function object that returns a newly created IncreaseDifficultyResultDialog for
 * the stored context each time it is invoked.
 */
package com.welnetro.rank.view

import android.content.Context

/**
 * 答题结果Dialog
 */
internal class ResultDialogProvider(private val context: Context) : () -> IncreaseDifficultyResultDialog {
    override fun invoke(): IncreaseDifficultyResultDialog {
        return createResultDialog()
    }

    /** 答题结果Dialog */
    private fun createResultDialog(): IncreaseDifficultyResultDialog {
        return IncreaseDifficultyResultDialog.create(context)
    }
}
