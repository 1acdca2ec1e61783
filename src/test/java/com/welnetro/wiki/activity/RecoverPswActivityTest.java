/*
 * Drives password recovery end to end against StandInServer, then checks the failure path for a
 * phone number with no account. The first test goes from the main screen through login to the
 * recovery screen. It reads the SMS code the server recorded under the phone number, submits a new
 * password, then logs in with it on the login screen kept from before. The second test builds the
 * recovery screen alone and watches the get-code button turn off and on again around the server's
 * refusal.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "forgot password" on the login screen sets a new password with the code the server sent; it then logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RecoverPswActivityTest {

    /**
     * Sets the text directly on the EditText, so no key events or input method run; a wrong id
     * fails with a cast or null error.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void newPasswordIsSetAndLogsIn() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedOut();
        MainActivity main = MyTab.open();
        LoginActivity login = MyTab.tap(main, R.id.cl_not_login);
        RecoverPswActivity recover = MyTab.tap(login, R.id.tv_forget_password);
        type(recover, R.id.et_phone, "13800138000");
        recover.findViewById(R.id.tv_get_check_code).performClick();
        JsonObject sms = server.data.getAsJsonObject("account_sms");
        // The code is recorded asynchronously, so the test polls for up to 5000 ms until
        // account_sms has a key for this phone; reading it earlier would fail on a missing member.
        assertTrue(Screens.runUntil(5000, () -> sms.has("13800138000")));
        type(recover, R.id.et_check_code, sms.get("13800138000").getAsString());
        type(recover, R.id.et_password, "hong2027");
        recover.findViewById(R.id.btn_ok).performClick();
        assertTrue(Screens.runUntil(5000, recover::isFinishing));
        assertEquals("密码重置成功，请重新登录", MyTab.toast());
        // Reading index 0 of account_users assumes the account for 13800138000 is the first user
        // in the server's data.
        assertEquals("hong2027", server.data.getAsJsonArray("account_users").get(0).getAsJsonObject().get("password").getAsString());

        // The login screen obtained before opening recovery is reused here, so it must still be
        // open after the recovery screen finishes.
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_password, "hong2027");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Screens.runUntil(5000, login::isFinishing));
        assertEquals("iden-2001", AppInitProvider.userIdentity);
    }

    @Test
    public void unregisteredPhoneLeavesGetCodeUsable() throws Exception {
        StandInServer.start();
        MyTab.signedOut();
        RecoverPswActivity recover = Robolectric.buildActivity(RecoverPswActivity.class).setup().get();
        type(recover, R.id.et_phone, "13700137000");
        recover.findViewById(R.id.tv_get_check_code).performClick();
        // The button is already disabled right after the click, before the server has answered.
        assertFalse(recover.findViewById(R.id.tv_get_check_code).isEnabled());
        assertTrue(Screens.runUntil(5000, () -> "你的手机号还没有注册,请注册".equals(MyTab.toast())));
        assertTrue(recover.findViewById(R.id.tv_get_check_code).isEnabled());
    }
}
