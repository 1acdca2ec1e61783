package com.welnetro.wiki;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the content tests (search, entries, shop, tasks) share. */
public final class ContentTesting {
    private ContentTesting() {
    }

    /** A user who signed in before: the stored login that the app restores at process start. */
    public static void signedIn(String userIden, String nick) {
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_KEY", "{\"userId\":\"" + userIden.replaceAll("\\D", "") + "\",\"userIden\":\"" + userIden
                        + "\",\"userNick\":\"" + nick + "\"}").commit();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.welnetro.baike3g.appinit");
    }
}
