package com.welnetro.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welnetro.base.service.PushInterfaceService;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.EntryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Base's push service (reached through ARouter) and base's JPush receiver fanning broadcasts out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class PushTest {

    /**
     * As login and logout use it: JPush is given the user's alias with the "outer_" prefix and the result comes
     * back to the caller's callback; clearing removes the notifications the app shows.
     */
    @Test
    public void pushServiceSetsAliasAndClearsNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        PushInterfaceService push = (PushInterfaceService) ARouter.getInstance().build("/base/PushInterfaceService").navigation();
        assertNotNull("no provider at /base/PushInterfaceService", push);

        List<String> results = new ArrayList<>();
        push.setAlias(app, "u1001", (code, alias, tags) -> results.add(code + " " + alias));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("0 outer_u1001"), results);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        int shown = shadowOf(manager).size();
        manager.notify(7, new Notification.Builder(app, "push").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("今日词条").build());
        assertEquals(shown + 1, shadowOf(manager).size());
        push.clearNotifications(app);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * JPush's "notification opened" broadcast, sent to the app as JPush sends it, reaches the manifest's
     * MyJPushReceiver, which hands it to the listeners registered at app start; wiki's PushNotificationListener opens
     * the entry named in the notification's extras (type 1).
     */
    @Test
    public void openedEntryNotificationOpensThatEntry() {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"docTitle\":\"长城\"}");
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the opened notification started no screen", opened);
        assertEquals(EntryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("长城", opened.getStringExtra("entry"));
        assertTrue("started without NEW_TASK from a receiver", (opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
