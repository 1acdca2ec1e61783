package com.welnetro.rank;

import android.content.Context;

import com.welnetro.wiki.AppInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The user the quiz tests play: signed in earlier (the stored login the app restores at process start). */
public final class RankTestUser {
    public static final String IDEN = "iden-1001";

    private RankTestUser() {
    }

    public static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_KEY", "{\"userId\":\"1001\",\"userIden\":\"" + IDEN + "\",\"userNick\":\"小明\","
                        + "\"smallPortrait\":\"http://img.example/sns/portrait/1001_50.jpg\"}").commit();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.welnetro.baike3g.appinit");
    }

    /** Back to the signed-out state the other tests start from (the restored login is held in static fields). */
    public static void signOut() {
        AppInitProvider.loggedIn = false;
        AppInitProvider.userId = null;
        AppInitProvider.userIdentity = null;
        AppInitProvider.userNickname = null;
        AppInitProvider.userPortrait = null;
    }

    /** Forgets the activities started so far (the start's own), so that the next one is the one a click starts. */
    public static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
