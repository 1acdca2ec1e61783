/*
 * Hosts four bottom-tab pages in one container and switches between them by hiding every child
 * page, then showing or lazily adding the chosen one in a single transaction. The bottom bar
 * reports selections through its listener, which is attached only while the fragment is resumed. A
 * bus message asking for the shop tab while paused is stored in pendingAction and replayed in
 * onResume. Other bus messages start and stop a spinning refresh icon, which tab switches and the
 * robot button also reset. Back keys, activity results and hidden-state changes are passed to
 * whichever child page is visible.
 */
package com.welnetro.wiki.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.baike3g.BuildConfig
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.FMService
import com.welnetro.base.util.ToastUtils
import com.welnetro.lore.fragment.LoreFragment
import com.welnetro.rank.core.RankHelper
import com.welnetro.wiki.view.BottomTabView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.fragment_home_container.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class HomeContainerFragment : BaseFragment(), View.OnClickListener, BottomTabView.Listener {

    /**
     * Child page references stay null until a tab is first chosen or until they are recovered
     * after a restore. Keeping them means each page is added once and only shown or hidden after
     * that.
     */
    private var loreFragment: BaseFragment? = null
    private var homeViewFragment: HomeViewFragment? = null
    private var shopFragment: ShopFragment? = null
    private var myFragment: MyFragment? = null

    /**
     * Holds at most one deferred action: a later message overwrites an earlier one, and onResume
     * clears it after running it.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * May stay null; every use goes through a safe call, so tab switching works without it.
     */
    private var fmService: FMService? = null

    fun setFmService(fmService: FMService?)
    {
        this.fmService = fmService
    }

    /**
     * Registration here is paired with the unregister in onDestroy.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        if (savedInstanceState == null) {
            // The listener is set before the main tab is checked, so the bar can report that first
            // selection.
            bnv.listener = this
            btv_main.checked = true
        } else {
            // 重新获取自己管理的fragment
            val fragments = childFragmentManager.fragments
            // After a restore the child manager has already re-created the pages. Rebinding them
            // by type, instead of adding new ones, keeps duplicates from stacking in the
            // container.
            for (fragment in fragments) {
                when (fragment) {
                    is LoreFragment -> loreFragment = fragment
                    is HomeViewFragment -> homeViewFragment = fragment
                    is ShopFragment -> shopFragment = fragment
                    is MyFragment -> myFragment = fragment
                }
            }
        }
        // 答题按钮的点击事件
        iv_robot.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // onPause cleared the listener, so it is set again before the pending action runs. This
        // lets a deferred shop selection reach onTabSelected.
        bnv.listener = this
        pendingAction?.invoke()
        pendingAction = null
    }
    override fun onPause() {
        super.onPause()
        // With no listener, tab changes while paused commit no transactions, since a commit after
        // state is saved throws.
        bnv.listener = null
    }

    override fun onTabSelected(view: BottomTabView?) {

        val transaction = childFragmentManager.beginTransaction()

        // Hiding everything first leaves only the chosen page visible among those created. For
        // example, going from main to shop hides the lore page, then adds the shop page on the
        // first visit or shows it on later ones.
        hideAllFragments(transaction)

        when (view) {
            btv_main -> {
                EventTracker.sendEvent("event_index_button")

                fmService?.bindTag("index")
                loreFragment?.let {
                    transaction.show(it)
                } ?: let {
                    // The lore page comes from a router path and is cast to BaseFragment. Unlike
                    // the other pages, it is added with a tag.
                    loreFragment = ARouter.getInstance().build("/Lore/LoreFragment")
                            .navigation() as BaseFragment
                    transaction.add(R.id.fl_home_tab_container, loreFragment!!, "LoreFragment")
                }
            }
            btv_discovery -> {
                // Leaving the main tab stops the spinning icon and restores its normal image; the
                // main branch itself never resets it.
                if (iv_loading.animation != null) {
                    iv_loading.clearAnimation()
                    iv_loading.setImageResource(R.drawable.home_main_selector)
                }

                EventTracker.sendEvent("event_discovery_button")

                fmService?.bindTag("discovery")
                homeViewFragment?.let {
                    transaction.show(it)
                } ?: let {
                    homeViewFragment = HomeViewFragment()
                    transaction.add(R.id.fl_home_tab_container, homeViewFragment!!)
                }
            }
            btv_shop -> {

                EventTracker.sendEvent("event_mall_button")

                if (iv_loading.animation != null) {
                    iv_loading.clearAnimation()
                    iv_loading.setImageResource(R.drawable.home_main_selector)
                }


                // The shop branch sends two tracking events and binds the "fm" tag.
                EventTracker.sendEvent("event_FM_button")
                fmService?.bindTag("fm")
                shopFragment?.let {
                    transaction.show(it)
                } ?: let {
                    shopFragment = ShopFragment()
                    transaction.add(R.id.fl_home_tab_container, shopFragment!!)
                }
            }
            btv_my -> {
                if (iv_loading.animation != null) {
                    iv_loading.clearAnimation()
                    iv_loading.setImageResource(R.drawable.home_main_selector)
                }

                EventTracker.sendEvent("event_I_button")

                // The my tab hides the FM bar instead of binding a tag.
                fmService?.hideBar()

                myFragment?.let {
                    transaction.show(it)
                } ?: let {
                    myFragment = MyFragment()
                    transaction.add(R.id.fl_home_tab_container, myFragment!!)
                }
            }
        }

        // One commit applies all the hides and the single show together.
        transaction.commit()
    }

    override fun onTabReselected(view: BottomTabView?) {
        if (view == btv_main) {
            // A reselect posts the refresh only while the icon is idle, so repeated taps during a
            // spin post nothing more.
            if (iv_loading.animation == null) {
                EventBus.getDefault().post("", "refresh_home_list")
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // On restore, the checked tab decides which page gets fits-system-windows reapplied. The
        // first match in the order main, discovery, shop, my wins.
        if (savedInstanceState != null) {
            when {
                btv_main.checked -> loreFragment?.applyFitsSystemWindows(true)
                btv_discovery.checked -> homeViewFragment?.applyFitsSystemWindows(true)
                btv_shop.checked -> shopFragment?.applyFitsSystemWindows(true)
                btv_my.checked -> myFragment?.applyFitsSystemWindows(true)
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {
            iv_robot -> {
                // 如果是 debug 版本，则跳转到封面页
                when(BuildConfig.BUILD_TYPE) {
                    "beta" -> {
                        ARouter.getInstance().build("/rank/RankConfigActivity").navigation()
                    }
                    "debug" ->{
                        ARouter.getInstance().build("/rank/RankCoverActivity").navigation()
                    }
                    else -> {
                        if (RankHelper.isEmulator()) { // 模拟器不能进入答题页
                            ToastUtils.showToast("请使用真机作答")
                            // Returning here skips the icon reset below.
                            return
                        } else {
                            EventTracker.sendEvent("event_answer_button")
                            ARouter.getInstance().build("/rank/RankCoverActivity").navigation()
                        }
                    }
                }
                // Reached after navigating for beta, debug or a non-emulator device.
                if (iv_loading.animation != null) {
                    iv_loading.clearAnimation()
                    iv_loading.setImageResource(R.drawable.home_main_selector)
                }
            }
        }
    }

    /**
     * 开启底部Tab动画
     */
    @Subscriber(tag = "start_bottom_gif")
    private fun startBottomGif(msg: String) {
        iv_loading.setImageResource(R.drawable.icon_main_refresh)
        // The rotation is loaded from a resource and set to repeat forever at constant speed.
        val animation = AnimationUtils.loadAnimation(activity, R.anim.anim_main_bottom_route)
        animation.setRepeatCount(Animation.INFINITE)
        animation.interpolator = LinearInterpolator() // 匀速转动
        iv_loading.startAnimation(animation)
    }

    /**
     * 停止底部Tab动画
     */
    @Subscriber(tag = "stop_bottom_gif")
    private fun stopBottomGif(msg: String) {
        // Does nothing when the icon is not animating, the same as the reset done on tab switches.
        if (iv_loading.animation != null) {
            iv_loading.clearAnimation()
            iv_loading.setImageResource(R.drawable.home_main_selector)
        }
    }

    /**
     * 显示商城页
     */
    @Subscriber(tag = "showShopFragment")
    private fun showShopFragment(index: Int) {
        // When resumed, checking the shop tab lets the listener switch at once. Otherwise the
        // listener is null, so the check is deferred to onResume.
        if (isResumed) {
            btv_shop?.checked = true
        } else {
            pendingAction = {
                btv_shop?.checked = true
            }
        }
    }

    private fun hideAllFragments(transaction: FragmentTransaction) {
        // Each page that has been created gets hidden; null ones are skipped.
        loreFragment?.let(transaction::hide)
        homeViewFragment?.let(transaction::hide)
        shopFragment?.let(transaction::hide)
        myFragment?.let(transaction::hide)
    }

    override fun getLayoutId() = R.layout.fragment_home_container

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Passes the container's hidden state to the first visible child. Only the lore and
        // discovery pages rebind an FM tag, and only when the container is shown again.
        when {
            loreFragment?.isVisible == true -> {
                if (!hidden) {
                    fmService?.bindTag("index")
                }
                loreFragment?.applyFitsSystemWindows(!hidden)
            }
            homeViewFragment?.isVisible == true -> {
                if (!hidden) {
                    fmService?.bindTag("discovery")
                }
                homeViewFragment?.applyFitsSystemWindows(!hidden)
            }
            shopFragment?.isVisible == true -> shopFragment?.applyFitsSystemWindows(!hidden)
            myFragment?.isVisible == true -> myFragment?.applyFitsSystemWindows(!hidden)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the shop page if it is visible, else to the lore page. The other pages
        // receive none.
        when {
            shopFragment?.isVisible == true -> shopFragment!!.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            loreFragment?.isVisible == true -> loreFragment!!.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    override fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return when {
                // On the discovery page, a web view with history steps back and consumes the key.
                homeViewFragment?.isVisible == true && homeViewFragment?.canWebViewGoBack() == true -> {
                    homeViewFragment!!.goBackInWebView()
                    true
                }
                // On the lore page, the video manager's boolean result is returned, telling
                // whether it left full screen.
                loreFragment?.isVisible == true -> GSYVideoManager.backFromWindowFull(activity)
                else -> false
            }
        }
        // False lets the caller handle the key itself.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
