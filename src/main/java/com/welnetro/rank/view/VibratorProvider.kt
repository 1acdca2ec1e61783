/*
 * Function object that fetches the system vibrator service from the stored context on each call
 * and casts it to Vibrator.
 */
package com.welnetro.rank.view

import android.content.Context
import android.os.Vibrator

internal class VibratorProvider(private val context: Context) : () -> Vibrator {
    override fun invoke(): Vibrator {
        return getVibrator()
    }

    /** Vibrator */
    private fun getVibrator(): Vibrator {
        return context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }
}
