package com.welnetro.wiki.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;

import com.welnetro.baike3g.R;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab as a user meets it: the app's main screen with the btv_my tab picked, and the screens its rows open. */
public final class MyTab {
    private MyTab() {
    }

    /** Nobody signed in; the phone-state permission granted. */
    public static void signedOut() {
        AppInitProvider.loggedIn = false;
        AppInitProvider.userId = null;
        AppInitProvider.userIdentity = null;
        AppInitProvider.userNickname = null;
        // a device always has an ANDROID_ID (Robolectric starts without one)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1b2d4e6f70");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** User 2001 (小红) signed in before, restored at start as the app does. */
    public static void signedIn() {
        signedOut();
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_KEY", "{\"userId\":\"2001\",\"userIden\":\"iden-2001\",\"userNick\":\"小红\","
                        + "\"smallPortrait\":\"http://pictures.encyclopedia.example/head/2001_50.png\"}").commit();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.welnetro.baike3g.appinit");
    }

    /** The main screen with the "me" tab shown. */
    public static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runUntil(300, () -> false);
        main.findViewById(R.id.btv_my).performClick();
        Screens.runUntil(300, () -> false);
        return main;
    }

    /** Clicks the view with id on screen and answers the screen it opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Activity next = Screens.next(3000);
        assertNotNull("nothing opened", next);
        return (T) next;
    }

    /** The text of the toast shown last, null before any (ToastUtils shows its text in a view of its own). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : EntryDetailActivityTest.toast();
    }

    /** Presses the OK button of the confirm dialog shown last. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(R.id.tv_ok).performClick();
    }
}
