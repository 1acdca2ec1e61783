/*
 * Opens the search page from the main screen's search box and checks three things fed from the
 * server and the local database: hot words, prefix suggestions and search history. Typing a prefix
 * fills the SearchSuggestAdapter later, not at once. Choosing a row opens EntryDetailActivity and
 * stores the term through historySearchDao, and a freshly built search page then lists it. Each
 * check waits with Screens.runUntil because the loads complete after the triggering call returns.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.adapter.SearchSuggestAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The search box of the default tab opens the search page: hot words, suggestions from the server's entries, history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class SearchDetailActivityTest {

    /**
     * Runs before each test, so every screen built later has a server to load from.
     */
    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void suggestionOpensEntryAndIsRemembered() {
        // storage was allowed before, so the shell asks nothing
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a condition that never holds, runUntil just pumps for the full 500 ms, giving the
        // main screen time to settle before the box is tapped.
        Screens.runUntil(500, () -> false);
        main.findViewById(R.id.auto_text_view).performClick();
        Activity search = Screens.next(2000);
        assertTrue(search instanceof SearchDetailActivity);
        // hot words: the entries the server marks hot
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(search).contains("蜜蜂")));
        assertTrue(Screens.texts(search).containsAll(List.of("月球", "银杏")));

        AutoCompleteTextView box = search.findViewById(R.id.auto_text_view);
        box.setText("月");
        SearchSuggestAdapter suggestions = (SearchSuggestAdapter) box.getAdapter();
        // Exactly three suggestions are expected for the prefix 月; the order asserted next is the
        // adapter's own order, not one the test sorts.
        assertTrue(Screens.runUntil(5000, () -> suggestions.getCount() == 3));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) titles.add(suggestions.getEntry(i).doc);
        assertEquals(List.of("月球", "月食", "月季"), titles);

        // Position 1 picks the second suggestion, 月食 in the list above; parent and view are passed
        // as null, so this works only while the listener relies on the position.
        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Activity entry = Screens.next(2000);
        assertTrue(entry instanceof EntryDetailActivity);
        assertEquals("月食", entry.getIntent().getStringExtra("entry"));
        // The history row is looked up by its term in the app database right after the entry
        // screen appears, so the write has happened by then.
        assertEquals("月食", AppInitProvider.getDatabase().historySearchDao().query("月食").get(0).getDoc());
        // back on the search page the history lists the term
        SearchDetailActivity again = Robolectric.buildActivity(SearchDetailActivity.class).setup().get();
        // A new search page is built rather than returning to the old one, so the history shown
        // comes from the database and not from the earlier page's state.
        assertTrue(Screens.runUntil(3000, () -> Screens.texts(again).contains("月食")));
    }
}
