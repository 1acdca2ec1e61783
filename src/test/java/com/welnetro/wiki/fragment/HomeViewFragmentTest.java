package com.welnetro.wiki.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.HistoryTodayActivity;
import com.welnetro.wiki.activity.JieMiListActivity;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.PlusMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The discovery tab's web home page, and the pages its links open, with lists from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class HomeViewFragmentTest {

    private StandInServer server;
    private MainActivity main;
    private WebView home;

    @Before
    public void openDiscovery() throws Exception {
        server = StandInServer.start();
        // Granted before MainActivity is built, so it already holds for any check the screen
        // makes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Short waits let the tab switch and its fragments settle before the web view is looked
        // up.
        Screens.runUntil(300, () -> false);
        main.findViewById(R.id.btv_discovery).performClick();
        Screens.runUntil(300, () -> false);
        home = main.findViewById(R.id.home_web_view);
    }

    /** A tap on a link of the web home page, and the screen it opens. */
    private Activity tapLink(String url) {
        // The client must take over each of these links rather than let the view load them.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, url));
        return Screens.next(2000);
    }

    /** The screen a link of the web home page asks for (not opened, so it leaves no request behind). */
    private String linkTarget(String url) {
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, url));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homePageLoadsAndRoutesLinks() {
        // The home page URL loaded on entering the tab.
        assertEquals("http://m.wikisite.example/mobile/wiki_app_index_2017.jsp", shadowOf(home).getLastLoadedUrl());
        assertEquals(HistoryTodayActivity.class.getName(), linkTarget("http://time.wikisite.example/index.html"));
        assertEquals(PlusMoreActivity.class.getName(), linkTarget("http://m.wikisite.example/goto_plus_more"));
        assertEquals(JieMiListActivity.class.getName(), linkTarget("http://plus.wikisite.example/m/nwikijiemi/list.html"));
    }

    @Test
    public void sciencePlusListsTheServersNews() {
        // The science+ list fills from the server later, so its last expected title is awaited
        // before the full check.
        Activity plus = tapLink("http://m.wikisite.example/goto_plus_more");
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(plus).contains("蜜蜂")));
        assertTrue(Screens.texts(plus).containsAll(List.of("银杏", "月食", "蜜蜂用舞蹈告诉同伴花蜜的方向。")));
    }

    /** A science+ article link without an extension opens the article by the id it ends with. */
    @Test
    public void plusArticleLinkWithoutExtensionOpensTheArticle() {
        // 1024 is the last path segment of the link, and the article's url extra carries it as the
        // resouceId parameter of the detail request.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://plus.wikisite.example/articles/1024"));
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://guancha.widget.wikisite.example/getArchivePlusForApp.do?action=getDetail&resouceId=1024", article.getStringExtra("url"));
    }

    @Test
    public void historyTodayShowsTheDaysEvents() {
        // the server holds events of today
        String today = new SimpleDateFormat("MMdd").format(new Date());
        JsonObject major = new JsonObject();
        major.addProperty("day", today);
        major.addProperty("year", "1903");
        major.addProperty("title", "莱特兄弟首次试飞飞机");
        major.addProperty("major", true);
        major.addProperty("img", "http://pictures.encyclopedia.example/today/plane.png");
        major.addProperty("url", "http://www.encyclopedia.example/cwiki/莱特兄弟");
        // A deep copy, so changing the second event leaves the first untouched.
        JsonObject other = major.deepCopy();
        other.addProperty("year", "1773");
        other.addProperty("title", "波士顿倾茶事件");
        other.addProperty("major", false);
        // Appended to the server's data, so the history screen's request returns them.
        server.data.getAsJsonArray("content_history").add(major);
        server.data.getAsJsonArray("content_history").add(other);
        Activity history = tapLink("http://time.wikisite.example/index.html");
        // The major event's title shows on its own; the other event shows as its year, a space and
        // its title.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(history).contains("莱特兄弟首次试飞飞机")));
        assertTrue(Screens.texts(history).toString(), Screens.texts(history).contains("1773 波士顿倾茶事件"));
    }

    @Test
    public void historyTodayRowOpensItsOwnEvent() {
        // the next day holds an event without a year before one with a year
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("MMdd").format(next.getTime());
        // Each row holds a year, a title and the entry its url names; the middle row has an empty
        // year.
        String[][] events = {{"1903", "莱特兄弟首次试飞飞机", "莱特兄弟"}, {"", "年份不详的事件", "月食"}, {"1492", "哥伦布到达美洲", "银杏"}};
        for (String[] e : events) {
            JsonObject event = new JsonObject();
            event.addProperty("day", day);
            event.addProperty("year", e[0]);
            event.addProperty("title", e[1]);
            // Only the 1903 event is major.
            event.addProperty("major", e[0].equals("1903"));
            event.addProperty("img", "http://pictures.encyclopedia.example/today/plane.png");
            event.addProperty("url", "http://www.encyclopedia.example/cwiki/" + e[2]);
            server.data.getAsJsonArray("content_history").add(event);
        }
        Activity history = tapLink("http://time.wikisite.example/index.html");
        // The top day control moves the screen on to the next day, where 1492 哥伦布到达美洲 is awaited.
        history.findViewById(R.id.iv_day_top).performClick();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(history).contains("1492 哥伦布到达美洲")));
        ((RecyclerView) history.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals("银杏", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("entry"));
    }

    @Test
    public void jieMiListsTheServersArticles() {
        // The JieMi list fills from the server; one title is awaited, then the others are checked.
        Activity jieMi = tapLink("http://plus.wikisite.example/m/nwikijiemi/list.html");
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(jieMi).contains("蜂巢为什么是六边形")));
        assertTrue(Screens.texts(jieMi).containsAll(List.of("古人如何测量地球周长", "月亮为何总是同一面朝向地球")));
    }
}
