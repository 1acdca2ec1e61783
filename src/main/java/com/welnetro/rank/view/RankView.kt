/*
 * Runs the quiz panel of a live programme. setQuestion builds one option row per option and starts
 * a countdown that is shortened by how late the question arrived, and chooseOption accepts a
 * single tap. setAnswer then shows the count for each option, records the result in the shared
 * ownInfo and judges it. A wrong or missing answer spends a revive card while both the card count
 * and the per-programme limit allow it; otherwise the user enters watch mode, where taps are
 * ignored and answers are no longer judged. setupRank must run first, because it creates ownInfo
 * and resets the per-programme counters. When the view detaches, the timer, the delayed hide and
 * any open dialogs are all cleared.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.welnetro.base.util.UiUtils
import com.welnetro.rank.R
import com.welnetro.rank.bean.RankAnswer
import com.welnetro.rank.bean.RankOwnInfo
import com.welnetro.rank.bean.RankQuestion
import com.welnetro.rank.core.RankHelper

/**
 * 直播答题区: 按流时间显示题目和答案, 10秒内作答, 答错时用复活卡或被淘汰, 淘汰后只能观战.
 */
class RankView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * ownInfo lives in the companion, so every RankView shares one record, and each setupRank call
     * replaces it.
     */
    companion object {
        /** 本人本场的答题记录 */
        var ownInfo: RankOwnInfo? = null

        /** 倒计时圆环与顶部的距离, 即圆环线宽的一半 */
        fun getTopInset(): Float = UiUtils.dpToPx(2f)

        /** 每题作答时间 */
        private const val ANSWER_MILLIS = 10000L
        /** 公布答案后题目卡片停留的时间 */
        private const val RESULT_SHOW_MILLIS = 5000L
    }

    private val llQuestion: LinearLayout
    private val arcView: RankArcView
    private val tvTimer: TextView
    private val tvQuestionNum: TextView
    private val tvQuestion: TextView
    private val llOptions: LinearLayout
    private val tvResult: TextView
    private val tvWatchMode: TextView
    private val chooseCategoryView: RankChooseCategoryView

    /**
     * Each lazy value is built by its provider on first use, so a dialog or animation is created
     * only once its branch runs.
     */
    private val vibrator by lazy(VibratorProvider(context))
    private val outDialog by lazy(EliminationAdClickHandler(context))
    private val useCheatCardDialog by lazy(RankDialogProvider(context))
    private val increaseDifficultyResultDialog by lazy(ResultDialogProvider(context))
    private val chooseResultDialog by lazy(ChooseDialogProvider(context))
    private val timeoutAnimation by lazy(TimeoutAnimationProvider(context))
    /**
     * Every dialog shown through showDialog, each kept once, so onDetachedFromWindow can dismiss
     * the ones still open.
     */
    private val shownDialogs = mutableListOf<Dialog>()

    /**
     * Created on the thread that builds the view, so hideQuestionTask runs there.
     */
    private val handler = Handler()
    private var countDownTimer: CountDownTimer? = null

    private var onCheatCardUsed: ((Int) -> Unit)? = null
    /**
     * Revive cards the user holds; setAnswer decrements it when one is spent, and
     * setCheatCardCount can overwrite it.
     */
    private var cheatCardCount = 0
    /**
     * Most revive cards usable in one programme; usedCheatCards counts those spent since
     * setupRank.
     */
    private var cheatUseNum = 1
    private var usedCheatCards = 0
    private var totalQuestions = 0
    private var ration = 0
    /**
     * Once true, options are disabled and setAnswer stops judging; only setupRank clears it.
     */
    private var watchMode = false
    /**
     * Question whose options are shown; setAnswer needs it to label the rows and returns without
     * it.
     */
    private var currentQuestion: RankQuestion? = null
    /**
     * 1-based number of the tapped option, or 0 while nothing is chosen for the current question.
     */
    private var chosenSeq = 0
    /**
     * Set when the countdown ends or the answer arrives; after that, taps are ignored.
     */
    private var timeUp = false
    private val optionViews = mutableListOf<RankOnlineTextView>()

    /** 答对最近一题的人数 */
    var successPersonNumber = 0
        private set

    /** 答完最后一题仍未淘汰 */
    var finalSuccess = false
        private set

    /** 本场题目总数 */
    val questionNum: Int
        get() = totalQuestions

    val answerRation: Int
        get() = ration

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_rank_view, this, true)
        llQuestion = findViewById(R.id.ll_question)
        arcView = findViewById(R.id.rank_arc_view)
        tvTimer = findViewById(R.id.tv_timer)
        tvQuestionNum = findViewById(R.id.tv_question_num)
        tvQuestion = findViewById(R.id.tv_question)
        llOptions = findViewById(R.id.ll_options)
        tvResult = findViewById(R.id.tv_result)
        tvWatchMode = findViewById(R.id.tv_watch_mode)
        chooseCategoryView = findViewById(R.id.choose_category_view)
        arcView.bitmapHeight = resources.getDimensionPixelSize(R.dimen.rank_timer_size)
    }

    /**
     * Posted after each answer and removed by setQuestion, so a question arriving within the five
     * seconds is not hidden by the previous answer's task.
     */
    private val hideQuestionTask = Runnable { llQuestion.visibility = View.GONE }

    /**
     * 进入直播间时设置本人信息与复活卡.
     * @param cheatCardListener 用掉一张复活卡后回调剩余张数
     */
    fun setupRank(userId: String, userNick: String, programId: Int, sdkAppId: Int,
                  cheatAccount: Int, cheatUseNum: Int, cheatCardListener: (Int) -> Unit) {
        // Starts a fresh record for this programme: an empty answer list and zero totals kept as
        // strings, which recordAnswer parses and rewrites.
        ownInfo = RankOwnInfo().apply {
            program_id = programId
            user_iden = userId
            user_nick = userNick
            answer_list = mutableListOf()
            answer_total = "0"
            answer_suc_total = "0"
        }
        this.cheatCardCount = cheatAccount
        this.cheatUseNum = cheatUseNum
        this.onCheatCardUsed = cheatCardListener
        // Per-programme state is reset here, so a user eliminated in an earlier programme can
        // answer again.
        usedCheatCards = 0
        watchMode = false
        finalSuccess = false
        tvWatchMode.visibility = View.GONE
    }

    fun setCheatCardCount(count: Int) {
        cheatCardCount = count
    }

    fun setQuestionNum(num: Int) {
        totalQuestions = num
    }

    fun setAnswerRation(ration: Int) {
        this.ration = ration
    }

    /**
     * 观战模式: 不能作答, 也不能参与选择.
     */
    fun enterWatchMode() {
        watchMode = true
        tvWatchMode.visibility = View.VISIBLE
        chooseCategoryView.lock()
        // If an option was already chosen, all states are kept so the choice stays marked;
        // otherwise every option is disabled. Options of later questions are disabled in
        // setQuestion instead.
        if (chosenSeq == 0) {
            optionViews.forEach { it.state = RankOnlineTextView.STATE_DISABLED }
        }
    }

    /**
     * 显示题目并开始倒计时; 题目晚到几秒时, 倒计时相应缩短.
     */
    fun setQuestion(question: RankQuestion) {
        // Drops a pending hide and the old countdown before the card is rebuilt for the new
        // question.
        handler.removeCallbacks(hideQuestionTask)
        countDownTimer?.cancel()
        currentQuestion = question
        chosenSeq = 0
        timeUp = false
        tvResult.clearAnimation()
        tvResult.visibility = View.INVISIBLE
        // The label holds the question number and, only when totalQuestions is above 0, the total
        // as well.
        tvQuestionNum.text = if (totalQuestions > 0) "第${question.seq}题/共${totalQuestions}题" else "第${question.seq}题"
        tvQuestion.text = question.title
        llOptions.removeAllViews()
        optionViews.clear()
        val optionHeight = resources.getDimensionPixelSize(R.dimen.rank_option_height)
        val optionMargin = resources.getDimensionPixelSize(R.dimen.rank_option_margin)
        // One row per option; its 1-based index is what chooseOption stores and what setAnswer
        // compares with answer.answer.
        question.options?.forEachIndexed { index, option ->
            val optionView = RankOnlineTextView(context, null)
            optionView.text = option
            optionView.gravity = Gravity.CENTER
            if (watchMode) {
                optionView.state = RankOnlineTextView.STATE_DISABLED
            }
            optionView.setOnClickListener { chooseOption(index + 1) }
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, optionHeight)
            params.topMargin = optionMargin
            llOptions.addView(optionView, params)
            optionViews.add(optionView)
        }
        llQuestion.visibility = View.VISIBLE

        // Both times are stream seconds, so the lag is their difference converted to milliseconds
        // and floored at 0. Example: a question timed 120 and shown at 123 gives late 3000 and a
        // 7000 ms countdown. A lag of 10 s or more gives 0, so the timer finishes at once and
        // onTimeUp runs straight away.
        val late = (question.streamTime - question.time).coerceAtLeast(0) * 1000
        val millis = (ANSWER_MILLIS - late).coerceAtLeast(0)
        // Ticks every 50 ms so the arc moves smoothly.
        countDownTimer = object : CountDownTimer(millis, 50) {
            override fun onTick(millisUntilFinished: Long) {
                arcView.millisUntilFinished = millisUntilFinished
                // Rounds up, so 6.2 s left shows 7, and the label reads 0 only in onFinish.
                tvTimer.text = Math.ceil(millisUntilFinished / 1000.0).toInt().toString()
            }

            override fun onFinish() {
                arcView.millisUntilFinished = 0
                tvTimer.text = "0"
                onTimeUp()
            }
        }.start()
    }

    private fun chooseOption(seq: Int) {
        // Only a participant's first tap before time is up counts.
        if (watchMode || timeUp || chosenSeq != 0) {
            return
        }
        chosenSeq = seq
        // Disables every other option; the tapped view's own state is left as it is.
        optionViews.forEachIndexed { index, view ->
            if (index + 1 != seq) {
                view.state = RankOnlineTextView.STATE_DISABLED
            }
        }
    }

    private fun onTimeUp() {
        timeUp = true
        optionViews.forEach {
            // Only untouched options are disabled; a chosen one keeps its state.
            if (it.state == RankOnlineTextView.STATE_UNCHECKED) {
                it.state = RankOnlineTextView.STATE_DISABLED
            }
        }
        // The time-up notice is only for participants who have not answered; a chosen answer waits
        // for setAnswer.
        if (!watchMode && chosenSeq == 0) {
            showResultText("时间到")
            tvResult.startAnimation(timeoutAnimation)
        }
    }

    /**
     * 公布答案: 显示各选项人数比例, 然后判定本人对错.
     */
    fun setAnswer(answer: RankAnswer) {
        // An answer that arrives while no question is shown is ignored.
        val question = currentQuestion ?: return
        countDownTimer?.cancel()
        // Stops the countdown so onTimeUp cannot run after the result, and blocks any late tap.
        timeUp = true
        val counts = answer.counts ?: emptyList()
        val total = counts.sum()
        optionViews.forEachIndexed { index, view ->
            val count = counts.getOrNull(index) ?: 0
            // The right option is matched first, so a correct choice gets the right-answer state.
            // chosenSeq 0 matches no index, so with no choice every other row gets STATE_FINISHED.
            view.state = when (index + 1) {
                answer.answer -> RankOnlineTextView.STATE_PENDING
                chosenSeq -> RankOnlineTextView.STATE_FULL_SIZE
                else -> RankOnlineTextView.STATE_FINISHED
            }
            // Share of all votes. Example: counts [30, 10, 60] gives 0.3, 0.1 and 0.6. Missing
            // counts read as 0, and an all-zero list gives 0 for every row.
            view.percent = if (total > 0) count.toFloat() / total else 0f
            view.text = "${question.options?.getOrNull(index) ?: ""}  ${count}人"
        }
        // answer is 1-based, so its count sits at answer - 1; if counts is too short, the previous
        // number stays.
        counts.getOrNull(answer.answer - 1)?.let { successPersonNumber = it }
        llQuestion.visibility = View.VISIBLE
        // Keeps the result on screen for five seconds; the next setQuestion cancels this.
        handler.postDelayed(hideQuestionTask, RESULT_SHOW_MILLIS)

        // Spectators see the counts but are neither recorded nor judged.
        if (watchMode) {
            return
        }
        val right = chosenSeq == answer.answer
        recordAnswer(question, answer, right)
        // This needs a known total: seq 12 of 12 is last, but with totalQuestions 0 no answer is
        // last, so finalSuccess stays false.
        val lastQuestion = totalQuestions > 0 && answer.seq >= totalQuestions
        when {
            right -> {
                showResultText("回答正确")
                if (lastQuestion) finalSuccess = true
            }
            // A card is spent only while the user holds one and fewer than cheatUseNum have been
            // used this programme. Example: with cheatUseNum 1 and three cards, the first miss
            // uses a card and the second miss still eliminates.
            cheatCardCount > 0 && usedCheatCards < cheatUseNum -> {
                // 用一张复活卡继续答题
                cheatCardCount--
                usedCheatCards++
                onCheatCardUsed?.invoke(cheatCardCount)
                showResultText("已使用复活卡")
                showDialog(useCheatCardDialog)
                if (lastQuestion) finalSuccess = true
            }
            else -> {
                // No card is usable here. The message tells a missed answer from a wrong one, then
                // the user is switched to watch mode and shown outDialog.
                showResultText(if (chosenSeq == 0) "未作答, 已淘汰" else "回答错误, 已淘汰")
                vibrator.vibrate(300)
                enterWatchMode()
                showDialog(outDialog)
            }
        }
    }

    private fun recordAnswer(question: RankQuestion, answer: RankAnswer, right: Boolean) {
        val info = ownInfo ?: return
        // The list is copied into a new mutable one and stored back, whatever list type
        // answer_list held or if it was null.
        val list = info.answer_list?.toMutableList() ?: mutableListOf()
        list.add(RankOwnInfo.AnswerListBean().apply {
            question_id = question.qid
            question_seq = question.seq
            answer_seq = chosenSeq
            answer_suc_seq = answer.answer
        })
        info.answer_list = list
        info.answer_total = list.size.toString()
        // The totals are kept as strings, and an unreadable value counts as 0. Example: "3" with a
        // right answer becomes "4".
        info.answer_suc_total = ((info.answer_suc_total?.toIntOrNull() ?: 0) + if (right) 1 else 0).toString()
        // Also appends a line with the time, question number, choice and right answer to the
        // answer log.
        RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}——第${question.seq}题——选${chosenSeq}——答案${answer.answer}")
    }

    private fun showResultText(text: String) {
        tvResult.text = text
        tvResult.visibility = View.VISIBLE
    }

    /**
     * 加难度投票: flag 为真时显示选项.
     */
    fun setGroupFlag(enable: Boolean, groupId: String) {
        if (enable) {
            // Two fixed choices; in this class, the pick is only logged under groupId.
            showChoices(listOf("加难度", "不加难度"), groupId)
        } else {
            chooseCategoryView.visibility = View.GONE
        }
    }

    /**
     * 题目分类竞猜: 显示可选的分类.
     */
    fun setMembers(members: List<String>, groupId: String) {
        showChoices(members, groupId)
    }

    private fun showChoices(choices: List<String>, groupId: String) {
        chooseCategoryView.setCategories(choices, object : RankChooseCategoryView.CategorySelectedListener {
            override fun onCategorySelected(category: String) {
                RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}——${groupId}——选择${category}")
            }
        })
        chooseCategoryView.visibility = View.VISIBLE
    }

    /**
     * 加难度投票结果.
     */
    fun setScoreResult(result: Boolean, percent: String) {
        chooseCategoryView.visibility = View.GONE
        // Fills the dialog with the result before showing it.
        increaseDifficultyResultDialog.showResult(result, percent)
        showDialog(increaseDifficultyResultDialog)
    }

    /**
     * 分类竞猜结果: 各分类的选择比例.
     */
    fun setCustomData(data: Map<String, String>) {
        chooseCategoryView.visibility = View.GONE
        chooseResultDialog.bindPieData(data)
        showDialog(chooseResultDialog)
    }

    private fun showDialog(dialog: Dialog) {
        // Avoids showing an open dialog a second time; the list keeps each dialog only once.
        if (!dialog.isShowing) {
            dialog.show()
        }
        if (!shownDialogs.contains(dialog)) {
            shownDialogs.add(dialog)
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the countdown and every pending hide, and closes dialogs still open, so nothing
        // touches this view after it leaves the window.
        countDownTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
        shownDialogs.filter { it.isShowing }.forEach { it.dismiss() }
        super.onDetachedFromWindow()
    }
}
