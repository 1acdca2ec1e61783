/*
 * Builds RankNextSeasonActivity directly for the signed-in test user and checks the season summary
 * built from the user's SEASON_1 record in StandInServer's rank_users data. The second test
 * removes total_suc_program from that record before starting the activity, so the page gets the
 * changed record, and the wins count must come out as 0.
 */
package com.welnetro.rank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.rank.RankTestUser;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The season-end page (opened by the live room's ad jump, started here as the room starts it) shows the user's season totals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RankNextSeasonActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        RankTestUser.signIn();
    }

    @After
    public void tearDown() {
        RankTestUser.signOut();
    }

    @Test
    public void seasonTotalsAreShown() {
        Activity season = Robolectric.buildActivity(RankNextSeasonActivity.class).setup().get();
        TextView text = season.findViewById(R.id.tv_text);
        // The summary is matched as one fragment of text, with 3 wins and 18.0 yuan for the seeded
        // record; the greeting line and tv_count, which reads 2, are checked once it appears.
        assertTrue(Screens.runUntil(5000, () -> text.getText().toString().contains("共获胜3场比赛，累计淘得18.0元现金奖励")));
        assertEquals("亲爱的小明：", ((TextView) season.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("2", ((TextView) season.findViewById(R.id.tv_count)).getText().toString());
    }

    /** A season record without a count of shows won: the page counts it as 0 wins. */
    @Test
    public void seasonWithoutWinsShowsZero() {
        server.data.getAsJsonObject("rank_users").getAsJsonObject(RankTestUser.IDEN).getAsJsonObject("SEASON_1").remove("total_suc_program");
        Activity season = Robolectric.buildActivity(RankNextSeasonActivity.class).setup().get();
        TextView text = season.findViewById(R.id.tv_text);
        // Only the wins number changes; the 18.0 total does not depend on the removed field.
        assertTrue(Screens.runUntil(5000, () -> text.getText().toString().contains("共获胜0场比赛，累计淘得18.0元现金奖励")));
    }
}
