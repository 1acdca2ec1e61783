/*
 * Runs a timed quiz of four questions on three answer buttons, driven by messages sent to a
 * handler. initView posts the first next-question message, and each question starts a countdown.
 * Either a checked button or the end of the countdown posts a delayed message that marks the
 * answer and then schedules the next question or the result. The handler reads the shared fields
 * questionIndex and stopped; stop() sets stopped so that any message still queued is ignored.
 */
package com.welnetro.rank.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.CompoundButton
import com.welnetro.base.base.BaseFragment
import com.welnetro.rank.R
import com.welnetro.rank.activity.RankActivity
import kotlinx.android.synthetic.main.fragment_rank_in_exam.*
import java.lang.ref.WeakReference

class RankInExamFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set only by stop(); once it is true, the handler drops every message it gets.
     */
    private var stopped = false
    private val maxQuestions = 4 // 题目数量
    /**
     * Starts at -1 so the first next-question message raises it to 0, which is the first question.
     */
    private var questionIndex = -1 // 题目索引

    private val handler = ExamHandler(this) // 处理答题消息
    private val countDownTimer = ExamCountDownTimer() // 答题计时器

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_in_exam
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 答案选项监听
        btn_one.setOnCheckedChangeListener(this)
        btn_two.setOnCheckedChangeListener(this)
        btn_three.setOnCheckedChangeListener(this)

        if (hasMoreQuestions()) {
            // 发答题队列的第一条消息
            handler.sendEmptyMessage(EXAM_MSG_NEXT_QUESTION)
        }
    }

    /**
     * 答案选项被选中
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only a check counts. The handler later unchecks the chosen button, and that call comes
        // back here with false and is ignored.
        if (isChecked) {
            // 禁用所有的选项按钮
            setButtonsEnabled(false)
            // 取消答题计时器的继续运行
            countDownTimer.cancel()
            // 发送显示正确答案消息
            handler.sendEmptyMessageDelayed(EXAM_MSG_SHOW_CORRECT_ANSWER, 1000)
        }
    }

    /**
     * 是否还有更多题目
     */
    private fun hasMoreQuestions() = (questionIndex + 1 < maxQuestions)

    /**
     * 重置所有的选项按钮
     */
    private fun resetButtons() {
        btn_one.reset()
        btn_two.reset()
        btn_three.reset()
    }

    /**
     * 设置选项按钮的可用状态
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        btn_one.isEnabled = enabled
        btn_two.isEnabled = enabled
        btn_three.isEnabled = enabled
    }

    /**
     * 答题中止操作
     */
    fun stop() {
        // removeMessages clears only next-question messages; this flag also covers any answer,
        // time-up or result message still queued.
        stopped = true
        // 取消答题计时器的继续运行
        countDownTimer.cancel()
        // 清除答题队列中的所有消息
        handler.removeMessages(EXAM_MSG_NEXT_QUESTION)
    }

    companion object {
        private const val EXAM_MSG_NEXT_QUESTION = 1 // 出下一题
        private const val EXAM_MSG_SHOW_RESULT = 2 // 显示结果
        private const val EXAM_MSG_SHOW_OVER_TIME = 3 // 显示已答时间到
        private const val EXAM_MSG_SHOW_CORRECT_ANSWER = 4 // 显示正确答案
        private const val EXAM_COUNT_DOWN_SECONDS = 10 // 每次答题计时秒数
    }

    /**
     * 答题倒计时
     */
    inner class ExamCountDownTimer : CountDownTimer(EXAM_COUNT_DOWN_SECONDS * 1000L, 1000L) {

        override fun onTick(millisUntilFinished: Long) {
            // Skips the update once the fragment's view is gone, because the synthetic tv_timer
            // lookup goes through that view.
            if (view != null) {
                // Rounds up, so 9400 ms left gives ceil(9.4) = 10. The text counts 10s down to 1s,
                // and 0s appears only in onFinish.
                tv_timer.text = Math.ceil(millisUntilFinished / 1e3).toInt().toString() + "s"
            }
        }

        /**
         * Reached only when no answer was picked, because onCheckedChanged cancels the timer. It
         * locks the buttons and posts the time-up message one second later.
         */
        override fun onFinish() {
            if (view != null) {
                tv_timer.text = "0s"
                // 禁用所有的选项按钮
                setButtonsEnabled(false)
                // 发送显示已答时间到消息
                handler.sendEmptyMessageDelayed(EXAM_MSG_SHOW_OVER_TIME, 1000)
            }
        }

    }

    /**
     * 答题消息处理器
     */
    class ExamHandler(rankInExamFragment: RankInExamFragment) : Handler() {

        /**
         * Weak, so queued delayed messages do not keep a closed fragment alive. A cleared
         * reference ends handling.
         */
        private val fragmentRef = WeakReference(rankInExamFragment)

        override fun handleMessage(msg: Message?) {
            val fragment = fragmentRef.get() ?: return
            if (fragment.stopped || fragment.view == null || fragment.activity == null) return // 如果被关闭则不做处理
            when (msg?.what) {
                // Index 0 shows 第1题. The buttons are re-enabled and reset, and the 10-second timer
                // restarts.
                EXAM_MSG_NEXT_QUESTION -> {
                    // 处理下一题逻辑
                    ++fragment.questionIndex
                    fragment.tv_timer.text = "${EXAM_COUNT_DOWN_SECONDS}s" // 重置计时器显示的秒数
                    fragment.tv_num.text = "第${fragment.questionIndex + 1}题"
                    fragment.tv_num.visibility = View.VISIBLE
                    fragment.tv_prompt.visibility = View.INVISIBLE
                    fragment.setButtonsEnabled(true) // 设置选项按钮可用
                    fragment.resetButtons() // 重置选项按钮
                    fragment.countDownTimer.start() // 开始倒计时
                }
                EXAM_MSG_SHOW_CORRECT_ANSWER -> {
                    // 处理正确答案逻辑
                    when {
                        // Only one button can be checked here, because the first check disables
                        // all three. Every branch marks btn_one correct, and unchecking fires
                        // onCheckedChanged with false, which does nothing.
                        fragment.btn_one.isChecked -> {
                            fragment.btn_one.isChecked = false
                            fragment.btn_one.correct()
                            fragment.tv_prompt.text = "恭喜你，答对了～"
                        }
                        fragment.btn_two.isChecked -> {
                            fragment.btn_two.isChecked = false
                            fragment.btn_two.error()
                            fragment.btn_one.correct()
                            fragment.tv_prompt.text = "下次再接再励～"
                        }
                        fragment.btn_three.isChecked -> {
                            fragment.btn_three.isChecked = false
                            fragment.btn_three.error()
                            fragment.btn_one.correct()
                            fragment.tv_prompt.text = "下次再接再励～"
                        }
                    }
                    fragment.tv_num.visibility = View.INVISIBLE
                    fragment.tv_prompt.visibility = View.VISIBLE
                    // 判断是否还有更多题目
                    if (fragment.hasMoreQuestions()) {
                        sendEmptyMessageDelayed(EXAM_MSG_NEXT_QUESTION, 3000);
                    } else {
                        // 发送显示结果消息
                        sendEmptyMessageDelayed(EXAM_MSG_SHOW_RESULT, 1000)
                    }
                }
                EXAM_MSG_SHOW_OVER_TIME -> {
                    // 处理已答时间到逻辑
                    fragment.btn_one.correct()
                    fragment.tv_num.visibility = View.INVISIBLE
                    fragment.tv_prompt.visibility = View.VISIBLE
                    // 判断是否还有更多题目
                    if (fragment.hasMoreQuestions()) {
                        fragment.tv_prompt.text = "时间到，继续答下一个吧～"
                        // 准备开启下一题
                        sendEmptyMessageDelayed(EXAM_MSG_NEXT_QUESTION, 3000)
                    } else {
                        fragment.tv_prompt.text = "时间到"
                        // 发送显示结果消息
                        sendEmptyMessageDelayed(EXAM_MSG_SHOW_RESULT, 1000)
                    }
                }
                EXAM_MSG_SHOW_RESULT -> {
                    (fragment.activity as RankActivity).showResult() // 显示结果
                }
            }
        }
    }

}
