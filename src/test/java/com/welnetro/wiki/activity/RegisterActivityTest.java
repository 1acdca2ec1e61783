package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Register with the code the server sent by SMS; the new account is signed in and can log in again later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RegisterActivityTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registeredUserCanLogIn() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedOut();
        MainActivity main = MyTab.open();
        LoginActivity login = MyTab.tap(main, R.id.cl_not_login);
        RegisterActivity register = MyTab.tap(login, R.id.tv_register);
        type(register, R.id.et_phone, "13700137000");
        register.findViewById(R.id.tv_get_check_code).performClick();
        JsonObject sms = server.data.getAsJsonObject("account_sms");
        assertTrue(Screens.runUntil(5000, () -> sms.has("13700137000")));
        type(register, R.id.et_check_code, sms.get("13700137000").getAsString());
        type(register, R.id.et_password, "qing2026");
        // an ASCII nick: the app puts the nick into the URL unencoded, which Android's HTTP stack would encode and the JDK's does not
        type(register, R.id.et_nick_name, "Qing");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(Screens.runUntil(5000, register::isFinishing));
        JsonObject added = null;
        for (JsonElement e : server.data.getAsJsonArray("account_users")) {
            if ("13700137000".equals(e.getAsJsonObject().get("phone").getAsString())) added = e.getAsJsonObject();
        }
        assertEquals("Qing", added.get("userNick").getAsString());
        assertTrue(AppInitProvider.loggedIn);
        assertEquals(added.get("userIden").getAsString(), AppInitProvider.userIdentity);
        assertTrue(Screens.runUntil(2000, () -> Screens.texts(main).contains("Qing")));

        // signed out again (as Settings leaves it), the new account logs in with its phone and password
        MyTab.signedOut();
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity again = MyTab.tap(main, R.id.tv_my_note);
        type(again, R.id.et_phone, "13700137000");
        type(again, R.id.et_password, "qing2026");
        again.findViewById(R.id.btn_login).performClick();
        assertTrue(Screens.runUntil(5000, again::isFinishing));
        assertEquals(added.get("userIden").getAsString(), AppInitProvider.userIdentity);
    }
}
