/*
 * The signed-in user's edited entries are opened from the "me" tab. Their titles are then read
 * from the adapter, in the order the server gave them. Two searches follow. The first is for an
 * entry this user never edited, which shows an empty message. The second is for one they did edit,
 * which starts the entry page.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.adapter.MyEntryAdapter;
import com.welnetro.wiki.bean.MyEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The entries the signed-in user edited, opened from the "me" tab, newest first; searching them opens the entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MyEntriesActivityTest {

    @Test
    public void listsTheUsersEditsAndSearchOpensOne() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        MyEntriesActivity entries = MyTab.tap(MyTab.open(), R.id.tv_entries);
        MyEntryAdapter adapter = (MyEntryAdapter) ((RecyclerView) entries.findViewById(R.id.myentry_recyclerview)).getAdapter();
        // Titles are read from the adapter's data rather than the screen, so the check covers the
        // whole list and its order, not only the rows on screen.
        assertTrue(Screens.runUntil(5000, () -> adapter.getData().size() > 0));
        List<String> titles = new ArrayList<>();
        for (MyEntry entry : adapter.getData()) titles.add(entry.docTitle);
        assertEquals(List.of("银杏", "月食", "蜜蜂"), titles);
        assertTrue(Screens.texts(entries).contains("银杏"));

        TextView search = entries.findViewById(R.id.auto_textview);
        search.setText("月球"); // edited by another user only
        // Sending IME_ACTION_SEARCH to the box runs the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A title the user never edited gives a message naming that title, and opens no entry.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(entries).contains("你还没有编辑过月球,快去看看吧")));
        // All intents started so far are discarded, so the next non-null one can only come from
        // the second search.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        } // the main screen's permission request
        search.setText("蜜蜂");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent[] opened = new Intent[1];
        // The array lets the polling lambda keep the intent it took off the queue, because
        // getNextStartedActivity removes it.
        assertTrue(Screens.runUntil(5000, () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(EntryDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("蜜蜂", opened[0].getStringExtra("entry"));
    }
}
