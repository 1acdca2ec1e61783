/*
 * Tests the push dialog through the notification-opened broadcast, once with MainActivity already
 * running and once with no activity started. With the app running, a type 2 push brings up
 * JumpActivity with a PushDialog, whose confirm button opens SimpleWebViewActivity and whose close
 * button also finishes JumpActivity. With no activity running, a type 3 push starts MainActivity
 * with a PushDialog that its confirm button dismisses.
 */
package com.welnetro.wiki.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.JumpActivity;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.SimpleWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** An opened push of types 2-4 shows the push dialog, over the running app or at its start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class PushDialogTest {

    /**
     * The application Robolectric builds from the Config annotation, so a TestMyApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /** JPush's broadcast for a tapped notification carrying extras, as in PushTest. */
    private void openPush(String extras) {
        // Category and package are both set to the app's own package, so the broadcast reaches
        // only the app's receivers; the JSON text travels as a single string under EXTRA_EXTRA.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * dialog has no view with that id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pushWhileTheAppRunsOpensDialogWhoseButtonOpensThePage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The condition is never true, so this only lets up to 300 pass while the main screen's
        // queued work runs.
        Screens.runUntil(300, () -> false);
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the main screen itself started
        // Type 2 carries the fields that fill the person, question and phone views checked below.
        openPush("{\"type\":\"2\",\"telphone\":\"4006001234\",\"name\":\"王老师\",\"question\":\"怎样听懂百科?\"}");
        Activity jump = Screens.next(2000);
        assertEquals(JumpActivity.class, jump.getClass());
        // The most recently created dialog, expected to be the one the push opened over
        // JumpActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushDialog && dialog.isShowing());
        assertEquals("百科倾听", text(dialog, R.id.tv_title));
        assertEquals("王老师", text(dialog, R.id.tv_person));
        assertEquals("怎样听懂百科?", text(dialog, R.id.tv_question));
        assertEquals("4006001234", text(dialog, R.id.tv_phone));

        dialog.findViewById(R.id.tv_ok).performClick();
        Activity page = Screens.next(2000);
        assertEquals(SimpleWebViewActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.wv_content);
        // The button's page is shown through the activity's WebView, so the last URL that WebView
        // loaded identifies it.
        assertEquals("http://www.wiki.example/qingting/h5.html#/login", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.texts(page).contains("示例维基"));

        // type 2 keeps the dialog; closing it closes JumpActivity
        dialog.findViewById(R.id.ib_close).performClick();
        // Lets the close click's posted work run before checking that the dialog is gone and
        // JumpActivity is finishing.
        Screens.runUntil(300, () -> false);
        assertFalse(dialog.isShowing());
        assertTrue(jump.isFinishing());
    }

    @Test
    public void pushWhenTheAppIsNotRunningStartsMainWithTheDialog() {
        // No activity was built first, so this push finds the app not running; type 3 carries a
        // red packet and an operator instead of a person.
        openPush("{\"type\":\"3\",\"redPacket\":\"500M\",\"operator\":\"示例移动\"}");
        Activity main = Screens.next(2000);
        assertEquals(MainActivity.class, main.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushDialog && dialog.isShowing());
        assertEquals("流量红包", text(dialog, R.id.tv_title));
        assertEquals("500M", text(dialog, R.id.tv_red_packet));
        assertEquals("示例移动", text(dialog, R.id.tv_mvno));
        // For type 3 the confirm button reads as an acknowledgement rather than opening a page.
        assertEquals("我知道了", text(dialog, R.id.tv_ok));
        dialog.findViewById(R.id.tv_ok).performClick();
        // Gives the dismissal time to run before the dialog is checked.
        Screens.runUntil(100, () -> false);
        assertFalse(dialog.isShowing());
    }
}
