package com.welnetro.fm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welnetro.base.service.FMService;
import com.welnetro.wiki.AppInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What the fm tests share: a fresh process (Robolectric keeps statics between tests), the signed-in user, the started screens. */
public final class FmTesting {
    private FmTesting() {
    }

    /**
     * Each test has a new Application, but statics outlive it: ARouter (initialised once) still starts screens from the
     * first test's Application, the app-wide dish service still holds an earlier MainActivity, the login is still set.
     * A fresh process has none of these.
     */
    public static void freshProcess() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        ((FMService) ARouter.getInstance().build("/FM/FMServiceImpl").navigation()).hide();
        AppInitProvider.loggedIn = false;
        AppInitProvider.userIdentity = null;
        AppInitProvider.userNickname = null;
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
