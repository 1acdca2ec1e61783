/*
 * Runs a five-step animated countdown and then hands control to the host RankActivity. initView
 * posts countDownTask once. Each run shows the current step's image, tip and optional top icon,
 * advances step, and scales the image from 0.6 to 1 over 500 ms. When the animation ends,
 * tickCountDown posts the next run 500 ms later. After the last step the go image appears, and one
 * second later showInExam is called.
 */
package com.welnetro.rank.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welnetro.base.base.BaseFragment
import com.welnetro.rank.R
import com.welnetro.rank.activity.RankActivity

class RankCountDownFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_count_down
    }

    override fun initView(savedInstanceState: Bundle?) {
        handler.post(countDownTask)
    }

    /**
     * Created with the fragment and bound to the looper of the thread that creates it.
     */
    private val handler = Handler()

    private val countDownTask = object : Runnable {
        override fun run() {
            // Each run checks that the view still exists, so a run after the view is gone does
            // nothing and the chain ends.
            if (view != null) {
                // step indexes all three arrays but is bounded only by tipTexts.size, so the
                // arrays must be the same length.
                if (step < tipTexts.size) {
                    view!!.findViewById<ImageView>(R.id.iv_count_down)
                            .setImageResource(imageResIds[step])
                    view!!.findViewById<TextView>(R.id.tv_tip).text = tipTexts[step]

                    val drawableResId = iconResIds[step]
                    // An entry of 0 means no icon. setBounds is needed because
                    // setCompoundDrawables draws with the bounds exactly as set.
                    val drawable = if (drawableResId != 0) {
                        ContextCompat.getDrawable(requireContext(), drawableResId)
                                ?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
                    } else {
                        null
                    }
                    view!!.findViewById<TextView>(R.id.tv_tip).setCompoundDrawables(null, drawable, null, null)
                    // Advanced before the animation, so the next run shows the next entry. After
                    // five runs step is 5 and the else branch runs.
                    step++
                    view!!.findViewById<ImageView>(R.id.iv_count_down).apply {
                        // Resets the scale on every step so each image grows from 0.6 again.
                        scaleX = 0.6f
                        scaleY = 0.6f
                        animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .run {
                                    setDuration(500L)
                                    // Each step takes about one second: 500 ms of animation plus
                                    // the 500 ms delay in tickCountDown.
                                    setListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator?) {
                                            tickCountDown()
                                        }
                                    })
                                }
                    }
                } else {
                    view!!.findViewById<ImageView>(R.id.iv_count_down)
                            .setImageResource(R.drawable.ic_rank_count_down_go_bg)
                    view!!.findViewById<ImageView>(R.id.iv_go).visibility =
                            View.VISIBLE

                    // If the fragment is detached by then, activity is null and the call is
                    // skipped.
                    handler.postDelayed({
                        (activity as RankActivity?)?.showInExam()
                    }, 1000L)
                }
            }
        }
    }

    private fun tickCountDown() {
        handler.postDelayed(countDownTask, 500L)
    }

    var step = 0

    private companion object {
        /**
         * These arrays are parallel, with one entry per countdown step from 5 down to 1.
         */
        private val imageResIds = arrayOf(
                R.drawable.ic_rank_count_down_5,
                R.drawable.ic_rank_count_down_4,
                R.drawable.ic_rank_count_down_3,
                R.drawable.ic_rank_count_down_2,
                R.drawable.ic_rank_count_down_1
        )

        private val tipTexts = arrayOf(
                "百万大奖已出现题目标识",
                "当前生命值的标识",
                "登陆用户每天赠送1个生命值",
                "分享1次获取1个生命值",
                "分享，每天最高获取10个生命值")

        private val iconResIds = arrayOf(
                R.drawable.ic_rank_count_down_real_mode,
                R.drawable.ic_rank_count_down_hp,
                0,
                0,
                0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
