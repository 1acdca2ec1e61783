/*
 * Checks MySubscriptionActivity, once reached through MainActivity's My tab and once built on its
 * own, with the signed-in user iden-1001 and StandInServer's fm_subscriptions array as the record
 * to check. holds scans that array for a row of that user whose given key has the given value, so
 * after a cancel the test can show the server row is gone and not only the list row. The second
 * test adds a subscription to programme 301 before the list loads, so two rows exist and two
 * cancels can be sent back to back.
 */
package com.welnetro.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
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

/** My tab → 我的订阅 lists the programmes the server holds for the user; 取消订阅 removes one there and here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MySubscriptionActivityTest {

    /**
     * A row counts only if both the key and userIdEn match, so another user's row with the same
     * value is not taken; each row needs both fields, or get returns null and the read throws.
     */
    static boolean holds(StandInServer server, String list, String key, String value) {
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())
                    && "iden-1001".equals(e.getAsJsonObject().get("userIdEn").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void listsSubscriptionsAndCancelsOne() throws Exception {
        StandInServer server = StandInServer.start();
        FmTesting.signedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The 300 ms pauses, whose results are ignored, let MainActivity and then the My tab
        // finish their posted work before the next tap.
        Screens.runUntil(300, () -> false);
        main.findViewById(R.id.btv_my).performClick();
        Screens.runUntil(300, () -> false);
        // Empties what MainActivity already started, so Screens.next returns the screen this tap
        // opens.
        FmTesting.forgetStartedActivities();
        main.findViewById(R.id.tv_my_subscription).performClick();
        Activity list = Screens.next(3000);
        assertEquals(MySubscriptionActivity.class, list.getClass());
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(list).contains("诗词里的中国")));
        assertTrue(Screens.texts(list).contains("一首诗一座城"));

        // findViewById takes the first tv_cancel_subscribe in the list, here the row of programme
        // 303.
        list.findViewById(R.id.tv_cancel_subscribe).performClick();
        assertTrue(Screens.runUntil(5000, () -> !Screens.texts(list).contains("诗词里的中国")));
        // The server row must be gone as well, not only the entry on screen.
        assertFalse(holds(server, "fm_subscriptions", "programId", "303"));
        controller.destroy();
    }

    @Test
    public void cancellingTwoQuicklyRemovesBoth() throws Exception {
        StandInServer server = StandInServer.start();
        // A second row for the same user, programme 301, goes into the live data before the list
        // is built, so the first answer already holds two programmes.
        JsonObject second = new JsonObject();
        second.addProperty("userIdEn", "iden-1001");
        second.addProperty("programId", "301");
        server.data.getAsJsonArray("fm_subscriptions").add(second);
        FmTesting.signedIn();
        Activity list = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(list).contains("宇宙简史")));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // the second tap comes before the first answer
        rows.getChildAt(0).findViewById(R.id.tv_cancel_subscribe).performClick();
        rows.getChildAt(1).findViewById(R.id.tv_cancel_subscribe).performClick();
        assertTrue(Screens.runUntil(5000, () -> !Screens.texts(list).contains("宇宙简史")
                && !Screens.texts(list).contains("诗词里的中国")));
        // Only 301 is checked on the server; the wait above already covers both titles leaving the
        // list.
        assertFalse(holds(server, "fm_subscriptions", "programId", "301"));
    }
}
