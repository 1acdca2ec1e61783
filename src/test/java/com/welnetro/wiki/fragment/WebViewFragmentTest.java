/*
 * Opens MainActivity, switches to the discovery tab and feeds discovery links to the home web
 * view's client, then finds the WebViewFragments added to the activity's fragment manager. The
 * test follows one page as it opens over the hidden tab container, loads a link inside it, and
 * goes back to the tabs with its title arrow. A second link then leaves only one such fragment,
 * showing the new title and URL.
 */
package com.welnetro.wiki.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The discovery page's image-list and word links open their page inside the main screen, over the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WebViewFragmentTest {

    private MainActivity main;

    /**
     * Each link must be taken over by the home client; the wait lets the fragment transaction it
     * starts run.
     */
    private void tapOnDiscovery(String url) {
        WebView home = main.findViewById(R.id.home_web_view);
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, url));
        Screens.runUntil(300, () -> false);
    }

    /**
     * Searches only the activity's own fragment manager, not any child manager, for page
     * fragments.
     */
    private List<WebViewFragment> pages() {
        List<WebViewFragment> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof WebViewFragment) out.add((WebViewFragment) f);
        return out;
    }

    @Test
    public void discoveryLinksOpenTheirPageInTheMainScreen() throws Exception {
        StandInServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runUntil(300, () -> false);
        main.findViewById(R.id.btv_discovery).performClick();
        Screens.runUntil(300, () -> false);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_container);

        tapOnDiscovery("http://m.wikisite.example/mobile/wiki_app_tupian.jsp");
        WebViewFragment page = pages().get(0);
        // The page is shown while the fragment in the main container is hidden.
        assertTrue(page.getView().isShown() && home.isHidden());
        assertEquals("百科图片", ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
        WebView web = page.getView().findViewById(R.id.webview);
        assertEquals("http://m.wikisite.example/mobile/wiki_app_tupian.jsp", shadowOf(web).getLastLoadedUrl());
        // a page's own links load in the same view
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.wikisite.example/mobile/pic_1.jsp"));
        assertEquals("http://m.wikisite.example/mobile/pic_1.jsp", shadowOf(web).getLastLoadedUrl());

        // the title's back arrow shows the tabs again; the word link's page then takes the place of the first
        page.getView().findViewById(R.id.iv_title_left).performClick();
        Screens.runUntil(300, () -> false);
        // Back hides the page rather than removing it, and shows the tabs again.
        assertTrue(page.isHidden() && !home.isHidden());
        tapOnDiscovery("http://m.wikisite.example/mobile/inci_app.jsp");
        // Still one page fragment, now holding the word link's title and URL.
        assertEquals(1, pages().size());
        assertEquals("IN词", ((TextView) pages().get(0).getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://m.wikisite.example/mobile/inci_app.jsp",
                shadowOf((WebView) pages().get(0).getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
