/*
 * Opens the quiz cover from MainActivity's centre tab button and checks what it shows and what it
 * starts, signed in or out, against StandInServer's data. openCoverFromTabBar lets the main screen
 * settle, forgets the activities its start produced and returns the next started one, so each test
 * gets the cover that the click started. Signed-in tests call RankTestUser.signIn first, and
 * tearDown signs out after every test because the login sits in static fields. The invite test
 * reads the server's rank_users entry afterwards, and the share tests capture the next started
 * Intent and check its extras.
 */
package com.welnetro.rank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The quiz cover, opened by the centre button of the tab bar (a release build on a device Robolectric's Build does not flag as an emulator). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RankCoverActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        RankTestUser.signOut();
    }

    private static Activity openCoverFromTabBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is always false, so this only waits 500 ms for MainActivity's startup work
        // before forgetStarted clears what that startup launched.
        Screens.runUntil(500, () -> false);
        RankTestUser.forgetStarted();
        main.findViewById(R.id.iv_robot).performClick();
        return Screens.next(2000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signed in, the cover shows the user's quiz balance, revive cards, the next live show with its bonus, and the CMS activity. */
    @Test
    public void coverShowsBalanceAndNextShow() {
        RankTestUser.signIn();
        Activity cover = openCoverFromTabBar();
        assertTrue(cover instanceof RankCoverActivity);
        // The balance is polled because it arrives asynchronously; once it shows 25.50, the
        // remaining fields are read without polling. tv_cheat holds the revive card count, 2
        // before any invite code is entered.
        assertTrue(Screens.runUntil(5000, () -> text(cover, R.id.tv_account).equals("25.50")));
        assertEquals("2", text(cover, R.id.tv_cheat));
        assertEquals("20:00", text(cover, R.id.tv_time));
        assertEquals("2030年6月1日", text(cover, R.id.tv_date));
        // The show's bonus is displayed abbreviated as 5万.
        assertEquals("5万", text(cover, R.id.tv_total_money));
        assertTrue(Screens.runUntil(3000, () -> text(cover, R.id.btn_invite_friend).equals("邀请好友得复活卡")));
    }

    /** Signed out, the cover shows the next live show and the login buttons. */
    @Test
    public void signedOutCoverShowsNextShow() {
        // There is no signIn here; tearDown's signOut still runs and only resets the static login
        // fields.
        Activity cover = openCoverFromTabBar();
        assertTrue(cover instanceof RankCoverActivity);
        assertTrue(Screens.runUntil(5000, () -> text(cover, R.id.tv_total_money).equals("5万")));
        assertEquals("20:00", text(cover, R.id.tv_time));
        assertTrue(cover.findViewById(R.id.btn_phone_login).isShown());
    }

    /** Another user's invite code gives one revive card, once; an unknown code gets the server's message. */
    @Test
    public void inviteCodeAddsReviveCard() {
        RankTestUser.signIn();
        Activity cover = openCoverFromTabBar();
        assertTrue(Screens.runUntil(5000, () -> cover.findViewById(R.id.btn_input_cheat_code).isShown()));
        cover.findViewById(R.id.btn_input_cheat_code).performClick();
        // Both attempts use the same dialog. The unknown code must make tv_error_info visible with
        // the server's message, and then XH1002 is submitted in the same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_invite_code)).setText("NOSUCH");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertTrue(Screens.runUntil(3000, () -> dialog.findViewById(R.id.tv_error_info).isShown()));
        assertEquals("邀请码不存在", ((TextView) dialog.findViewById(R.id.tv_error_info)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_invite_code)).setText("XH1002");
        dialog.findViewById(R.id.btn_submit).performClick();
        // The valid code adds one revive card, taking the count from 2 to 3 on screen; the
        // server's entry for the user then holds CHEAT_ACCOUNT 3 and CHEAT_STATE 1.
        assertTrue(Screens.runUntil(3000, () -> text(cover, R.id.tv_cheat).equals("3")));
        JsonObject user = server.data.getAsJsonObject("rank_users").getAsJsonObject(RankTestUser.IDEN);
        assertEquals("1", user.get("CHEAT_STATE").getAsString());
        assertEquals("3", user.get("CHEAT_ACCOUNT").getAsString());
    }

    /** The cover's share button, a platform picked: the share screen gets the share texts the server holds. */
    @Test
    public void shareTakesServerShareTexts() {
        RankTestUser.signIn();
        Activity cover = openCoverFromTabBar();
        assertTrue(Screens.runUntil(5000, () -> text(cover, R.id.tv_account).equals("25.50")));
        RankTestUser.forgetStarted();
        cover.findViewById(R.id.iv_share).performClick();
        // The share click shows a PopupWindow rather than starting an activity. Item 0 of its
        // platform grid is clicked, and that choice must reach ShareActionActivity as position 0.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView platforms = popup.getContentView().findViewById(R.id.gv_share);
        platforms.performItemClick(null, 0, 0);
        // The one-element array lets the polling lambda keep the Intent it finds, since a lambda
        // cannot assign a local variable. Each poll takes the next recorded started activity off
        // Robolectric's queue until one appears.
        Intent[] started = new Intent[1];
        assertTrue(Screens.runUntil(3000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("com.welnetro.share.activity.ShareActionActivity", started[0].getComponent().getClassName());
        assertEquals("知识大淘金，答题赢奖金", started[0].getStringExtra("title"));
        assertEquals("http://www.rank.example/tuijian/share.html", started[0].getStringExtra("target_url"));
        assertEquals(0, started[0].getIntExtra("position", -1));
    }

    /** "invite friends", a platform picked: the share screen gets the invite picture drawn with the user's invite code. */
    @Test
    public void inviteFriendsSharesInvitePicture() {
        RankTestUser.signIn();
        Activity cover = openCoverFromTabBar();
        assertTrue(Screens.runUntil(5000, () -> text(cover, R.id.tv_account).equals("25.50")));
        RankTestUser.forgetStarted();
        cover.findViewById(R.id.btn_invite_friend).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The invite popup shows the signed-in user's own code, XM1001, which differs from the
        // XH1002 entered in the invite-code test.
        assertEquals("XM1001", ((TextView) popup.getContentView().findViewById(R.id.tv_cheat_code)).getText().toString());
        popup.getContentView().findViewById(R.id.tv_wx).performClick();
        Intent[] started = new Intent[1];
        // Only a non-empty bitmap byte array in the started Intent is checked, not the picture's
        // content; the wait here is 8 s.
        assertTrue(Screens.runUntil(8000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("com.welnetro.share.activity.ShareActionActivity", started[0].getComponent().getClassName());
        byte[] picture = started[0].getByteArrayExtra("bitmap");
        assertTrue(picture != null && picture.length > 0);
    }
}
