/*
 * Checks the floating dish on MainActivity. With dish_state on, the fl_fm_parent container must be
 * visible, and its first child must become a visible cover with a click listener. Clicking that
 * cover must open FMPlayActivity showing the recommended audio's title and its album name. The
 * preference is written before the activity is built, and the activity goes through a pause and
 * resume before the dish is inspected.
 */
package com.welnetro.fm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.fm.activity.FMPlayActivity;
import com.welnetro.fm.FmTesting;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** With the dish switched on, MainActivity shows the floating dish of a recommended audio; a tap plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class FMServiceImplTest {

    @Test
    public void dishShowsRecommendedAudioAndOpensItsPlayPage() throws Exception {
        StandInServer.start();
        // Written before buildActivity so MainActivity reads the dish switch as on during its
        // setup.
        PreferenceUtils.putBoolean("dish_state", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A condition that is never true makes runUntil just run queued work for 500 ms, letting
        // start-up requests settle before the resume.
        Screens.runUntil(500, () -> false);
        // back to the app after another screen: onResume refreshes the dish, now bound to the playback service
        controller.pause().resume();
        ViewGroup parent = main.findViewById(R.id.fl_fm_parent);
        assertEquals(View.VISIBLE, parent.getVisibility());
        // The dish is taken as the container's first child; the wait needs both visibility and a
        // click listener, because a visible cover without a listener would make performClick do
        // nothing.
        View dish = parent.getChildAt(0);
        assertTrue("no dish cover", Screens.runUntil(10000, () -> dish.getVisibility() == View.VISIBLE && dish.hasOnClickListeners()));

        // Forgets screens recorded before the click, so Screens.next below sees what the dish
        // click starts.
        FmTesting.forgetStartedActivities();
        dish.performClick();
        Activity play = Screens.next(3000);
        assertNotNull(play);
        assertEquals(FMPlayActivity.class, play.getClass());
        // The title comes from a request, so it is waited for; the album name is checked once the
        // title is there.
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(play).contains("第2期 洛阳")));
        assertTrue(Screens.texts(play).contains("诗词里的中国"));
        controller.destroy();
    }
}
