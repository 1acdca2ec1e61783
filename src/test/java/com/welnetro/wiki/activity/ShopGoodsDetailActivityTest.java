/*
 * Opens a gift's detail page by gift_id and checks that the button reflects whether the signed-in
 * user's coins cover the gift. It then exchanges one gift and checks the server. Both pages are
 * built through open, which waits for the gift's name to load before anything is asserted. After
 * the exchange the page loads again and shows the stock the server now holds.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A gift's page, opened as the shop lists open it, exchanges the gift for the user's coins on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ShopGoodsDetailActivityTest {

    private static ShopGoodsDetailActivity open(String giftId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsDetailActivity.class).putExtra("gift_id", giftId);
        ShopGoodsDetailActivity detail = Robolectric.buildActivity(ShopGoodsDetailActivity.class, intent).setup().get();
        // The name view stays empty until the gift has loaded; the result of runUntil is ignored,
        // so a failed load shows up in the assertions that follow.
        Screens.runUntil(5000, () -> ((android.widget.TextView) detail.findViewById(R.id.tv_name)).getText().length() > 0);
        return detail;
    }

    @Test
    public void exchangePaysCoinsOnTheServer() throws Exception {
        StandInServer server = StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");

        ShopGoodsDetailActivity tooDear = open("9004");
        assertTrue(Screens.texts(tooDear).contains("科普书签"));
        // Gift 9004 costs more than this user holds, so the button reads 百科币不足 and is disabled.
        assertEquals("百科币不足", ((Button) tooDear.findViewById(R.id.btn)).getText().toString());
        assertFalse(tooDear.findViewById(R.id.btn).isEnabled());

        ShopGoodsDetailActivity detail = open("9003");
        assertTrue(Screens.texts(detail).containsAll(java.util.List.of("电子书兑换码", "100", "10元")));
        Button btn = detail.findViewById(R.id.btn);
        assertEquals("立即兑换", btn.getText().toString());
        btn.performClick();
        // The toast is read through EntryDetailActivityTest.toast, a helper of another test class.
        assertTrue(Screens.runUntil(5000, () -> "兑换成功".equals(EntryDetailActivityTest.toast())));
        // The exchange of 9003 at 100 coins leaves the user with 200 in the server's
        // content_coins.
        assertEquals(200, server.data.getAsJsonObject("content_coins").get("iden-2001").getAsInt());
        // the page loads again with the stock the server now holds
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(detail).contains("98个")));
    }
}
