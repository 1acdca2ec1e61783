package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An entry page opened as the search page opens it; its share panel shares and collects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class EntryDetailActivityTest {

    /**
     * Set before each test; one test replaces it with a page for another title.
     */
    private EntryDetailActivity entry;

    @Before
    public void openEntry() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailActivity.class).putExtra("entry", "月球");
        entry = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup().get();
        Screens.runUntil(300, () -> false);
    }

    private void pickInSharePanel(int item) {
        // The image_right button opens the share panel, taken as the newest popup window.
        entry.findViewById(R.id.image_right).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView grid = panel.getContentView().findViewById(R.id.gv_share);
        // Grid positions used here: 0 shares, 6 copies the link, 7 collects.
        grid.performItemClick(null, item, item);
    }

    /** The text of the toast shown last (ToastUtils shows its text in a view of its own). */
    static String toast() {
        // With no toast shown yet, there is nothing to read and null is returned.
        if (ShadowToast.getLatestToast() == null) return null;
        android.view.View view = ShadowToast.getLatestToast().getView();
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText().toString();
        // A view that is neither a TextView nor a ViewGroup would fail this cast; a group without
        // a TextView child yields null.
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof android.widget.TextView) return ((android.widget.TextView) group.getChildAt(i)).getText().toString();
        }
        return null;
    }

    @Test
    public void entryPageIsShownAndRecorded() {
        assertTrue(Screens.texts(entry).contains("月球"));
        WebView web = entry.findViewById(R.id.webview);
        // The page loads the cwiki path of the title with from=inapp added.
        assertEquals("http://www.encyclopedia.example/cwiki/月球&from=inapp", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, AppInitProvider.getDatabase().browseDao().query("月球").size());
    }

    @Test
    public void titlesWithPercentOrPlusAreRecordedAsTheyRead() {
        // The encoded title must be recorded as C++, the form a reader sees.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailActivity.class).putExtra("entry", "C%2B%2B");
        Robolectric.buildActivity(EntryDetailActivity.class, intent).setup();
        assertEquals(1, AppInitProvider.getDatabase().browseDao().query("C++").size());
        // as the search page opens a typed term
        intent.putExtra("entry", "100%");
        // The same intent is reused with the title swapped; 100% is not valid encoding, yet it
        // must be recorded exactly as typed.
        Robolectric.buildActivity(EntryDetailActivity.class, intent).setup();
        assertEquals(1, AppInitProvider.getDatabase().browseDao().query("100%").size());
    }

    @Test
    public void encodedTitleIsCollectedOnceAsItReads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailActivity.class).putExtra("entry", "C%2B%2B");
        entry = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup().get();
        // Collecting twice gives the success toast and then the already-collected toast, with one
        // stored row either way.
        pickInSharePanel(7);
        assertEquals("收藏成功", toast());
        pickInSharePanel(7);
        assertEquals("已经收藏了", toast());
        assertEquals(1, AppInitProvider.getDatabase().collectionDao().query("C++").size());
    }

    @Test
    public void shareSendsTheServersSummary() {
        pickInSharePanel(0);
        Intent[] started = new Intent[1];
        // The summary comes from the server, so the share screen may start only after a delay.
        assertTrue(Screens.runUntil(5000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("com.welnetro.share.activity.ShareActionActivity", started[0].getComponent().getClassName());
        assertEquals("月球", started[0].getStringExtra("title"));
        assertEquals("月球是地球唯一的天然卫星。", started[0].getStringExtra("content"));
        assertEquals("http://pictures.encyclopedia.example/doc/moon.png", started[0].getStringExtra("image_url"));
        // The shared link uses the gwiki path, while the loaded page uses cwiki.
        assertEquals("http://www.encyclopedia.example/gwiki/月球&from=inapp", started[0].getStringExtra("target_url"));
    }

    @Test
    public void copyTakesTheLinkOfThePageShown() {
        WebView web = entry.findViewById(R.id.webview);
        // The web view is moved to another entry, so the copy must take that page's link, not the
        // one opened.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.encyclopedia.example/cwiki/银杏");
        pickInSharePanel(6);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) entry.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link adds a prd parameter after from=inapp.
        assertEquals("http://www.encyclopedia.example/gwiki/银杏&from=inapp&prd=app_examplewiki", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void collectedEntryIsListed() {
        pickInSharePanel(7);
        assertEquals("收藏成功", toast());
        pickInSharePanel(7);
        assertEquals("已经收藏了", toast());
        // Flag 0 opens the history screen on the local collections list.
        Intent intent = new Intent(entry, BrowseHistoryActivity.class).putExtra("flag", 0);
        Activity list = Robolectric.buildActivity(BrowseHistoryActivity.class, intent).setup().get();
        Screens.runUntil(300, () -> false);
        assertTrue(Screens.texts(list).contains("本地收藏"));
        assertTrue(Screens.texts(list).contains("月球"));
    }
}
