/*
 * Checks that opening a JPush notification whose extra JSON has type 5 starts RankCoverActivity.
 * The test creates RankInitProvider by hand, sends the notification-opened broadcast to the app's
 * own package, and idles the main looper so the receiver runs. It then drains every activity the
 * application started and looks for the cover among them.
 */
package com.welnetro.rank.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welnetro.rank.RankInitProvider;
import com.welnetro.rank.activity.RankCoverActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** A tapped quiz notification (type 5), broadcast as JPush sends it, opens the quiz cover (listener registered by RankInitProvider). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class NotificationOpenedReceiverTest {

    @Test
    public void quizNotificationOpensCover() throws Exception {
        StandInServer.start();
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(RankInitProvider.class, "com.welnetro.baike3g.rankinit");
        Application app = RuntimeEnvironment.getApplication();
        // Category and package are both set to the app's package name, so the broadcast reaches
        // only this app's receiver. The EXTRA_EXTRA JSON with type 5 selects the quiz case.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":5}"));
        // Broadcast delivery happens on the main looper. Without this idle, no receiver would have
        // run and the started-activity queue would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // getNextStartedActivity pops one intent per call and returns null once the queue is
        // empty, so this loop collects every started activity in order.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
        // contains is used because other activities may start as well. The list is the failure
        // message, showing what started instead.
        assertTrue(started.toString(), started.contains(RankCoverActivity.class.getName()));
    }
}
