package com.welnetro.fm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.welnetro.wiki.AppInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the fm tests share: the signed-in user, the started screens. */
public final class FmTesting {
    private FmTesting() {
    }

    /** The user 小明 (iden-1001 on the server stand-in), restored at start as after an earlier login. */
    public static void signedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_KEY", "{\"userId\":\"1001\",\"userIden\":\"iden-1001\",\"userNick\":\"小明\"}").commit();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.welnetro.baike3g.appinit");
    }

    /** Drops what earlier screens started (e.g. MainActivity's permission request), so Screens.next follows the tap. */
    public static void forgetStartedActivities() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
