/*
 * Builds RankCoverActivity directly, with StandInServer running and no signed-in user, then clicks
 * the rules link and checks that RankHelpActivity starts and that its WebView last loaded the
 * rules page URL.
 */
package com.welnetro.rank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.welnetro.baike3g.R;
import com.welnetro.rank.RankTestUser;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cover's "rules" link opens the rules page in the quiz's web page screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RankHelpActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @Test
    public void rulesLinkOpensRulesPage() {
        Activity cover = Robolectric.buildActivity(RankCoverActivity.class).setup().get();
        // The condition is always false, so the cover's startup work gets 1 s to run;
        // forgetStarted then clears what it started, so Screens.next returns the activity that the
        // link click starts.
        Screens.runUntil(1000, () -> false);
        RankTestUser.forgetStarted();
        cover.findViewById(R.id.tv_program_explain).performClick();
        Activity help = Screens.next(2000);
        assertTrue(help instanceof RankHelpActivity);
        WebView web = help.findViewById(R.id.web_view);
        assertEquals("http://www.rank.example/tuijian/hdsm.html", shadowOf(web).getLastLoadedUrl());
    }
}
