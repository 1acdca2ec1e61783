/*
 * Drives the main screen's knowledge feed against a StandInServer whose JSON data the tests both
 * seed and inspect. setUp starts the server before each test, and publish appends cards to its
 * "feed" array, so a card must be published before the activity is built, or before a refresh, for
 * it to be fetched. feed() builds MainActivity, keeps the recycler view and its FeedAdapter in
 * fields, and waits for the first load. The subscribe and praise tests then click views of the
 * item at position 0 and poll both the server data and that item's views, since the requests
 * finish asynchronously.
 */
package com.welnetro.lore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.lore.activity.LoreDetailActivityTest;
import com.welnetro.lore.adapter.FeedAdapter;
import com.welnetro.lore.bean.FeedBean;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.SearchDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The knowledge feed, the default tab: the server's cards, pull to refresh (reselecting the tab), load more at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LoreFragmentTest {
    /**
     * A new server is started for each test in setUp; the tests read its data object to see what
     * the app's requests changed.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Appends a card to the end of the server's feed array and returns that same JsonObject, so a
     * caller can still add properties such as feedType afterwards and the array holds them too.
     */
    private JsonObject publish(int id, String title) {
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("title", title);
        card.addProperty("summary", "新卡片 " + id);
        card.addProperty("columnId", 7);
        card.addProperty("columnName", "植物学");
        server.data.getAsJsonArray("feed").add(card);
        return card;
    }

    /**
     * Titles come out in adapter order with items whose title is null skipped, so an index here
     * can differ from an adapter position when such items exist.
     */
    private static List<String> titles(FeedAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (FeedBean.DataBean item : adapter.getData()) if (item.getTitle() != null) out.add(item.getTitle());
        return out;
    }

    /**
     * Both fields are set by feed() and stay null in a test that never calls it.
     */
    private FeedAdapter adapter;
    private RecyclerView list;

    /**
     * Fails the test unless, within 10 s, the adapter holds at least one item and no header views;
     * callers then rely on position 0 being a loaded card.
     */
    private MainActivity feed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.lore_recycler_view);
        adapter = (FeedAdapter) list.getAdapter();
        assertTrue(Screens.runUntil(10000, () -> adapter.getData().size() > 0 && adapter.getHeaderLayoutCount() == 0));
        return main;
    }

    /**
     * Returns the first lore_subscriptions entry whose user identity and column id both match, or
     * null when there is none, so polling conditions check for null before reading its fields.
     */
    private JsonObject subscription(String user, int column) {
        for (JsonElement e : server.data.getAsJsonArray("lore_subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userIden").getAsString().equals(user) && s.get("columnId").getAsInt() == column) return s;
        }
        return null;
    }

    @Test
    public void subscribeFromACardThenOptInToPushes() {
        LoreDetailActivityTest.loggedIn("iden-2001", "小林");
        feed();
        // The first card's subscribe control must start unselected, so a later selected state
        // shows that the click changed it.
        View subscribe = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_subscribe);
        assertFalse(subscribe.isSelected());
        subscribe.performClick();
        // the server holds the subscription, then the app asks about pushes
        assertTrue(Screens.runUntil(10000, () -> subscription("iden-2001", 7) != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes) != null));
        // The control is looked up again on every poll rather than reusing subscribe, so the check
        // follows whichever view is bound to position 0 at that moment.
        assertTrue(Screens.runUntil(3000, () -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_subscribe).isSelected()));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("已订阅【植物学】需要更新时推送消息吗？", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_yes).performClick();
        // Answering yes must set isPush to 1 on that same entry and close the dialog;
        // subscription() does not return null here because the wait above already found the entry.
        assertTrue(Screens.runUntil(10000, () -> subscription("iden-2001", 7).get("isPush").getAsInt() == 1 && !ask.isShowing()));
    }

    @Test
    public void searchBoxOpensSearch() {
        MainActivity main = feed();
        // Screens.next gets up to 5 s to report the started activity; a null result fails with the
        // message below.
        main.findViewById(R.id.auto_text_view).performClick();
        Activity search = Screens.next(5000);
        assertNotNull("no search page", search);
        assertEquals(SearchDetailActivity.class, search.getClass());
    }

    @Test
    public void praiseACardCountsOnTheServer() {
        LoreDetailActivityTest.loggedIn("iden-2001", "小林");
        feed();
        // A signed-in praise on the first card must bring the server's praiseCount for the first
        // feed entry to 13, and then the card's like label must read 13 and its like control
        // become selected.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_like).performClick();
        assertTrue(Screens.runUntil(10000, () -> server.data.getAsJsonArray("feed").get(0).getAsJsonObject().get("praiseCount").getAsInt() == 13));
        assertTrue(Screens.runUntil(3000, () -> "13".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_like)).getText().toString())));
        assertTrue(Screens.runUntil(3000, () -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_like).isSelected()));
    }

    @Test
    public void feedListsServerCardsRefreshesAndLoadsMore() {
        // Copies the seeded titles in server order, then pads the feed to 30 cards. With 5 seeded
        // cards, for example, i runs from 5 to 29 and publishes ids 905 to 929, so card 990,
        // published next, is the 31st and lies past the first 30.
        JsonArray seeded = server.data.getAsJsonArray("feed");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < seeded.size(); i++) expected.add(seeded.get(i).getAsJsonObject().get("title").getAsString());
        for (int i = expected.size(); i < 30; i++) expected.add(publish(900 + i, "旧卡片" + i).get("title").getAsString());
        publish(990, "下一页的卡片");

        // The feed fragment is found by its tag in the child fragment manager of the fragment in
        // fl_container, and the list is read from that fragment's own view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment lore = main.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                .getChildFragmentManager().findFragmentByTag("LoreFragment");
        RecyclerView list = lore.getView().findViewById(R.id.lore_recycler_view);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // At least 30 items must arrive; the list may hold more, so only the first 30 titles are
        // compared.
        assertTrue(Screens.runUntil(10000, () -> adapter.getData().size() >= 30));
        // the first page: the server's first 30 cards in its order, the first of them on screen
        assertEquals(expected, titles(adapter).subList(0, 30));
        assertTrue(Screens.texts(main).contains("银杏为什么秋天变黄"));

        // load more at the end of the list: the next page of the server
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Passes once the 31st card, which was published before the activity started, has been
        // fetched.
        assertTrue(Screens.runUntil(10000, () -> titles(adapter).contains("下一页的卡片")));

        // pull to refresh (reselecting the feed tab): a card published since shows on top
        publish(991, "刚发布的卡片");
        // After the refresh the new card must be the first title, and all of the original 30
        // titles must still be present.
        main.findViewById(R.id.btv_main).performClick();
        assertTrue(Screens.runUntil(10000, () -> "刚发布的卡片".equals(titles(adapter).get(0))));
        assertTrue(titles(adapter).containsAll(expected));
    }

    @Test
    public void fourImageCardWithOnePictureIsListed() {
        // The card has feedType 4 but a pic value that is a JSON array string with only one image.
        // It is appended last, so the test scrolls to the end of the list before reading the
        // screen texts.
        JsonObject card = publish(950, "只有一张图的四图卡片");
        card.addProperty("feedType", 4);
        card.addProperty("pic", "[{\"img\":\"http://pictures.encyclopedia.example/article/950.png\"}]");
        MainActivity main = feed();
        list.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(Screens.runUntil(3000, () -> Screens.texts(main).contains("只有一张图的四图卡片")));
    }
}
