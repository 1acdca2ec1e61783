/*
 * Opens the order centre from MainActivity's My tab for the signed-in user and reads the first two
 * rows of its RecyclerView for programme name and state. Tapping the action of the unpaid row must
 * start ConfirmOrderActivity for that existing order, with its id as "order_id" and its programme
 * and price on screen.
 */
package com.welnetro.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.fm.FmTesting;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** My tab → 订单中心 lists the user's orders from the server, paid and unpaid; an unpaid one is paid again from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class OrderCenterActivityTest {

    @Test
    public void listsOrdersAndRepaysAnUnpaidOne() throws Exception {
        StandInServer.start();
        FmTesting.signedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The 300 ms pauses, whose results are ignored, let the main screen and then the My tab
        // settle before each tap.
        Screens.runUntil(300, () -> false);
        main.findViewById(R.id.btv_my).performClick();
        Screens.runUntil(300, () -> false);
        // Empties what MainActivity already started, so Screens.next returns the screen this tap
        // opens.
        FmTesting.forgetStartedActivities();
        main.findViewById(R.id.tv_order_center).performClick();
        Activity orders = Screens.next(3000);
        assertEquals(OrderCenterActivity.class, orders.getClass());
        // The paid order is the second row, so its title on screen shows the rows have been bound.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(orders).contains("天文观测入门")));
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // newest first: the unpaid order of 博物学笔记, then the paid one of 天文观测入门
        TextView unpaid = list.getChildAt(0).findViewById(R.id.tv_program_name);
        assertEquals("博物学笔记", unpaid.getText().toString());
        assertEquals("未支付", ((TextView) list.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
        assertEquals("支付成功", ((TextView) list.getChildAt(1).findViewById(R.id.tv_state)).getText().toString());

        list.getChildAt(0).findViewById(R.id.tv_action_state).performClick();
        Activity repay = Screens.next(3000);
        assertEquals(ConfirmOrderActivity.class, repay.getClass());
        // The repay screen gets the existing order's id, so it pays that order instead of another.
        assertEquals("FM202506020002", repay.getIntent().getStringExtra("order_id"));
        assertTrue(Screens.texts(repay).contains("博物学笔记"));
        assertTrue(Screens.texts(repay).contains("￥9.9"));
        // Destroying MainActivity closes its lifecycle before the test ends.
        controller.destroy();
    }
}
