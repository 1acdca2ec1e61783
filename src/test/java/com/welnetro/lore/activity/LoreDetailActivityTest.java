/*
 * Tests LoreDetailActivity against StandInServer, reading cards back from the server's feed array
 * by id. loggedIn, also called by other test classes, writes a user record into the hdWiki
 * preferences and then sets up AppInitProvider to restore it. open builds the detail page for a
 * card id and comment count, then waits for the title. The tests cover opening from the feed's
 * comment button, posting a comment, praising and taking the praise back, and tapping the
 * description of a card without url.
 */
package com.welnetro.lore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.lore.adapter.FeedAdapter;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A knowledge card's detail page: opened from the feed, its comments, a new comment, a praise. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LoreDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    /** The login the app restores at start from what the last sign-in stored. */
    public static void loggedIn(String iden, String nick) {
        // commit writes synchronously, so the record is in place before AppInitProvider is set up
        // on the next line and restores the login from it; userNick is the name later shown on
        // posted comments.
        RuntimeEnvironment.getApplication().getSharedPreferences("hdWiki", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_KEY", "{\"userId\":\"2001\",\"userIden\":\"" + iden + "\",\"userNick\":\"" + nick + "\"}").commit();
        // Setting up the provider under its authority runs its start-up work, so it must come
        // after the preference write above.
        Robolectric.setupContentProvider(AppInitProvider.class, "com.welnetro.baike3g.appinit");
    }

    /**
     * Returns the card's object inside server.data, or null if no card has that id; changes to it,
     * such as removing url, change server.data itself.
     */
    private JsonObject card(int id) {
        for (JsonElement e : server.data.getAsJsonArray("feed")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /**
     * lore_id goes as a string and comment_count as an int; only id 101 waits for its own title,
     * and any other id waits for card 102's title.
     */
    private static Activity open(int id, int comments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoreDetailActivity.class)
                .putExtra("lore_id", String.valueOf(id)).putExtra("comment_count", comments);
        Activity detail = Robolectric.buildActivity(LoreDetailActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(detail).contains(
                id == 101 ? "银杏为什么秋天变黄" : "月球的背面")));
        return detail;
    }

    @Test
    public void cardFromFeedShowsItsColumnAndComments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.lore_recycler_view);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        assertTrue(Screens.runUntil(10000, () -> adapter.getData().size() > 0 && adapter.getHeaderLayoutCount() == 0));
        // With no header views, adapter position 0 is the first card, card 101.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.ll_comment).performClick();
        Activity detail = Screens.next(5000);
        assertNotNull("no detail page", detail);
        assertEquals(LoreDetailActivity.class, detail.getClass());
        // A comment's text appears only after the comments load, so it is waited for; the card
        // text, column, and other strings are then checked in one go.
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(detail).contains("原来是叶黄素一直都在。")));
        assertTrue(Screens.texts(detail).containsAll(java.util.Arrays.asList("银杏为什么秋天变黄",
                "叶绿素分解后，叶黄素的颜色显露出来。", "植物学", "小满", "那枫叶变红又是为什么？", "秋天去看银杏大道。")));
    }

    @Test
    public void postedCommentIsListedAndKeptByTheServer() {
        loggedIn("iden-2001", "小林");
        Activity detail = open(101, 3);
        EditText input = detail.findViewById(R.id.et_content);
        input.setText("银杏叶可以做书签");
        detail.findViewById(R.id.tv_send).performClick();
        // once sent, the box is emptied and the comment is listed
        assertTrue(Screens.runUntil(10000, () -> input.getText().length() == 0 && Screens.texts(detail).contains("银杏叶可以做书签")));
        // The page was opened with 3 comments, so one post makes the server's commentCount 4.
        assertEquals(4, card(101).get("commentCount").getAsInt());
        // The newest comment is the last element of lore_comments, and its userName must be the
        // nick stored by loggedIn.
        JsonObject last = server.data.getAsJsonArray("lore_comments").get(server.data.getAsJsonArray("lore_comments").size() - 1).getAsJsonObject();
        assertEquals("银杏叶可以做书签", last.get("content").getAsString());
        assertEquals("小林", last.get("userName").getAsString());
        // The page shows the raised count 4 as text.
        assertTrue(Screens.texts(detail).contains("4"));
    }

    @Test
    public void praiseCountsOnTheServerAndTakingItBackUndoesIt() {
        loggedIn("iden-2001", "小林");
        Activity detail = open(101, 3);
        View like = detail.findViewById(R.id.ll_like);
        // The first click praises: the like view becomes selected and praiseCount goes from 12 to
        // 13.
        like.performClick();
        assertTrue(Screens.runUntil(10000, () -> like.isSelected()));
        assertEquals(13, card(101).get("praiseCount").getAsInt());
        assertTrue(Screens.texts(detail).contains("13"));
        // A second click takes the praise back, deselecting the view and returning praiseCount to
        // 12.
        like.performClick();
        assertTrue(Screens.runUntil(10000, () -> !like.isSelected()));
        assertEquals(12, card(101).get("praiseCount").getAsInt());
    }

    @Test
    public void descriptionOfACardWithoutLinkOpensNothing() {
        // The url is removed before open, so the page loads card 101 without a link; a null from
        // Screens.next after 1000 ms shows the tap started no screen.
        card(101).remove("url");
        Activity detail = open(101, 3);
        detail.findViewById(R.id.tv_desc).performClick();
        assertNull(Screens.next(1000));
    }
}
