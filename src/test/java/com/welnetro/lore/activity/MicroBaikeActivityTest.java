/*
 * Finds the feed card of feedType 21, opens MicroBaikeActivity from its column title, checks the
 * category docs on both tabs, and opens EntryDetailActivity from a doc. titles switches the
 * ViewPager to a page, waits for that page's list to fill and returns the doc titles in adapter
 * order. page reaches a page's RecyclerView through the fragment the pager adapter holds for it.
 * The expected orders show both pages list the same three docs, sorted differently.
 */
package com.welnetro.lore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.welnetro.baike3g.R;
import com.welnetro.lore.adapter.FeedAdapter;
import com.welnetro.lore.adapter.MicroBaikeAdapter;
import com.welnetro.lore.adapter.MicroBaikePagerAdapter;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The feed's word-category card opens the micro-encyclopedia of its category (天文学, a non-ASCII URL parameter). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MicroBaikeActivityTest {

    @Test
    public void categoryCardListsTheCategoryDocsAndADocOpensItsEntry() throws Exception {
        StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.lore_recycler_view);
        FeedAdapter cards = (FeedAdapter) feed.getAdapter();
        // A one-slot array lets the lambda record the index; -1 means no card of type 21 has been
        // found yet.
        int[] at = {-1};
        assertTrue(Screens.runUntil(10000, () -> {
            // Every item is scanned on each poll, so with several type-21 cards at[0] ends as the
            // last one's index.
            for (int i = 0; i < cards.getData().size(); i++) if (cards.getData().get(i).getFeedType() == 21) at[0] = i;
            return at[0] >= 0 && cards.getHeaderLayoutCount() == 0;
        }));
        // The card may lie below the visible part of the feed; findViewHolderForAdapterPosition
        // returns null for items not laid out, so the test scrolls and waits for the holder before
        // clicking.
        feed.scrollToPosition(at[0]);
        assertTrue(Screens.runUntil(3000, () -> feed.findViewHolderForAdapterPosition(at[0]) != null));
        feed.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.tv_column_title).performClick();
        Activity baike = Screens.next(5000);
        assertNotNull("no micro-encyclopedia", baike);
        assertEquals(MicroBaikeActivity.class, baike.getClass());
        assertTrue(Screens.texts(baike).contains("微百科·天文学"));

        // 最新 lists the category's docs newest first, 全部 as the server holds them
        TabLayout tabs = baike.findViewById(R.id.tab_layout);
        // Tab 0 is 最新 and tab 1 is 全部, matching pager pages 0 and 1 used by titles below.
        assertEquals(2, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(1).getText().toString());
        ViewPager pager = baike.findViewById(R.id.view_pager);
        assertEquals(Arrays.asList("北极星", "仙女座星系", "木星"), titles(pager, 0));
        assertEquals(Arrays.asList("木星", "北极星", "仙女座星系"), titles(pager, 1));
        assertTrue(Screens.texts(baike).contains("太阳系中体积最大的行星。"));
        RecyclerView list = page(pager, 1);
        // On the 全部 page, position 1 is 北极星 by the order asserted above, so the entry page must
        // receive 北极星 as its entry extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity entry = Screens.next(5000);
        assertNotNull("no entry page", entry);
        assertEquals(EntryDetailActivity.class, entry.getClass());
        assertEquals("北极星", entry.getIntent().getStringExtra("entry"));
    }

    /**
     * Uses the fragment's view, so the page must already have been created; titles ensures this by
     * making it the current item first.
     */
    private static RecyclerView page(ViewPager pager, int page) {
        return ((MicroBaikePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler_view);
    }

    private static List<String> titles(ViewPager pager, int page) {
        // Making the page current lets the pager create it and start its load; the wait then needs
        // at least one item.
        pager.setCurrentItem(page);
        assertTrue(Screens.runUntil(10000, () -> page(pager, page).getAdapter().getItemCount() > 0));
        List<String> titles = new ArrayList<>();
        MicroBaikeAdapter docs = (MicroBaikeAdapter) page(pager, page).getAdapter();
        for (int i = 0; i < docs.getData().size(); i++) titles.add(docs.getData().get(i).getTitle());
        return titles;
    }
}
