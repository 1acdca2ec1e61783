/*
 * Sends the app a JPush notification-opened broadcast and checks that the card detail screen opens
 * for the card id in its extras and loads that card from StandInServer. The intent carries the
 * app's own package and category so that it reaches the app's receiver. The extras JSON holds type
 * 7 and the card id as the string "105", which LoreDetailActivity must receive as its lore_id
 * extra.
 */
package com.welnetro.lore.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welnetro.lore.activity.LoreDetailActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

/** Tapping a knowledge-card push (type 7) opens that card's detail page with the server's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class NotificationOpenHandlerTest {

    @Test
    public void openedCardNotificationOpensThatCard() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 8)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":7,\"cardid\":\"105\"}"));
        // Screens.next waits up to 5 s for the started screen; the card's title is then polled
        // for, and its body text is checked once the title has appeared.
        Activity detail = Screens.next(5000);
        assertNotNull("the opened notification started no screen", detail);
        assertEquals(LoreDetailActivity.class, detail.getClass());
        assertEquals("105", detail.getIntent().getStringExtra("lore_id"));
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(detail).contains("雪花为什么是六角形")));
        assertTrue(Screens.texts(detail).contains("没有两片雪花是一样的。"));
    }
}
