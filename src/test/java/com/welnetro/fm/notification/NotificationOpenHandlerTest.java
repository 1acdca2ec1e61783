/*
 * Checks the path from a JPush "notification opened" broadcast to playback. The broadcast's extra
 * JSON has type 6 and audioid 5012. The app must then start FMPlayActivity with that id as
 * audio_id, and the page must show the audio's title and the 暂停 label. Binding to AudioService
 * must then find it busy with audio 5012. StandInServer is started first so the play page's
 * requests have data to load, and the service is bound only after the page shows its playing
 * state.
 */
package com.welnetro.fm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welnetro.fm.activity.FMPlayActivity;
import com.welnetro.fm.service.AudioService;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

/** Tapping an audio push (type 6 with audioid) opens the play page of that audio, and AudioService plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class NotificationOpenHandlerTest {

    @Test
    public void openedAudioNotificationPlaysThatAudio() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both the category and the explicit package are the app's own package name, which limits
        // delivery to receivers inside this app.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":6,\"audioid\":\"5012\"}"));
        // Screens.next waits up to 5000 ms for the next started screen; null means the broadcast
        // started none, which the message below reports.
        Activity play = Screens.next(5000);
        assertNotNull("the opened notification started no screen", play);
        assertEquals(FMPlayActivity.class, play.getClass());
        assertEquals("5012", play.getIntent().getStringExtra("audio_id"));
        // Waits up to 10 s for both the audio's title and the 暂停 label, since they appear only
        // after the page has loaded the audio.
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(play).containsAll(java.util.List.of("第2期 洛阳", "暂停"))));

        // One-slot array so the anonymous ServiceConnection can hand the service back to the test,
        // as a captured local would have to stay effectively final.
        AudioService[] service = new AudioService[1];
        // BIND_AUTO_CREATE creates the service if it is not running yet; the binder is cast to
        // AudioService.LocalBinder to reach the service object.
        app.bindService(new Intent(app, AudioService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((AudioService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection arrives through a callback, so the test waits up to 2000 ms for
        // service[0] to be set before calling anything on it.
        assertTrue(Screens.runUntil(2000, () -> service[0] != null));
        assertTrue(service[0].isBusy());
        assertEquals("5012", service[0].getCurrentAudio().getID());
    }
}
