package com.welnetro.baike3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Weibo returns to the app after a share; with no share handed to Weibo (none can be), the callback just closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WBShareActivityTest {

    @Test
    public void weiboAnswerClosesTheCallbackScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // the intent the Weibo app sends back: its SDK action, to this app, with the share's result code
        Intent weibo = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName())
                .putExtra("_weibo_resp_errcode", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo target = app.getPackageManager().resolveActivity(weibo, 0);
        assertEquals(WBShareActivity.class.getName(), target.activityInfo.name);
        weibo.setClassName(app, target.activityInfo.name);
        WBShareActivity screen = Robolectric.buildActivity(WBShareActivity.class, weibo).setup().get();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
