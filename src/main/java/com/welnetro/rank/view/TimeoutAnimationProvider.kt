/*
 * Function object that loads the rank_timeout_anim resource through AnimationUtils each time it is
 * invoked, so each caller gets its own Animation instance.
 */
package com.welnetro.rank.view

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.welnetro.rank.R

internal class TimeoutAnimationProvider(private val context: Context) : () -> Animation {
    override fun invoke(): Animation {
        return loadTimeoutAnimation()
    }

    /** 超时动画 */
    private fun loadTimeoutAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.rank_timeout_anim)
    }
}
