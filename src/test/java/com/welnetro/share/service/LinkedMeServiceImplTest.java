/*
 * Checks that MainActivity turns LinkedME's immediate flag on when it resumes, not during create
 * or start, and turns it on again after a pause and resume. Each check reads the singleton's
 * private immediate field through ReflectionHelpers.
 */
package com.welnetro.share.service;

import static org.junit.Assert.assertEquals;

import com.microquation.linkedme.android.LinkedME;
import com.welnetro.standin.StandInServer;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity turns LinkedME's immediate deep-link jump on through the LinkedMe service each time it resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LinkedMeServiceImplTest {

    @Test
    public void mainActivityResumeEnablesImmediateJump() throws Exception {
        StandInServer.start();
        // The flag lives on a singleton, so it is cleared before the activity exists to rule out a
        // value left from earlier.
        LinkedME.getInstance().setImmediate(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        // Still false after create and start, so only the resume step sets it.
        assertEquals(false, ReflectionHelpers.getField(LinkedME.getInstance(), "immediate"));
        main.resume();
        assertEquals(true, ReflectionHelpers.getField(LinkedME.getInstance(), "immediate"));
        // back from another screen: the jump is on again
        LinkedME.getInstance().setImmediate(false);
        // pause() followed by resume() models coming back from another screen.
        main.pause().resume();
        assertEquals(true, ReflectionHelpers.getField(LinkedME.getInstance(), "immediate"));
    }
}
