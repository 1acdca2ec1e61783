/*
 * Goes from programme 302's page to ConfirmOrderActivity and tries both ways of paying, reading
 * StandInServer's fm_orders array directly to see what the app created. The WeChat attempt must
 * leave the array as it was and only show a toast. The rb_payment_method_zhifubao attempt must
 * append one order for programme 302 at 990 and save its ORDER_ID under "pay_orderid". The
 * fragment's init() is called by hand, and FmTesting.forgetStartedActivities empties the
 * started-activity queue before the tap so that Screens.next returns the order page.
 */
package com.welnetro.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.fm.fragment.FMProgramFragment;
import com.welnetro.fm.FmTesting;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The order page of a paid programme: WeChat Pay needs the WeChat app; the other way creates the order, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ConfirmOrderActivityTest {

    /**
     * Reads the newest toast through the tv_toast_content view of its layout; it needs a toast to
     * have been shown, or getLatestToast gives nothing to read.
     */
    static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    @Test
    public void payingCreatesAnUnpaidOrder() throws Exception {
        StandInServer server = StandInServer.start();
        FmTesting.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMProgramActivity.class).putExtra("program_id", "302");
        FMProgramActivity page = Robolectric.buildActivity(FMProgramActivity.class, intent).setup().get();
        ((FMProgramFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_container)).init();
        TextView price = page.findViewById(R.id.tv_subscribe);
        // The subscribe button shows the price once the programme has loaded; waiting for it makes
        // sure the tap below acts on the paid case.
        assertTrue(Screens.runUntil(5000, () -> "￥9.9".equals(price.getText().toString())));
        FmTesting.forgetStartedActivities();
        price.performClick();
        Activity order = Screens.next(3000);
        assertEquals(ConfirmOrderActivity.class, order.getClass());

        JsonArray orders = server.data.getAsJsonArray("fm_orders");
        // Sizes are compared because orders is the live array held in server.data, so it grows in
        // place when the app creates an order.
        int before = orders.size();
        // WeChat Pay (the default) needs the WeChat app, which this device does not have
        order.findViewById(R.id.tv_go_pay).performClick();
        // The result is ignored: this only gives the tap 300 ms to produce its toast.
        Screens.runUntil(300, () -> false);
        assertEquals("你还没有安装微信，请先下载安装", lastToast());
        assertEquals(before, orders.size());

        order.findViewById(R.id.rb_payment_method_zhifubao).performClick();
        order.findViewById(R.id.tv_go_pay).performClick();
        assertTrue(Screens.runUntil(5000, () -> orders.size() == before + 1));
        JsonObject created = orders.get(before).getAsJsonObject();
        assertEquals("302", created.get("BUSINESS_ID").getAsString());
        // The price is stored in hundredths: ￥9.9 shown is 990 here.
        assertEquals(990, created.get("TRADE_PRICE").getAsInt());
        // The order id reaches the app's preferences after the server write, so it is polled for
        // rather than read once.
        assertTrue(Screens.runUntil(3000, () -> created.get("ORDER_ID").getAsString().equals(PreferenceUtils.getString2("pay_orderid"))));
        // no payment arrives: the order stays unpaid and the page keeps waiting ("支付请求中")
        assertEquals(2, created.get("TRADE_STATUS").getAsInt());
        assertEquals(View.VISIBLE, order.findViewById(R.id.fl_dialog).getVisibility());
    }
}
