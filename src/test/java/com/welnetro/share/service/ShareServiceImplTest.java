/*
 * Signs in a RankTestUser, opens the quiz cover from MainActivity's robot icon, and taps the
 * cover's share icon. It then inspects the PopupWindow that appears: the five platform names read
 * from the grid adapter, the cover dimmed to alpha 0.5 while the panel shows, and alpha back to 1
 * after 取消.
 */
package com.welnetro.share.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.welnetro.baike3g.R;
import com.welnetro.rank.RankTestUser;
import com.welnetro.rank.activity.RankCoverActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The share panel the share service builds for its callers, here the quiz cover's (channel 4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ShareServiceImplTest {

    @After
    public void tearDown() {
        // Signs the user out after every test, so the sign-in from this test cannot affect tests
        // that run later.
        RankTestUser.signOut();
    }

    /** Channel 4: the five platforms only; the cover is dimmed while the panel shows, and 取消 closes it and undims the cover. */
    @Test
    public void coverSharePanelListsThePlatformsAndCancels() throws Exception {
        StandInServer.start();
        RankTestUser.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second of looper time for MainActivity's startup work before its views are used.
        Screens.runUntil(500, () -> false);
        // Called right before the robot click, so the next started activity taken by Screens.next
        // should be the one the click opens. The assertion below prints that activity if it is not
        // the cover.
        RankTestUser.forgetStarted();
        main.findViewById(R.id.iv_robot).performClick();
        Activity cover = Screens.next(2000);
        assertTrue(String.valueOf(cover), cover instanceof RankCoverActivity);
        cover.findViewById(R.id.iv_share).performClick();

        // The panel is a PopupWindow, not an activity, so it is taken from the application
        // shadow's latest popup.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView grid = panel.getContentView().findViewById(R.id.gv_share);
        List<Object> names = new ArrayList<>();
        // Each adapter item is a Map, and its "name" value is the platform label compared below.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"));
        assertEquals(Arrays.asList("微信好友", "朋友圈", "新浪微博", "QQ好友", "QQ空间"), names);
        // A delta of 0 requires exactly 0.5, the dimming applied while the panel is open.
        assertEquals(0.5f, cover.getWindow().getAttributes().alpha, 0f);

        panel.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(panel.isShowing());
        // Closing the panel must restore full opacity, 1.
        assertEquals(1f, cover.getWindow().getAttributes().alpha, 0f);
    }
}
