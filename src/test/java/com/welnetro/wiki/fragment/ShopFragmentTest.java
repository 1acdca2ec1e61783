package com.welnetro.wiki.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonArray;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnetro.baike3g.R;
import com.welnetro.base.view.LoadingLayout;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The shop tab shows the server's gift classes, time-limited and hot gifts, the user's coins, and each class's gifts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ShopFragmentTest {

    private StandInServer server;
    private MainActivity main;

    /** A user signed in before (restored at start as the app does), with 300 coins on the server. */
    @Before
    public void openShop() throws Exception {
        // Started before sign-in and the activity, so both find the server's data.
        server = StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen settle before switching tabs.
        Screens.runUntil(300, () -> false);
        main.findViewById(R.id.btv_shop).performClick();
    }

    /**
     * Collects the text of the view and of every descendant, depth first.
     */
    private static List<String> texts(android.view.View view) {
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    @Test
    public void shopHomeShowsGiftsAndCoins() {
        // The coin count arrives with the server's reply.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(main).contains("300 百科币")));
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("图书", "文具", "天文图鉴", "电子书兑换码", "植物百科", "科普书签")));
    }

    /** The first load finds no gifts and fails; a pull to refresh once the server has them shows them. */
    @Test
    public void refreshAfterAFailedLoadShowsTheGifts() {
        // Kept so the same gifts can be restored after the failed load.
        JsonArray gifts = server.data.getAsJsonArray("content_gifts");
        server.data.add("content_gifts", new JsonArray());
        // A short wait before the loading state is watched.
        Screens.runUntil(300, () -> false);
        View shop = null;
        // The ShopFragment sits among the child fragments of the fragment in the main container.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.fl_container).getChildFragmentManager().getFragments()) {
            if (f instanceof ShopFragment) shop = f.getView();
        }
        LoadingLayout loading = shop.findViewById(R.id.loading_layout);
        // Waits for the state the loading layout enters after the empty load.
        assertTrue(Screens.runUntil(5000, () -> loading.getState() == 3));
        server.data.add("content_gifts", gifts);
        ((SmartRefreshLayout) shop.findViewById(R.id.smart_refresh_layout)).autoRefresh();
        assertTrue(Screens.runUntil(5000, () -> loading.getState() == 1 && Screens.texts(main).contains("天文图鉴")));
    }

    @Test
    public void classTabListsItsGifts() {
        // The server supplies two gift classes.
        assertTrue(Screens.runUntil(5000, () -> ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() == 2));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The pager's second page holds the selected class's list.
        assertTrue(Screens.runUntil(5000, () -> texts(pager.getChildAt(1)).contains("科普书签")));
        List<String> shown = texts(pager.getChildAt(1));
        // That page shows this class's gift and not the other class's.
        assertTrue(shown.toString(), shown.contains("电子书兑换码") && !shown.contains("天文图鉴"));
    }
}
