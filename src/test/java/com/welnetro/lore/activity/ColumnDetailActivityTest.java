/*
 * Tests ColumnDetailActivity against StandInServer, keeping the server in a field so tests can
 * read or change server.data. One test opens a column from the second feed card and checks its
 * name, intro and cards, the absence of another column's card, and other columns at the end of the
 * list. Another subscribes, turns push on and unsubscribes, checking lore_subscriptions after each
 * step. The third removes a card's url and checks that a tap on its text starts nothing.
 */
package com.welnetro.lore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.lore.adapter.FeedAdapter;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A column's page: opened from a feed card, its cards and other columns; subscribing and its push switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ColumnDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Finds the lore_subscriptions entry for a user iden and column id; null means the server
     * holds no such subscription, which is how the tests tell subscribed from not.
     */
    private JsonObject subscription(String user, int column) {
        for (JsonElement e : server.data.getAsJsonArray("lore_subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userIden").getAsString().equals(user) && s.get("columnId").getAsInt() == column) return s;
        }
        return null;
    }

    @Test
    public void columnFromFeedCardShowsItsCardsAndOtherColumns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.lore_recycler_view);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // With zero header views, adapter positions equal data positions, so position 1 below is
        // the second card.
        assertTrue(Screens.runUntil(10000, () -> adapter.getData().size() > 0 && adapter.getHeaderLayoutCount() == 0));
        // The column title of the second card opens that card's column page.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_column_title).performClick();
        Activity column = Screens.next(5000);
        assertNotNull("no column page", column);
        assertEquals(ColumnDetailActivity.class, column.getClass());
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(column).contains("月球的背面")));
        assertTrue(Screens.texts(column).containsAll(Arrays.asList("天文", "日月星辰，宇宙万象。", "潮汐锁定让月球总以同一面朝向地球。")));
        // The feed's first card (银杏为什么秋天变黄) belongs to another column, so its absence shows the
        // page lists only this column's cards.
        assertTrue(!Screens.texts(column).contains("银杏为什么秋天变黄"));
        // below the column's cards: a group of other columns to subscribe to
        RecyclerView cards = column.findViewById(R.id.recycler_view);
        // Scrolling to the last item makes the RecyclerView bind the trailing group of other
        // columns, which is not laid out until it comes into view.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        assertTrue(Screens.runUntil(3000, () -> Screens.texts(column).containsAll(Arrays.asList("植物学", "动物", "历史"))));
    }

    @Test
    public void subscribeAndPushSwitchAreKeptByTheServer() {
        // The login is stored before the page is built; column 9 has no subscription for iden-2001
        // at the start, as the assertNull below checks.
        LoreDetailActivityTest.loggedIn("iden-2001", "小林");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnDetailActivity.class).putExtra("column_id", 9);
        Activity column = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(column).contains("蜜蜂如何辨认方向")));
        View push = column.findViewById(R.id.rl_push);
        // The push row is hidden while the user is not subscribed.
        assertEquals(View.GONE, push.getVisibility());
        assertNull(subscription("iden-2001", 9));

        column.findViewById(R.id.tv_subscribe).performClick();
        // Both must hold: the server entry shows the request arrived, and the visible push row
        // shows the page handled the reply.
        assertTrue(Screens.runUntil(10000, () -> subscription("iden-2001", 9) != null && push.getVisibility() == View.VISIBLE));
        // A new subscription starts with push off, isPush 0.
        assertEquals(0, subscription("iden-2001", 9).get("isPush").getAsInt());

        // Tapping the switch must turn isPush to 1 in the server's entry.
        column.findViewById(R.id.switch_push).performClick();
        assertTrue(Screens.runUntil(10000, () -> subscription("iden-2001", 9).get("isPush").getAsInt() == 1));

        // A second tap on the same subscribe button unsubscribes: the server entry disappears and
        // the push row hides again.
        column.findViewById(R.id.tv_subscribe).performClick();
        assertTrue(Screens.runUntil(10000, () -> subscription("iden-2001", 9) == null && push.getVisibility() == View.GONE));
    }

    @Test
    public void cardWithoutLinkStaysOnItsColumn() {
        // Removes url from the third feed entry on the server before the column page requests its
        // cards.
        server.data.getAsJsonArray("feed").get(2).getAsJsonObject().remove("url");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnDetailActivity.class).putExtra("column_id", 9);
        Activity column = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(column).contains("蜜蜂如何辨认方向")));
        RecyclerView cards = column.findViewById(R.id.recycler_view);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_desc).performClick();
        // Screens.next returning null within 1000 ms means the tap on the description started no
        // screen.
        assertNull(Screens.next(1000));
    }
}
