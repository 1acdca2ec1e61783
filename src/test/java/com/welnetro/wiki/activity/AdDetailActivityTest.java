package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.lore.adapter.FeedAdapter;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.adapter.JieMiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The banners (the feed's ad card, the "me" tab's banner, the discovery page's links, JieMi's ad row) open the ad
 * page with their url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AdDetailActivityTest {

    /** The url of the ad page that was opened next. */
    private static String adPage() {
        // A one-slot array lets the polling lambda hand back the intent it found, since a lambda
        // can only capture effectively final locals.
        Intent[] opened = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each adPage call checks the
        // screen started after the one the previous call took.
        assertTrue(Screens.runUntil(5000, () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(AdDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        return opened[0].getStringExtra("url");
    }

    /**
     * A row that is not laid out has no view holder, so the list is scrolled to it first; if 2000
     * ms pass without one, this returns null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.runUntil(2000, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void bannersOpenTheAdPage() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedIn();
        // the start stores the ad slots that the feed shows among its cards
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        MainActivity main = (MainActivity) Screens.next(15000);
        RecyclerView feed = main.findViewById(R.id.lore_recycler_view);
        FeedAdapter cards = (FeedAdapter) feed.getAdapter();
        // Adapter positions count the header rows, so data index 2 is found at header count plus
        // 2; with one header that is adapter position 3.
        assertTrue(Screens.runUntil(10000, () -> cards.getData().size() > 2 && cards.getData().get(2).isAd()));
        // Ad slot "143" in the server's data supplies the expected description and url of that
        // card.
        JsonObject ad = server.data.getAsJsonObject("ads").getAsJsonObject("143");
        View card = row(feed, cards.getHeaderLayoutCount() + 2).itemView;
        // the ad card shows its owner and text
        assertEquals("#市图书馆#", ((TextView) card.findViewById(R.id.tv_column_title)).getText().toString());
        assertEquals(ad.get("adDesc").getAsString(), ((TextView) card.findViewById(R.id.tv_desc)).getText().toString());
        card.findViewById(R.id.tv_lore_title).performClick();
        assertEquals(ad.get("adUrl").getAsString(), adPage());

        main.findViewById(R.id.btv_my).performClick();
        assertTrue(Screens.runUntil(5000, () -> main.findViewById(R.id.ll_ad).isShown()));
        main.findViewById(R.id.ll_ad).performClick();
        assertEquals(server.data.getAsJsonObject("account_banner").get("jumpUrl").getAsString(), adPage());

        main.findViewById(R.id.btv_discovery).performClick();
        // The condition never holds, so the full 300 ms pass and the discovery page can settle
        // before its web view is read.
        Screens.runUntil(300, () -> false);
        WebView home = main.findViewById(R.id.home_web_view);
        // The web view client is called directly, as it would be when a link on the page is
        // tapped.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://www.encyclopedia.example/expo.html");
        assertEquals("http://www.encyclopedia.example/expo.html", adPage());
        // This link opens the JieMi list rather than the ad page, so the next screen is taken as
        // that list.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://plus.wikisite.example/m/nwikijiemi/list.html");
        Activity jieMi = Screens.next(2000);
        RecyclerView articles = jieMi.findViewById(R.id.recyclerView);
        JieMiAdapter rows = (JieMiAdapter) articles.getAdapter();
        // The JieMi ad flag is an int, where 1 marks an ad row.
        assertTrue(Screens.runUntil(5000, () -> rows.getData().size() > 2 && rows.getData().get(2).getIsAd() == 1));
        row(articles, rows.getHeaderLayoutCount() + 2).itemView.performClick();
        assertEquals(server.data.getAsJsonObject("content_jiemi_ad").get("adUrl").getAsString(), adPage());
    }
}
