/*
 * Two entry pages are opened while signed out, then the history screen is reached from the "me"
 * tab. Both titles must be listed there. After "clear" is confirmed, the list, its empty-state
 * text and the browse table in the database must all show no entries.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** "browse history" on the "me" tab lists the entries viewed on this device; "clear" empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class BrowseHistoryActivityTest {

    @Test
    public void viewedEntriesAreListedAndCleared() throws Exception {
        StandInServer.start();
        MyTab.signedOut();
        // Opening an entry page is what records it, so each page is built and set up in turn.
        for (String doc : new String[]{"月球", "银杏"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailActivity.class).putExtra("entry", doc);
            Robolectric.buildActivity(EntryDetailActivity.class, intent).setup();
            // A condition that never holds gives the page 300 ms to store its record.
            Screens.runUntil(300, () -> false);
        }
        MainActivity main = MyTab.open();
        BrowseHistoryActivity history = MyTab.tap(main, R.id.tv_history);
        Screens.runUntil(300, () -> false);
        List<String> texts = Screens.texts(history);
        assertTrue(texts.toString(), texts.contains("月球") && texts.contains("银杏"));

        history.findViewById(R.id.tv_clear).performClick();
        // Clearing asks for confirmation first, so the dialog is confirmed here.
        MyTab.confirm();
        Screens.runUntil(300, () -> false);
        assertFalse(Screens.texts(history).contains("月球"));
        assertTrue(Screens.texts(history).contains("暂无浏览历史"));
        // The first page of up to 20 browse records must be empty, proving the clear reached the
        // database, not just the list.
        assertEquals(0, AppInitProvider.getDatabase().browseDao().query(0, 20).size());
    }
}
