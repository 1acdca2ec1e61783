package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonPrimitive;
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

/** W27, W31: the settings page opened from the "me" tab: its switches take effect; logging out ends the server session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class SettingActivityTest {

    @Test
    public void dishSwitchShowsTheFmDish() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        MainActivity main = MyTab.open();
        SettingActivity settings = MyTab.tap(main, R.id.iv_settings);
        assertTrue(Screens.texts(settings).contains("设置"));
        Switch dish = settings.findViewById(R.id.switch_dish);
        assertFalse(dish.isChecked());
        dish.performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).getBoolean("dish_state", false));
        assertTrue(Screens.runUntil(2000, () -> main.findViewById(R.id.fl_fm_parent).getVisibility() == View.VISIBLE));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedIn();
        MainActivity main = MyTab.open();
        SettingActivity settings = MyTab.tap(main, R.id.iv_settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        settings.findViewById(R.id.btn_logout).performClick();
        MyTab.confirm();
        assertTrue(Screens.runUntil(5000, settings::isFinishing));
        assertFalse(AppInitProvider.loggedIn);
        assertFalse(server.data.getAsJsonArray("account_sessions").contains(new JsonPrimitive("2001")));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).contains("USER_INFO_KEY"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_not_login).getVisibility());
    }
}
