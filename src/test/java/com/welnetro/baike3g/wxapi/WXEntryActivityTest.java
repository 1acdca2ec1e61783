/*
 * Tests WeChat sign-in from start to finish. A screen asks WeChat to sign in, the test reads that
 * request back as a SendAuth.Req and returns a SendAuth.Resp through WXEntryActivity, then checks
 * the app's login state and the server's account_users data. setUp runs before each test, so every
 * test starts with a new server, signed out, with WeChat installed. Three tests grant access with
 * a code and one denies it. With a code, the signed-in state and the code decide whether an
 * account is created, logged in or bound.
 */
package com.welnetro.baike3g.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welnetro.baike3g.R;
import com.welnetro.rank.activity.RankCoverActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.testing.WeChatApp;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.LoginActivity;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.MyTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app asks WeChat to sign in; WeChat answers with a code, which the app turns into a login or a bind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WXEntryActivityTest {
    /**
     * Started anew before each test; its data is read to check the accounts that the app's calls
     * left behind.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Signing out first lets the not-logged-in entry be tapped and makes loggedIn start false,
        // which the denial test asserts.
        MyTab.signedOut();
        WeChatApp.install();
    }

    /** WeChat's answer to the sign-in request the app sent: the user allowed it, WeChat issued code. */
    private static WXEntryActivity answer(String code) {
        Intent request = WeChatApp.request(5000);
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        // Every sign-in entry used here must ask for the snsapi_userinfo scope; another scope
        // fails here before any answer is sent.
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        // State and transaction are copied from the request so that the answer pairs with that
        // exact request.
        resp.state = req.state;
        resp.transaction = req.transaction;
        return WeChatApp.answer(WXEntryActivity.class, resp);
    }

    /**
     * Searches account_users linearly by userIden and returns null when no user matches, so a
     * caller's chained getAsJsonObject would then throw NullPointerException.
     */
    private JsonObject user(String iden) {
        for (JsonElement e : server.data.getAsJsonArray("account_users")) {
            if (e.getAsJsonObject().get("userIden").getAsString().equals(iden)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void newWeChatUserIsRegisteredAndLoggedIn() {
        MainActivity main = MyTab.open();
        LoginActivity login = MyTab.tap(main, R.id.cl_not_login);
        login.findViewById(R.id.iv_wx_login).performClick();
        // Code wx-code-3 matches no account yet, so the expected outcome is a new user iden-3001
        // whose weixin unionid is wx-union-3.
        WXEntryActivity entry = answer("wx-code-3");
        // Login goes through server calls, so the test polls for up to 8000 ms; by then the entry
        // screen must have finished as well.
        assertTrue(Screens.runUntil(8000, login::isFinishing));
        assertTrue(entry.isFinishing());
        assertEquals("iden-3001", AppInitProvider.userIdentity);
        assertEquals("wx-union-3", user("iden-3001").getAsJsonObject("weixin").get("unionid").getAsString());
        // The nickname 阿微 shown on the main screen proves that the new account's profile reached
        // the UI.
        assertTrue(Screens.runUntil(2000, () -> Screens.texts(main).contains("阿微")));
    }

    @Test
    public void deniedSignInIsToldAndNothingHappens() {
        MainActivity main = MyTab.open();
        LoginActivity login = MyTab.tap(main, R.id.cl_not_login);
        login.findViewById(R.id.iv_wx_login).performClick();
        // Only state is copied back; a denied answer carries no code.
        SendAuth.Req req = new SendAuth.Req(WeChatApp.request(5000).getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -4; // ERR_AUTH_DENIED
        resp.state = req.state;
        WXEntryActivity entry = WeChatApp.answer(WXEntryActivity.class, resp);
        assertTrue(entry.isFinishing());
        assertEquals("认证被否决", MyTab.toast());
        // A denial leaves the user logged out and the login screen open.
        assertTrue(!AppInitProvider.loggedIn && !login.isFinishing());
    }

    @Test
    public void knownWeChatUserLogsInFromTheQuizCover() {
        MainActivity main = MyTab.open();
        main.findViewById(R.id.iv_robot).performClick();
        Activity cover = Screens.next(2000);
        assertTrue(cover instanceof RankCoverActivity);
        // The account count taken before login must be unchanged afterwards, which shows that
        // wx-code-2002 maps to the existing iden-2002 rather than registering a new user.
        int users = server.data.getAsJsonArray("account_users").size();
        cover.findViewById(R.id.tv_wx_login).performClick();
        // The returned screen is ignored; success is seen through AppInitProvider.loggedIn
        // instead.
        answer("wx-code-2002");
        assertTrue(Screens.runUntil(8000, () -> AppInitProvider.loggedIn));
        assertEquals("iden-2002", AppInitProvider.userIdentity);
        assertEquals(users, server.data.getAsJsonArray("account_users").size());
    }

    @Test
    public void bindAttachesWeChatToTheSignedInAccount() {
        MainActivity main = MyTab.open();
        LoginActivity login = MyTab.tap(main, R.id.cl_not_login);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("hong2026");
        // Phone and password login comes first, so the later WeChat answer binds to iden-2001
        // instead of logging in.
        login.findViewById(R.id.btn_login).performClick();
        View bindRow = main.findViewById(R.id.ll_bind_wx);
        // Waits for both conditions so that tv_bind_wx is not tapped before the bind row is
        // visible.
        assertTrue(Screens.runUntil(5000, () -> login.isFinishing() && bindRow.getVisibility() == View.VISIBLE));

        main.findViewById(R.id.tv_bind_wx).performClick();
        // This is the same code as in the registration test, but with an account signed in it
        // binds, storing openid wx-open-3 on iden-2001.
        answer("wx-code-3");
        assertTrue(Screens.runUntil(8000, () -> "绑定成功".equals(MyTab.toast())));
        assertEquals("wx-open-3", user("iden-2001").getAsJsonObject("weixin").get("openid").getAsString());
        assertTrue(Screens.runUntil(3000, () -> bindRow.getVisibility() == View.GONE));
    }
}
