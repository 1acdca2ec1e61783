/*
 * Follows the feed's link button into LinkActivity. The WebView must have been given the first
 * card's url, and the page must show the card's title. A tap on the like icon must raise that
 * card's praiseCount on the server and on the page to 13. The share panel must list 8 entries and
 * open ShareActionActivity. The server is kept in a field so the praise can be read back from its
 * feed array.
 */
package com.welnetro.lore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.lore.adapter.FeedAdapter;
import com.welnetro.share.activity.ShareActionActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A card's outside link, opened from the feed's link button: the page in a WebView, and the card's praise there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LinkActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void linkFromFeedShowsThePageAndPraisesTheCard() {
        // The login is written before MainActivity starts, so the app restores it at launch.
        LoreDetailActivityTest.loggedIn("iden-2001", "小林");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.lore_recycler_view);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        assertTrue(Screens.runUntil(10000, () -> adapter.getData().size() > 0 && adapter.getHeaderLayoutCount() == 0));
        // With no header views, adapter position 0 is the feed's first card, whose url is checked
        // below.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_link).performClick();
        Activity link = Screens.next(5000);
        assertNotNull("no link page", link);
        assertEquals(LinkActivity.class, link.getClass());
        // Robolectric's WebView shadow records the last url passed to it without loading anything,
        // so this checks which address the page asked for.
        assertEquals("http://lore.example/article/101", shadowOf((WebView) link.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(Screens.texts(link).contains("银杏为什么秋天变黄"));

        link.findViewById(R.id.iv_like).performClick();
        JsonObject card = server.data.getAsJsonArray("feed").get(0).getAsJsonObject();
        // The card's praiseCount goes from 12 to 13 (the same card starts at 12 in
        // LoreDetailActivityTest); the server is checked first, then the count shown on the page.
        assertTrue(Screens.runUntil(10000, () -> card.get("praiseCount").getAsInt() == 13));
        assertTrue(Screens.runUntil(3000, () -> "13".equals(((TextView) link.findViewById(R.id.tv_like_count)).getText().toString())));

        // the share panel: the share card first, then the platforms from 微信好友
        link.findViewById(R.id.iv_share).performClick();
        // The share panel is a PopupWindow; Robolectric's application shadow returns the latest
        // one shown, and its gv_share grid holds 8 entries.
        GridView panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_share);
        assertEquals(8, panel.getAdapter().getCount());
        // Grid position 1 is the first platform after the share card at 0; ShareActionActivity
        // receives position 0, so the grid index is shifted down by one before it is passed on.
        panel.performItemClick(null, 1, 1);
        Activity share = Screens.next(5000);
        assertEquals(ShareActionActivity.class, share.getClass());
        assertEquals(0, share.getIntent().getIntExtra("position", -1));
    }
}
