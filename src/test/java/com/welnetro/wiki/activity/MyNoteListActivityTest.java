/*
 * The user's notes are listed from the "me" tab, and a note belonging to someone else must be
 * absent. A search typed into the box and started with the search icon must then narrow the list
 * to the matching note.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** "my notes" on the "me" tab lists the user's notes the server holds; the search box narrows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MyNoteListActivityTest {

    @Test
    public void listsAndSearchesTheUsersNotes() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        MainActivity main = MyTab.open();
        MyNoteListActivity notes = MyTab.tap(main, R.id.tv_my_note);
        // The list fills only after the server answers, so the other checks wait for one of the
        // user's notes first.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(notes).contains("银杏的叶子")));
        List<String> texts = Screens.texts(notes);
        assertTrue(texts.toString(), texts.contains("月相变化"));
        assertFalse(texts.contains("别人的笔记"));

        ((EditText) notes.findViewById(R.id.et_search)).setText("月相");
        notes.findViewById(R.id.ic_search).performClick();
        // The old rows going away and the matching row staying are polled separately, because the
        // list may be empty for a moment while it reloads.
        assertTrue(Screens.runUntil(5000, () -> !Screens.texts(notes).contains("银杏的叶子")));
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(notes).contains("月相变化")));
    }
}
