/*
 * Starts FMPlayActivity with audio 5011 and waits until the title and the toggle label show
 * playback has begun. It then binds to AudioService itself to check the service side at each step:
 * busy and in the foreground under notification id 3001, not busy after the toggle, and on audio
 * 5012 after next. The labels on screen and the service state are checked against each other after
 * each tap.
 */
package com.welnetro.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.fm.service.AudioService;
import com.welnetro.fm.FmTesting;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 收听 of a subscription opens the play page; AudioService plays the programme's audios in the foreground, pauses, skips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class FMPlayActivityTest {

    @Test
    public void playsPausesAndSkipsInTheForeground() throws Exception {
        StandInServer.start();
        FmTesting.signedIn();
        // as My subscriptions' 收听 sends it: the programme's audio to play
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMPlayActivity.class).putExtra("audio_id", "5011");
        FMPlayActivity play = Robolectric.buildActivity(FMPlayActivity.class, intent).setup().get();
        TextView title = play.findViewById(R.id.tv_title);
        TextView toggle = play.findViewById(R.id.tv_play);
        // Both labels are awaited together: the title alone could appear before playback starts,
        // and the toggle reading "暂停" is the state paired with a busy service.
        assertTrue(Screens.runUntil(10000, () -> "第1期 长安".equals(title.getText().toString()) && "暂停".equals(toggle.getText().toString())));
        assertEquals("诗词里的中国", ((TextView) play.findViewById(R.id.tv_source)).getText().toString());

        // A one-element array lets the anonymous ServiceConnection hand the service out, since an
        // inner class can only capture effectively final locals.
        AudioService[] service = new AudioService[1];
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), AudioService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((AudioService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected may come after bindService returns, so the field is polled for up to
        // 2000 ms.
        assertTrue(Screens.runUntil(2000, () -> service[0] != null));
        assertTrue(service[0].isBusy());
        // 3001 is the id the service passed to startForeground; the shadow records the last one.
        assertEquals(3001, shadowOf(service[0]).getLastForegroundNotificationId());

        toggle.performClick();
        // The result is ignored: this only gives the pause 300 ms to reach both the label and the
        // service.
        Screens.runUntil(300, () -> false);
        assertEquals("播放", toggle.getText().toString());
        assertTrue(!service[0].isBusy());

        play.findViewById(R.id.tv_next).performClick();
        assertTrue(Screens.runUntil(5000, () -> "第2期 洛阳".equals(title.getText().toString()) && "暂停".equals(toggle.getText().toString())));
        // Next moves from 5011 to 5012, the following audio of the programme.
        assertEquals("5012", service[0].getCurrentAudio().getID());
    }
}
