/*
 * Loads the result page for the term in the intent's entry extra and checks what its WebView is
 * told to load. That URL is the term percent-encoded as UTF-8 in the doc path, with inapp=1 added.
 * A search from the page's own box replaces that URL. A link passed to the page's WebViewClient
 * starts EntryDetailActivity with the term taken back out of the link.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The search result page shows the results page of a term, searches again from its box, opens a tapped entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class SearchResultActivityTest {

    @Test
    public void resultPageSearchesAndOpensEntries() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("entry", "月球");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // Pumps for 300 ms with a condition that never holds, so the page's title and first load
        // are in place before the checks.
        Screens.runUntil(300, () -> false);
        assertTrue(Screens.texts(result).contains("搜索结果页"));
        WebView web = result.findViewById(R.id.web_view);
        assertEquals("http://so.encyclopedia.example/m/doc/%E6%9C%88%E7%90%83?inapp=1", shadowOf(web).getLastLoadedUrl());

        AutoCompleteTextView box = result.findViewById(R.id.input_keyword);
        box.setText("雪花");
        // Calling onEditorAction with IME_ACTION_SEARCH runs the box's action handling as if the
        // keyboard's search key were pressed.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://so.encyclopedia.example/m/doc/%E9%9B%AA%E8%8A%B1?inapp=1", shadowOf(web).getLastLoadedUrl());

        // a result link of the page opens that entry
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://so.encyclopedia.example/m/doc/%E9%9B%AA%E8%8A%B1?from=result");
        // The link carries from=result instead of inapp=1, yet the entry extra is 雪花, so the test
        // expects the term to come from the path segment.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EntryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("雪花", opened.getStringExtra("entry"));
    }
}
