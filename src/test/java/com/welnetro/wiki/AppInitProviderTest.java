/*
 * Checks how AppInitProvider restores a stored login. restore writes a JSON user under
 * USER_INFO_KEY in the hdWiki preferences, creates the provider as Android would at process start,
 * and fetches UserService through ARouter's /app/UserService path. A full record logs the user in.
 * A record without userNick stays logged out.
 */
package com.welnetro.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welnetro.base.service.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login stored at the last sign-in is restored at process start, and the user service reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AppInitProviderTest {

    @Before
    public void loggedOut() {
        // The login is held in static fields that outlive a single test, so they are reset before
        // each test. Otherwise the result of the logged-out case would depend on test order.
        AppInitProvider.loggedIn = false;
        AppInitProvider.userIdentity = null;
        AppInitProvider.userNickname = null;
    }

    private static UserService restore(String storedUser) {
        // commit writes synchronously, so the value is stored before the provider reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_KEY", storedUser).commit();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.welnetro.baike3g.appinit");
        return (UserService) ARouter.getInstance().build("/app/UserService").navigation();
    }

    @Test
    public void storedLoginIsRestored() {
        UserService user = restore("{\"userId\":\"1001\",\"userIden\":\"iden-1001\",\"userNick\":\"小明\"}");
        assertTrue(user.isLogin());
        assertEquals("iden-1001", user.getUserIden());
        assertEquals("小明", user.getUserName());
    }

    @Test
    public void storedUserWithoutNickStaysLoggedOut() {
        UserService user = restore("{\"userId\":\"1001\",\"userIden\":\"iden-1001\"}");
        // Even though userIden is in the record, the service reports an empty iden, so a missing
        // nick drops the whole login.
        assertFalse(user.isLogin());
        assertEquals("", user.getUserIden());
    }
}
