/*
 * Drives ChatActivity under Robolectric with StandInServer started: a blank message and then a
 * keyword are sent, and a second ChatActivity is built to check that the history was persisted
 * through LitePal's ChatItemBean table. It also checks that the keyword in the user's bubble is a
 * clickable span that starts SearchResultActivity with the keyword as its "entry" extra.
 */
package com.welnetro.detectimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.detectimage.R;
import com.welnetro.detectimage.bean.ChatItemBean;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recognition chat keeps what the user sends; a sent keyword searches for it; an empty one is ignored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ChatActivityTest {

    @Test
    public void sentKeywordIsKeptAndSearches() throws Exception {
        StandInServer.start();
        // Clearing ChatItemBean rows first makes the later count of two exact, since rows left by
        // another test would raise it.
        DataSupport.deleteAll(ChatItemBean.class);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        EditText input = chat.findViewById(R.id.et_input);
        // Three spaces go first so that blank input is covered too: it must add no row, or the
        // count checked later would be three.
        input.setText("   ");
        chat.findViewById(R.id.tv_send).performClick();
        input.setText("银杏");
        chat.findViewById(R.id.tv_send).performClick();
        // An emptied input after the second tap shows the keyword was taken and sent.
        assertEquals("", input.getText().toString());

        // the history is saved: the chat opened again shows the greeting and the one sent message
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertTrue(Screens.runUntil(2000, () -> Screens.texts(again).contains("银杏")));
        assertEquals(2, DataSupport.findAll(ChatItemBean.class).size());
        TextView sent = again.findViewById(R.id.tv_user_text);
        Spanned link = (Spanned) sent.getText();
        // Only the first ClickableSpan is clicked, so this step needs the sent text to carry at
        // least one span, or the array index fails.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(sent);
        // getNextStartedActivity hands back the intent the span's click started, without really
        // opening the search screen.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("银杏", search.getStringExtra("entry"));
    }
}
