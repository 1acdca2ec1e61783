/*
 * Checks the quiz wallet as seen from the My page. RankTestUser.signIn restores a signed-in user
 * in setUp, and signOut clears it in tearDown, because that login is kept in static fields that
 * would otherwise carry into other tests. myPage builds MainActivity and switches to the My tab.
 * The tests poll the wallet total, open RankAccountActivity, cash out through its dialog, and then
 * read the server's JSON to confirm that the balances moved.
 */
package com.welnetro.rank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.rank.RankTestUser;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The quiz wallet, reached from the wallet of the My page: the quiz balance, and cash-out to an Alipay account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RankAccountActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        RankTestUser.signIn();
    }

    @After
    public void tearDown() {
        RankTestUser.signOut();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MainActivity myPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is always false, so this call only lets 500 ms of pending startup work run
        // before the tab click; its result is ignored.
        Screens.runUntil(500, () -> false);
        main.findViewById(R.id.btv_my).performClick();
        return main;
    }

    /** The My page shows the quiz wallet total the server holds (fen / 100). */
    @Test
    public void myPageShowsQuizWallet() {
        MainActivity main = myPage();
        // The server holds amounts in fen. The My page shows 25.5, while the account screen
        // formats the same balance with two decimals as 25.50.
        assertTrue(Screens.runUntil(5000, () -> text(main, R.id.tv_baike_wallet).equals("25.5")));
    }

    /** Wallet → cash-out with name and Alipay account; the server freezes the balance and lists the cash-out. */
    @Test
    public void cashOutMovesBalanceToCashOuts() {
        MainActivity main = myPage();
        assertTrue(Screens.runUntil(5000, () -> text(main, R.id.tv_baike_wallet).equals("25.5")));
        // Drops the activities started so far, so that Screens.next returns the one the wallet
        // click starts.
        RankTestUser.forgetStarted();
        main.findViewById(R.id.cl_baike_wallet).performClick();
        Activity account = Screens.next(2000);
        assertTrue(account instanceof RankAccountActivity);
        assertEquals("25.50", text(account, R.id.tv_money));
        assertEquals("30.50", text(account, R.id.tv_global_money));
        account.findViewById(R.id.tv_get_money).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("王小明");
        ((EditText) dialog.findViewById(R.id.et_account)).setText("xiaoming@alipay.example");
        dialog.findViewById(R.id.btn_get_cash).performClick();
        assertTrue(Screens.runUntil(5000, () -> text(account, R.id.tv_money).equals("0.00")));
        // After the cash-out the whole 2550 fen balance moves: TOTAL_ACCOUNT drops to 0,
        // FREEZE_ACCOUNT becomes 3050 (the 30.50 shown as tv_global_money beforehand), and the
        // newest rank_account_details entry records 2550 fen together with the Alipay account that
        // was typed in.
        JsonObject user = server.data.getAsJsonObject("rank_users").getAsJsonObject(RankTestUser.IDEN);
        assertEquals("0", user.get("TOTAL_ACCOUNT").getAsString());
        assertEquals("3050", user.get("FREEZE_ACCOUNT").getAsString());
        JsonArray details = server.data.getAsJsonArray("rank_account_details");
        JsonObject last = details.get(details.size() - 1).getAsJsonObject();
        assertEquals("2550", last.get("CASH_ACCOUNT").getAsString());
        assertEquals("xiaoming@alipay.example", last.get("ALIPAY_ACCOUNT").getAsString());
    }
}
