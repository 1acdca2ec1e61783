/*
 * Shows a ranking user's cash account, lets them withdraw the balance or share an invite, and
 * rewards each completed share. Balances arrive as numeric strings in the launching intent and are
 * divided by 100 for display. Any missing or unparsable balance closes the screen before its
 * layout is set. Withdrawal is a signed Volley POST whose success and error listeners re-enable
 * the dialog's button, and the request carries this activity as its tag so onDestroy can cancel
 * it. A share started from the popup comes back through onActivityResult under REQUEST_SHARE,
 * which then reports the daily share and bumps the shown count.
 */
package com.welnetro.rank.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.welnetro.base.BaseApplication
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.bean.RankUserInfo
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.base.service.VersionService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.UiUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog
import com.welnetro.rank.R
import com.welnetro.rank.bean.RankCoverCMSBean
import com.welnetro.rank.core.RankHelper
import com.welnetro.rank.core.ShareConfigManager
import com.welnetro.rank.view.GetCashDialog
import com.welnetro.rank.view.InfoDialog
import com.welnetro.rank.view.SharePopup
import com.welnetro.rank.view.ReviveCardDialog
import com.wx.goodview.GoodView
import kotlinx.android.synthetic.main.activity_rank_account.*
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/rank/RankAccountActivity")
class RankAccountActivity: BaseActivity() {

    companion object {
        /**
         * Request code passed both to SharePopup and to the share activity navigation, so
         * onActivityResult can pick out share results.
         */
        const val REQUEST_SHARE = 4
    }

    /**
     * Holds the last dialog shown from the withdraw tap, so onDestroy can dismiss it if it is
     * still on screen.
     */
    private var currentDialog: Dialog? = null
    private var userId: String? = null
    private var userNick: String? = null
    private var cheatCount = 0
    private var avatarUrl: String? = null
    /**
     * Floating "+1" shown over tv_cheat each time a share is rewarded.
     */
    private val goodView by lazy {
        GoodView(this).apply{
            this.setTextInfo("+1", Color.parseColor("#FC316C"), 16)
        }
    }

    /**
     * Built on the first invite tap only. showCheatCode gets userId as it stands at that moment,
     * which is null if fetchUserInfo has not called back yet. After the invite image is generated,
     * navigation is skipped when the activity is no longer resumed.
     */
    private val shareWindow by lazy {
        SharePopup(this, REQUEST_SHARE, object : ShareCallback {
            override fun onPlatformSelected(position: Int) {
                EventTracker.sendEvent("event_answer_account_invitingshare_popup") {
                    it.put("channel", UiUtils.getChannelName(position))
                }
                ToastUtils.showToast("正在生成分享内容")
                RankHelper.generateInviteImage(this@RankAccountActivity, fl_parent.width, fl_parent.height, avatarUrl, cheatCode) {
                    if (!this@RankAccountActivity.isResumed) {
                        return@generateInviteImage
                    }
                    ARouter.getInstance().build("/share/ShareActionActivity")
                            .withByteArray("bitmap", it)
                            .withInt("position", position)
                            .navigation(this@RankAccountActivity, REQUEST_SHARE)
                }
            }
        }).apply {
            this.showCheatCode(userId, cheatCode)
        }
    }

    private val userInfo: RankUserInfo? by lazy { intent.getParcelableExtra<RankUserInfo>("user_info") }
    private val cmsBean: RankCoverCMSBean? by lazy { intent.getParcelableExtra<RankCoverCMSBean>("cms") }
    /**
     * Falls back to an empty code when the intent has no user info.
     */
    private val cheatCode by lazy { userInfo?.CHEAT_CODE ?: "" }
    private val userService by lazy{ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    private val versionService by lazy { ARouter.getInstance().build("/app/VersionService").navigation() as VersionService }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A count that does not parse as an Int shows as 0 rather than closing the screen.
        cheatCount = userInfo?.CHEAT_ACCOUNT?.toIntOrNull() ?: 0
        val totalAccount = userInfo?.TOTAL_ACCOUNT?.toDoubleOrNull()
        val freezeAccount = userInfo?.FREEZE_ACCOUNT?.toDoubleOrNull()
        val cashAccount = userInfo?.CASH_ACCOUNT?.toDoubleOrNull()
        val bonusAccount = userInfo?.BONUS_ACCOUNT?.toDoubleOrNull()
        // The return is needed because the synthetic view accessors below would find no views
        // before setContentView.
        if (userInfo == null || totalAccount == null
                || freezeAccount == null || cashAccount == null || bonusAccount == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_rank_account)
        iv_title_left.setOnClickListener(this)
        // Example: total 1500, freeze 300 and cash 200 give a shown total of 20. With bonus 500,
        // the first line below shows 15 and the second shows 5.
        tv_global_money.text = RankHelper.formatNumber((totalAccount + freezeAccount + cashAccount) / 100)
        tv_total_bonus.text = RankHelper.formatNumber((totalAccount + freezeAccount + cashAccount - bonusAccount) / 100) + "元"
        tv_total_profit.text = RankHelper.formatNumber(bonusAccount / 100) + "元"
        tv_money.text = RankHelper.formatNumber(totalAccount / 100)
        // Name, id and avatar arrive asynchronously. Until then userId and userNick stay null, and
        // submitWithdrawal refuses to send.
        userService.fetchUserInfo(this) { _, userId, nickName, headIcon ->
            tv_name.text = nickName
            this.userId = userId
            this.userNick = nickName
            this.avatarUrl = headIcon
            Glide.with(this).load(headIcon).dontAnimate().into(civ_head)
        }
        tv_cheat.text = cheatCount.toString()
        // With a CMS bean, the button opens the help page instead of the share popup. In that case
        // onClick's btn_invite_friend branch is never reached, because its listener is replaced.
        if (cmsBean == null) {
            btn_invite_friend.setOnClickListener(this)
        } else {
            btn_invite_friend.text = cmsBean?.actButton2Txt
            btn_invite_friend.setOnClickListener {
                val intent = Intent(this, RankHelpActivity::class.java)
                intent.putExtra("url", cmsBean?.jumpUrl)
                intent.putExtra("light_theme", false)
                intent.putExtra("cheat_code", cheatCode)
                startActivity(intent)
                overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            }
        }
        tv_money_detail.setOnClickListener(this)
        tv_money_record.setOnClickListener(this)
        tv_get_money.setOnClickListener(this)
    }

    /**
     * The same detail screen serves both links. Opening the record view only adds current_item =
     * 1.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            tv_money_detail -> {
                startActivity(Intent(this, RankMoneyDetailActivity::class.java))
                overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            }
            tv_money_record -> {
                startActivity(Intent(this, RankMoneyDetailActivity::class.java).apply {
                    this.putExtra("current_item", 1)
                })
                overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            }
            tv_get_money -> {
                EventTracker.sendEvent("event_answer_account_withdrawals_button")
                RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}———点击提现")
                // Parses the shown balance back to a number. For example, 1500 stored becomes
                // 15.00, which is below 20 and so shows the info dialog instead of the cash
                // dialog.
                if (tv_money.text.toString().toFloat() < 20) {
                    rankInfoDialog.show()
                    currentDialog = rankInfoDialog
                } else {
                    rankGetCashDialog.show()
                    currentDialog = rankGetCashDialog
                }
            }

            btn_invite_friend -> {
                EventTracker.sendEvent("event_answer_account_invitingshare_button")
                shareWindow.showAtLocation(fl_parent, Gravity.BOTTOM, 0, 0)
            }

        }
    }

    /**
     * The lambda passed to InfoDialog.create finishes this activity.
     */
    private val rankInfoDialog: InfoDialog by lazy {
        InfoDialog.create(this) {
            finish()
        }.apply {
            this.setReason("抱歉，奖金大于20元才能提现。期待你的更佳表现。")
            this.setIconRes(R.drawable.ic_rank_account_get_money)
            this.setButtonMode(1)
        }
    }

    private val pd by lazy {
        ProgressDialog.createProgressDialog(this)
    }

    private val rankGetCashDialog: GetCashDialog by lazy {
        GetCashDialog.create(this) { name, account ->
            submitWithdrawal(name, account)
        }
    }

    /**
     * Looked up lazily inside the cash dialog and nullable, so every enable/disable call is a
     * no-op if the view is absent.
     */
    private val btnCash by lazy { rankGetCashDialog.findViewById(R.id.btn_get_cash) as Button? }

    private val queue by lazy{ VolleyUtils.getRequestQueue() }
    /**
     * Blank name or account, or user info not yet fetched, stops the request before the progress
     * dialog and button state change.
     */
    private fun submitWithdrawal(name: String, account: String) {
        if (name.trim() == "" || account.trim() == "") {
            ToastUtils.showToast("支付宝账号或用户名为空")
            return
        }
        if (userId == null || userNick == null) {
            ToastUtils.showToast("用户信息获取中，请稍后再试")
            return
        }
        pd.show()
        // Disabled so repeat taps cannot queue duplicate withdrawals. Both listeners turn it back
        // on.
        btnCash?.isEnabled = false
        queue.add(object : StringRequest(
                Request.Method.POST, "http://api.example/liveGetCash.do",
                cashSuccessListener,
                cashErrorListener
        ) {
            // Volley calls this when it builds the request body, after submitWithdrawal's null
            // check. The !! on userId and userNick relies on that check. Device id and IP are read
            // again for the map, so they must return the same values as in the signed string or
            // the sign will not match.
            override fun getParams(): Map<String, String>? {
                // The signature covers the full query string with the private key appended
                val str = (StringBuffer("http://api.example/liveGetCash.do").append("?userIdEn=")
                        .append(userId)
                        .append("&userNick=").append(userNick)
                        .append("&mobileType=android")
                        .append("&imei=").append(CommonTool.getDeviceId())
                        .append("&accessIp=").append(CommonTool.getIPAddress(BaseApplication.getApplication()))
                        .append("&sourceId=${versionService.getVersionName()}")
                        .append("&userRealName=").append(name)
                        .append("&alipayAccount=").append(account)
                        .toString()) + "&privateKey=<private-key>"

                // The MD5 of that string is sent as sign, alongside the same fields in plain form.
                val sign = CommonTool.md5(str)
                val map = HashMap<String, String>()
                map.put("userIdEn", userId!!)
                map.put("userNick", userNick!!)
                map.put("mobileType", "android")
                map.put("imei", CommonTool.getDeviceId())
                map.put("accessIp", CommonTool.getIPAddress(BaseApplication.getApplication()))
                map.put("sourceId", versionService.getVersionName())
                map.put("userRealName", name)
                map.put("alipayAccount", account)
                map.put("sign", sign)
                return map
            }
        }.apply { this.setTag(this@RankAccountActivity) })
    }
    /**
     * A response may arrive after the screen is gone, so the destroyed check comes before any
     * dialog or view is touched.
     */
    private val cashSuccessListener = Response.Listener<String> {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return@Listener
        }
        pd.dismiss()
        btnCash?.isEnabled = true
        try {
            val jsonObject = JSONObject(it)
            RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}———successListener提现返回：$jsonObject")
            val result = jsonObject.optInt("result")
            // Only result 1 counts as success. It zeroes the shown balance and sets RESULT_OK so
            // the caller can refresh. Any other result shows the server's msg, or a fixed fallback
            // when msg is empty.
            if (result == 1) {
                ToastUtils.showToast("提现成功，预计2小时内到账")
                rankGetCashDialog.dismiss()
                tv_money.text = "0.00"
                setResult(Activity.RESULT_OK)
            } else {
                val msg = jsonObject.optString("msg")
                ToastUtils.showToast(if (TextUtils.isEmpty(msg)) "提现失败，请检查你的支付宝账号或用户名！" else msg)
            }
        } catch (e: JSONException) {
            ToastUtils.showToast("网络错误")
        }
    }
    /**
     * Covers transport failures and error status codes, and logs the Volley message to the answer
     * log.
     */
    private val cashErrorListener = Response.ErrorListener {
        ToastUtils.showToast("网络错误")
        pd.dismiss()
        btnCash?.isEnabled = true
        RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}———提现返回——errorListener：" + it.message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
            // Runs only for a share that returned RESULT_OK. The callback adds one to the local
            // count without refetching, animates it, and shows the revive card only while the
            // screen is resumed.
            ShareConfigManager.requestDailyShare(this, versionService, userId, userNick) {
                if (ActivityUtils.isActivityDestroyed(this)) {
                    return@requestDailyShare
                }
                cheatCount += 1
                goodView.show(tv_cheat)
                tv_cheat.text = cheatCount.toString()
                if (this.isResumed) {
                    ReviveCardDialog.create(this).show()
                }
                setResult(Activity.RESULT_OK)
            }
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its window.
        currentDialog?.run {
            if (this.isShowing) {
                this.dismiss()
            }
        }
        // Cancels every request tagged with this activity, so Volley delivers no later response to
        // these listeners.
        queue.cancelAll(this)
        super.onDestroy()
    }
}
