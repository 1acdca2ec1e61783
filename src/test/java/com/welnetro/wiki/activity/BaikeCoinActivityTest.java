/*
 * Three tests cover the coin screen. The first exchanges a gift in the shop, then opens the coin
 * screen from the "me" tab and checks that the spend appears in the coin log and the gift in the
 * second tab. The second picks a month in the date dialog and expects that month's log. The third
 * signs in as a user the server rejects, so the gift list fails, and checks that retry reloads it
 * without closing the screen.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;

import com.cncoderx.wheelview.Wheel3DView;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.fragment.GotGiftDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The coin log of this month and the exchanged gifts, opened from the "me" tab, hold an exchange made in the shop; other months' logs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class BaikeCoinActivityTest {

    @Test
    public void anExchangeShowsAsSpentCoinsAndAsAGift() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        Intent gift = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsDetailActivity.class).putExtra("gift_id", "9003");
        ShopGoodsDetailActivity detail = Robolectric.buildActivity(ShopGoodsDetailActivity.class, gift).setup().get();
        // The button must first read the exchange label, showing the gift has loaded, before the
        // tap can exchange it.
        assertTrue(Screens.runUntil(5000, () -> "立即兑换".equals(((Button) detail.findViewById(R.id.btn)).getText().toString())));
        detail.findViewById(R.id.btn).performClick();
        // The success toast confirms the exchange before the log is opened.
        assertTrue(Screens.runUntil(5000, () -> "兑换成功".equals(MyTab.toast())));

        BaikeCoinActivity coins = MyTab.tap(MyTab.open(), R.id.ll_baike_coin);
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(coins).containsAll(List.of("兑换礼品：电子书兑换码", "-100"))));
        ((TabLayout) coins.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab lists exchanged gifts, so it is selected before the gift and its status
        // are checked.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(coins).containsAll(List.of("电子书兑换码", "兑换成功"))));
    }

    @Test
    public void aPickedMonthShowsThatMonthsLog() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        BaikeCoinActivity coins = MyTab.tap(MyTab.open(), R.id.ll_baike_coin);
        coins.findViewById(R.id.fl_date_pick).performClick();
        // The newest dialog is the date picker that the click just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Wheel3DView) picker.findViewById(R.id.wheel_year)).setCurrentIndex(2025 - 2000);
        ((Wheel3DView) picker.findViewById(R.id.wheel_month)).setCurrentIndex(11);
        // The wheels are at index 25 and index 11, and the expected header "2025-12" shows a year
        // counted from 2000 and a zero-based month, so 11 is the twelfth month.
        picker.findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(coins).containsAll(List.of("2025-12", "完成任务：完善天文词条摘要", "+200", "编辑词条“银杏”", "+100"))));
    }

    @Test
    public void retryOnAFailedGiftListLoadsItAgain() throws Exception {
        StandInServer.start();
        ContentTesting.signedIn("iden-9999", "无名"); // a user the server does not know: the gift list fails
        // The screen is built directly, not from the "me" tab, for the unknown user.
        BaikeCoinActivity coins = Robolectric.buildActivity(BaikeCoinActivity.class).setup().get();
        // get() throws if no gift fragment is attached, which fails the test.
        View gifts = coins.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GotGiftDetailFragment).findFirst().get().getView();
        // The retry view may not exist until the failed load has inflated it, hence the null
        // check.
        assertTrue(Screens.runUntil(5000, () -> gifts.findViewById(R.id.tv_retry) != null && gifts.findViewById(R.id.tv_retry).isShown()));
        gifts.findViewById(R.id.tv_retry).performClick();
        assertFalse(coins.isFinishing());
        // The same unknown user still fails, so retry shows again after the repeated load.
        assertTrue(Screens.runUntil(5000, () -> gifts.findViewById(R.id.tv_retry).isShown()));
    }
}
