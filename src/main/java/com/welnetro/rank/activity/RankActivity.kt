/*
 * Runs a rank quiz flow inside one container by switching among index, countdown, in-exam and
 * result fragments. Each switch hides every known fragment and then shows or adds one fragment,
 * all in a single transaction. The life-point count lives only as the text of tv_hp: getHp reads
 * it, showCountDown lowers it, and a successful share result raises it. A fresh launch opens the
 * result fragment, while a recreated activity rebinds its fields to the fragments the manager
 * restored. Back presses depend on which fragment is visible, and during the exam they go through
 * a confirm dialog.
 */
package com.welnetro.rank.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ToastUtil
import com.welnetro.base.view.HDAlertDialog
import com.welnetro.rank.R
import com.welnetro.rank.fragment.RankCountDownFragment
import com.welnetro.rank.fragment.RankInExamFragment
import com.welnetro.rank.fragment.RankIndexFragment
import com.welnetro.rank.fragment.RankResultFragment
import com.welnetro.rank.view.RankDialogs

@Route(path = "/rank/RankActivity")
class RankActivity : BaseActivity() {

    /**
     * Resolved through ARouter only on first access. The cast throws if navigation returns null or
     * an object that is not a UserService.
     */
    private val userServiceLazy = lazy {
        val userService = ARouter.getInstance().build("/app/UserService").navigation()
        userService as UserService
    }

    /**
     * Delegates to userServiceLazy, so the lookup happens the first time any code reads this
     * property.
     */
    val userService: UserService by userServiceLazy

    /**
     * Each fragment field stays null until its fragment is added or rebound from restored state.
     * hideAllFragments and onBackPressed skip fields that are null.
     */
    private var indexFragment: RankIndexFragment? = null

    private var countDownFragment: RankCountDownFragment? = null

    private var inExamFragment: RankInExamFragment? = null

    private var resultFragment: RankResultFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)

        // Clicks are routed to onClick below.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        // Fragments are added only on a fresh start. After recreation the fragment manager has
        // already restored them, so adding them again would stack duplicates in fl_container.
        if (savedInstanceState == null) {
            userService.isLogin()
            showResult()
        } else {
            // Reconnects the fields by type so that later hide and show calls reach the restored
            // instances.
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is RankIndexFragment -> indexFragment = it
                    is RankCountDownFragment -> countDownFragment = it
                    is RankInExamFragment -> inExamFragment = it
                    is RankResultFragment -> resultFragment = it
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)

        // Matches the clicked view by identity against a fresh lookup of iv_back.
        if (v == findViewById<ImageView>(R.id.iv_back)) {
            onBackPressed()
        }
    }

    /**
     * Parses the displayed text and throws NumberFormatException if it is not an integer, such as
     * when it is empty.
     */
    fun getHp() = findViewById<TextView>(R.id.tv_hp).text.toString().toInt()

    fun showCountDown() {
        // Lowers the displayed life points before switching, for example from "3" to "2".
        // onActivityResult calls this only after getHp() > 0.
        findViewById<TextView>(R.id.tv_hp).text = (findViewById<TextView>(R.id.tv_hp).text.toString().toInt() - 1).toString()

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragments(fragmentTransaction)
        // A local copy lets the compiler smart-cast the mutable property.
        var countDownFragment = countDownFragment
        if (countDownFragment == null) {
            val newInstance = RankCountDownFragment()
            this.countDownFragment = newInstance
            countDownFragment = newInstance
            // The fragment is added once. Later calls only show the existing instance and do not
            // create a new one.
            fragmentTransaction.add(R.id.fl_container, countDownFragment)
        } else {
            fragmentTransaction.show(countDownFragment)
        }
        // commit is asynchronous, so the switch happens on a later main-thread pass.
        fragmentTransaction.commit()
    }

    fun showInExam() {
        // Follows the same hide-all-then-show-or-add pattern as showCountDown.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragments(fragmentTransaction)
        var inExamFragment = inExamFragment
        if (inExamFragment == null) {
            val newInstance = RankInExamFragment()
            this.inExamFragment = newInstance
            inExamFragment = newInstance
            fragmentTransaction.add(R.id.fl_container, inExamFragment)
        } else {
            fragmentTransaction.show(inExamFragment)
        }
        fragmentTransaction.commit()
    }

    fun showResult() {
        // Follows the same pattern. This is also the first screen shown on a fresh start.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragments(fragmentTransaction)
        var resultFragment = resultFragment
        if (resultFragment == null) {
            val newInstance = RankResultFragment()
            this.resultFragment = newInstance
            resultFragment = newInstance
            fragmentTransaction.add(R.id.fl_container, resultFragment)
        } else {
            fragmentTransaction.show(resultFragment)
        }
        fragmentTransaction.commit()
    }

    /**
     * Queues a hide for every fragment that exists. The caller's show or add then leaves exactly
     * one visible.
     */
    private fun hideAllFragments(fragmentTransaction: FragmentTransaction) {
        indexFragment?.let { fragmentTransaction.hide(it) }
        countDownFragment?.let { fragmentTransaction.hide(it) }
        inExamFragment?.let { fragmentTransaction.hide(it) }
        resultFragment?.let { fragmentTransaction.hide(it) }
    }

    override fun onBackPressed() {
        // The first visible match decides the action: index and result leave the activity,
        // countdown ignores the press, and in-exam asks for confirmation.
        when {
            indexFragment?.isVisible == true -> super.onBackPressed()

            countDownFragment?.isVisible == true -> return

            inExamFragment?.isVisible == true -> exitDialog.show()

            resultFragment?.isVisible == true -> super.onBackPressed()

            else -> return
        }
    }

    /**
     * Built on the first in-exam back press and reused after that.
     */
    private val exitDialog: HDAlertDialog by lazy {
        val exitDialog = HDAlertDialog(this, "离开可能错过100万大奖，确定离开么？", "确定", "取消")
        exitDialog.setOnConfirmListener(object : HDAlertDialog.OnConfirmListener {
            override fun onConfirm() {
                // Stops the running exam before the activity finishes.
                inExamFragment?.stop()
                finish()
            }
        })
        exitDialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 starts the countdown when life points remain and otherwise shows the
            // no-life-points dialog. Request 2 adds one life point, but only for a logged-in user.
            // Any result other than RESULT_OK is ignored.
            if (requestCode == 1) {
                if (getHp() > 0) showCountDown()
                else RankDialogs.showNoHpDialog()
            } else if (requestCode == 2) {
                if (userService.isLogin()) {
                    // 分享
                    findViewById<TextView>(R.id.tv_hp).text = (findViewById<TextView>(R.id.tv_hp).text.toString().toInt() + 1).toString()
                } else {
                    ToastUtil.show("登陆后获得分享可获得1个生命值～")
                }
            }
        }
    }

    companion object

}
