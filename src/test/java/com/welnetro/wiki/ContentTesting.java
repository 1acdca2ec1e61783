package com.welnetro.wiki;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What the content tests (search, entries, shop, tasks) share. */
public final class ContentTesting {
    private ContentTesting() {
    }

    /**
     * ARouter keeps the Application of its first init in a static field, and Robolectric makes a new Application for
     * every test in the same JVM: a route opened without a context would start its screen on the first test's
     * Application. Point ARouter at this test's Application, as a fresh process would have it.
     */
    public static void arouterOnThisApplication() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        ARouter.getInstance();
    }

    /** A user who signed in before: the stored login that the app restores at process start. */
    public static void signedIn(String userIden, String nick) {
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_KEY", "{\"userId\":\"" + userIden.replaceAll("\\D", "") + "\",\"userIden\":\"" + userIden
                        + "\",\"userNick\":\"" + nick + "\"}").commit();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.welnetro.baike3g.appinit");
    }
}
