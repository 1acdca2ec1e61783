/*
 * Goes from MainActivity's Me tab to SubscribeListActivity and checks it against the user's
 * entries in the server's lore_subscriptions. Subscribed columns must be listed with a card title
 * each, and an unsubscribed column must be left out. The push switch of column 8 must turn off
 * both on the server and in the row's bean. A search must narrow the list to 历史. push reads isPush
 * for a user and column, returning -1 when no subscription exists.
 */
package com.welnetro.lore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.lore.bean.SubscribeBean;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** My column subscriptions, from the Me tab: the columns the server holds for the user, their push switch, the search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class SubscribeListActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    private int push(String user, int column) {
        for (JsonElement e : server.data.getAsJsonArray("lore_subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userIden").getAsString().equals(user) && s.get("columnId").getAsInt() == column) return s.get("isPush").getAsInt();
        }
        return -1;
    }

    @Test
    public void subscriptionsFromMeTabWithPushSwitchAndSearch() {
        LoreDetailActivityTest.loggedIn("iden-2001", "小林");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A never-true condition just runs queued start-up work for 500 ms before the bottom tab
        // is clicked.
        Screens.runUntil(500, () -> false);
        main.findViewById(R.id.btv_my).performClick();
        // Another 300 ms lets the Me tab show before its column-subscription entry is clicked.
        Screens.runUntil(300, () -> false);
        main.findViewById(R.id.tv_column_subscription).performClick();
        Activity subscribed = Screens.next(5000);
        assertNotNull("no subscription list", subscribed);
        assertEquals(SubscribeListActivity.class, subscribed.getClass());
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(subscribed).contains("#天文#")));
        assertTrue(Screens.texts(subscribed).containsAll(Arrays.asList("#历史#", "古代的计时方法", "#天文#", "月球的背面")));
        assertFalse(Screens.texts(subscribed).contains("#植物学#"));

        // the push switch of 天文 (the newer subscription, 历史, comes first)
        RecyclerView list = subscribed.findViewById(R.id.recycler_view);
        // Column 8 (天文) starts with isPush 1 for this user; its row is at position 1 because the
        // newer subscription is at 0.
        assertEquals(1, push("iden-2001", 8));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_push).performClick();
        SubscribeBean row = (SubscribeBean) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(1);
        // Both the server value and the row's SubscribeBean must become 0; isPush() returns an
        // Integer, hence the equals instead of ==.
        assertTrue(Screens.runUntil(10000, () -> push("iden-2001", 8) == 0 && Integer.valueOf(0).equals(row.isPush())));

        EditText search = subscribed.findViewById(R.id.et_search);
        assertTrue(Screens.runUntil(10000, search::isEnabled)); // the field is off while a page loads
        search.setText("历史");
        // Runs the field's editor action as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 天文 gone and 历史 still present shows the reloaded list is filtered to the query.
        assertTrue(Screens.runUntil(10000, () -> !Screens.texts(subscribed).contains("#天文#")
                && Screens.texts(subscribed).contains("#历史#")));
    }
}
