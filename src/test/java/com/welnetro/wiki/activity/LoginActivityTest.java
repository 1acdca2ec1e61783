/*
 * The user starts signed out, opens the "me" tab and taps its not-signed-in row to reach the login
 * screen. They try a wrong password, then the right one, against a freshly started server. Both
 * the app's static sign-in state in AppInitProvider and the server's account_sessions are checked.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonPrimitive;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log in from the "me" tab; the server checks the password it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LoginActivityTest {

    @Test
    public void wrongPasswordIsRefusedRightOneLogsIn() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedOut();
        MainActivity main = MyTab.open();
        LoginActivity login = MyTab.tap(main, R.id.cl_not_login);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("hong2025");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is reported by a toast. The app stays signed out, and the login screen
        // stays open for another try.
        assertTrue(Screens.runUntil(5000, () -> "密码错误".equals(MyTab.toast())));
        assertFalse(AppInitProvider.loggedIn);
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_password)).setText("hong2026");
        login.findViewById(R.id.btn_login).performClick();
        // A correct password finishes the login screen and fills in the identity that the server's
        // account holds.
        assertTrue(Screens.runUntil(5000, login::isFinishing));
        assertTrue(AppInitProvider.loggedIn);
        assertEquals("iden-2001", AppInitProvider.userIdentity);
        // contains compares JSON elements by equality, so the session has to hold the user id as
        // the string "2001" and not the number 2001.
        assertTrue(server.data.getAsJsonArray("account_sessions").contains(new JsonPrimitive("2001")));
        // Back on the main screen, the "me" tab now shows the signed-in user's nickname.
        assertTrue(Screens.runUntil(2000, () -> Screens.texts(main).contains("小红")));
    }
}
