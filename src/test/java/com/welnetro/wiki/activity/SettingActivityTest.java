/*
 * Opens the settings page from the main screen with a signed-in user and checks each setting by
 * its effect outside the page. Those effects are a stored preference and a view on the main
 * screen, the server's session list and stored user info, or an intent started for another app.
 * The dish and logout tests keep the main activity so they can see it react after the change.
 * Rating depends on whether the package manager resolves a market intent, which the test changes
 * midway by registering a ResolveInfo.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Switch;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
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

import java.util.List;

/**
 * The settings page opened from the "me" tab: its switches take effect; logging out ends the server session.
 * Feedback, the QQ group and rating the app leave for their screens.
 */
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
        // The switch starts off; one click both stores dish_state in the hdWiki preferences and,
        // after a short wait, makes fl_fm_parent visible on the main screen.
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
        // The logout needs a confirmation before the page finishes, which MyTab.confirm answers.
        MyTab.confirm();
        assertTrue(Screens.runUntil(5000, settings::isFinishing));
        assertFalse(AppInitProvider.loggedIn);
        // The session id is checked as the string primitive 2001 in the server's account_sessions
        // array.
        assertFalse(server.data.getAsJsonArray("account_sessions").contains(new JsonPrimitive("2001")));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).contains("USER_INFO_KEY"));
        // The main screen left open behind settings switches back to its signed-out view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_not_login).getVisibility());
    }

    @Test
    public void feedbackQqGroupAndRating() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        SettingActivity settings = MyTab.tap(MyTab.open(), R.id.iv_settings);
        settings.findViewById(R.id.tv_feedback).performClick();
        // Feedback is checked only by the exact class of the next started activity.
        assertEquals(FeedbackActivity.class, Screens.next(2000).getClass());
        settings.findViewById(R.id.tv_add).performClick();
        // The group link is not shown inside the app but handed out as an ACTION_VIEW intent
        // carrying a web URL.
        Intent qq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("http://jq.qq.com/?_wv=1027&k=29QVVgW", qq.getDataString());
        settings.findViewById(R.id.tv_praise).performClick();
        // With nothing resolving a market intent, the page shows this toast instead of starting an
        // activity.
        assertEquals("手机上暂未安装应用市场...", MyTab.toast());
        // once a market is installed, rating opens the app's page there
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Market";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse("market://details?id=android.browser")), market);
        settings.findViewById(R.id.tv_praise).performClick();
        assertEquals("market://details?id=com.welnetro.baike3g", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The privacy policy and the about page with the app's version. */
    @Test
    public void privacyAndAboutPages() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        SettingActivity settings = MyTab.tap(MyTab.open(), R.id.iv_settings);
        // Each page is checked only by its visible title text.
        assertTrue(Screens.texts(MyTab.tap(settings, R.id.tv_privacy)).contains("隐私条款"));
        Activity about = MyTab.tap(settings, R.id.tv_about);
        // 版本号：4.1.2 ties the about page to the app's version name.
        assertTrue(Screens.texts(about).containsAll(List.of("关于我们", "版本号：4.1.2")));
    }
}
