package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start: the splash, its skip / countdown / ad branches, and the way on to MainActivity and its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WelcomeActivityTest {
    /**
     * Restarted for each test, so a test can change the server's data before launching.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Building from the package's launch intent also covers the launcher entry it resolves to.
     */
    private WelcomeActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    private static boolean splashShown(WelcomeActivity activity) {
        // The skip control stands for the whole splash.
        View skip = activity.findViewById(R.id.pw_spinner);
        return skip.getVisibility() == View.VISIBLE;
    }

    @Test
    public void startLeadsToMainActivityWithTabsAndFeed() throws Exception {
        launch();
        // Allows up to 15 s for the next screen; the assertion below names the failure when none
        // came.
        Activity main = Screens.next(15000);
        assertNotNull("MainActivity was not started", main);
        assertEquals(MainActivity.class, main.getClass());
        // All four tab buttons and the robot icon must be on screen.
        for (int id : new int[] {R.id.btv_main, R.id.btv_discovery, R.id.btv_shop, R.id.btv_my, R.id.iv_robot}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // the default tab shows the feed the server holds
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(main).contains("银杏为什么秋天变黄")));
    }

    @Test
    public void splashFromServerConfigCountsDownToMainAndStoresAdSlots() throws Exception {
        WelcomeActivity welcome = launch();
        // The splash appears only after the server's config has arrived, hence the wait.
        assertTrue("splash not shown", Screens.runUntil(10000, () -> splashShown(welcome)));
        assertNotNull(((ImageView) welcome.findViewById(R.id.iv_splash)).getDrawable());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.view_ad).getVisibility());
        // Both feed ad slots are stored as JSON text and are awaited before being compared.
        assertTrue(Screens.runUntil(5000, () -> !PreferenceUtils.getString("feed_ad_key1").isEmpty()
                && !PreferenceUtils.getString("feed_ad_key2").isEmpty()));
        // Compared as parsed JSON, so key order and spacing in the stored text do not matter: slot
        // 1 holds ad 143 and slot 2 holds ad 144.
        assertEquals(server.data.getAsJsonObject("ads").get("143"), new JsonParser().parse(PreferenceUtils.getString("feed_ad_key1")));
        assertEquals(server.data.getAsJsonObject("ads").get("144"), new JsonParser().parse(PreferenceUtils.getString("feed_ad_key2")));
        // the 2 s default jump is cancelled while the splash counts down its showTime (3 s)
        Screens.runUntil(2200, () -> false);
        // peek leaves the queue untouched for Screens.next below.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        // Main arrives within the next 3 s, past the 3 s showTime counted from the splash.
        Activity main = Screens.next(3000);
        assertNotNull(main);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipGoesToMainAtOnce() throws Exception {
        WelcomeActivity welcome = launch();
        assertTrue(Screens.runUntil(10000, () -> splashShown(welcome)));
        welcome.findViewById(R.id.pw_spinner).performClick();
        // Idling the main looper runs the work the click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tappingTheSplashAdOpensItsPageOverMain() throws Exception {
        WelcomeActivity welcome = launch();
        assertTrue(Screens.runUntil(10000, () -> splashShown(welcome)));
        welcome.findViewById(R.id.iv_splash).performClick();
        Map<String, Intent> started = new HashMap<>();
        // Drains every started intent into a map keyed by class name, so a size of 2 means two
        // distinct screens.
        for (Intent i; (i = shadowOf(welcome).getNextStartedActivity()) != null; ) started.put(i.getComponent().getClassName(), i);
        assertEquals(2, started.size());
        assertTrue(started.containsKey(MainActivity.class.getName()));
        Intent page = started.get(WebviewActivity.class.getName());
        assertEquals(server.data.getAsJsonObject("splash").get("jumpUrl").getAsString(), page.getStringExtra("url"));
        // The same flag 3 and jumpUrl that WebviewActivityTest opens its page with.
        assertEquals(3, page.getIntExtra("flag", 0));
    }

    @Test
    public void backDuringTheCountdownOpensNothingLater() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        WelcomeActivity welcome = controller.get();
        assertTrue(Screens.runUntil(10000, () -> splashShown(welcome)));
        welcome.onBackPressed();
        // Takes the activity through to destroyed before waiting, as leaving the screen would.
        controller.pause().stop().destroy();
        // 4 s outlasts both the 2 s default jump and the 3 s countdown.
        Screens.runUntil(4000, () -> false);
        assertNull(shadowOf(welcome).peekNextStartedActivity());
    }

    @Test
    public void withoutSplashConfigItJumpsToMainAfterTwoSeconds() throws Exception {
        server.data.remove("splash"); // the server answers 404 for the config
        WelcomeActivity welcome = launch();
        // At 1.5 s the 2 s jump has not fired yet.
        Screens.runUntil(1500, () -> false);
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        Intent next = null;
        // Polls in 100 ms steps for up to 3 s of wall time; if nothing starts, next stays null and
        // the check below fails.
        for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
            Screens.runUntil(100, () -> false);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Without config the splash never shows.
        assertTrue(!splashShown(welcome));
    }
}
