/*
 * Tests the WeChat Pay return path for program 302 priced 9.9. setUp signs in, opens the
 * confirm-order page, taps pay, and captures the PayReq intent sent to WeChat and the server order
 * whose id the app saved under pay_orderid. Each test answers through WXPayEntryActivity with a
 * PayResp. The server order's TRADE_STATUS, not errCode 0 alone, decides whether payment succeeds,
 * and errCode -2 is reported as a cancel.
 */
package com.welnetro.baike3g.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.fm.FmTesting;
import com.welnetro.fm.activity.ConfirmOrderActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.testing.WeChatApp;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** WeChat Pay answers after the order page's PayReq; the order check on the server decides the outcome. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WXPayEntryActivityTest {
    private StandInServer server;
    private ConfirmOrderActivity page;
    /**
     * This is the fm_orders entry whose ORDER_ID equals the saved pay_orderid; editing it changes
     * what the app's order check reads from the server.
     */
    private JsonObject order;

    @Before
    public void payWithWeChat() throws Exception {
        server = StandInServer.start();
        FmTesting.signedIn();
        WeChatApp.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("program_id", "302").putExtra("price", 9.9f);
        page = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        FmTesting.forgetStartedActivities();
        page.findViewById(R.id.tv_go_pay).performClick();
        Intent request = WeChatApp.request(5000);
        String orderId = PreferenceUtils.getString2("pay_orderid");
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("fm_orders")) {
            if (e.getAsJsonObject().get("ORDER_ID").getAsString().equals(orderId)) order = e.getAsJsonObject();
        }
        // The prepay id handed to WeChat embeds the order id, which ties the request to the order
        // found above.
        assertEquals("wx-prepay-" + orderId, request.getStringExtra("_wxapi_payreq_prepayid"));
    }

    /**
     * The outcomes use different toast layouts, so the caller names the TextView: tv_toast_content
     * for failure, tv for success and cancel.
     */
    private static String toast(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    private static PayResp resp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void paidAnswerOfAnUnpaidOrderFails() {
        WeChatApp.answer(WXPayEntryActivity.class, resp(0));
        // Waits until pay_orderid is emptied before checking the outcome.
        assertTrue(Screens.runUntil(8000, () -> PreferenceUtils.getString2("pay_orderid").isEmpty()));
        assertEquals("支付失败", toast(R.id.tv_toast_content));
        // The order was never paid, so despite errCode 0 it ends with TRADE_STATUS 2 and the
        // page's dialog is hidden.
        assertEquals(2, order.get("TRADE_STATUS").getAsInt());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.fl_dialog).getVisibility());
    }

    @Test
    public void paidOrderSucceedsAndCancelIsReported() {
        order.addProperty("TRADE_STATUS", 3); // the payment reaches the server
        WeChatApp.answer(WXPayEntryActivity.class, resp(0));
        assertTrue(Screens.runUntil(8000, page::isFinishing));
        assertEquals("支付成功", toast(R.id.tv));

        // The first page has finished, so a fresh one is built from the same intent to receive the
        // cancel answer.
        page = Robolectric.buildActivity(ConfirmOrderActivity.class, page.getIntent()).setup().get();
        WeChatApp.answer(WXPayEntryActivity.class, resp(-2));
        // A cancel has no state change to wait for, so this runs 300 ms of pending work and
        // ignores the result before the toast is read.
        Screens.runUntil(300, () -> false);
        assertEquals("你已取消支付", toast(R.id.tv));
    }
}
