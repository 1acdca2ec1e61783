/*
 * Each tab button is clicked in turn. Each tab's fragment must then be the only visible one of the
 * three tab pages. The pages live in the child fragment manager of the fragment in fl_container,
 * so the helper shown looks there. It finds a page of the given class that is not hidden. Finally
 * the home tab is picked, and its content text must appear.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.fragment.HomeViewFragment;
import com.welnetro.wiki.fragment.MyFragment;
import com.welnetro.wiki.fragment.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MainActivity's tab bar: each tab shows its own page in the tab container and hides the one before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MainActivityTest {

    /**
     * The tab pages are hidden instead of removed, so a page counts as shown only if it exists and
     * isHidden() is false. The method returns null when no such page exists.
     */
    private static Fragment shown(FragmentManager tabs, Class<?> type) {
        for (Fragment f : tabs.getFragments()) if (type.isInstance(f) && !f.isHidden()) return f;
        return null;
    }

    @Test
    public void tabBarSwitchesPages() throws Exception {
        StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runUntil(500, () -> false);
        // The tab pages are children of the fragment inside fl_container, not of the activity's
        // own fragment manager.
        FragmentManager tabs = main.getSupportFragmentManager().findFragmentById(R.id.fl_container).getChildFragmentManager();
        // ids and pages are parallel arrays. Clicking ids[i] must show pages[i].
        int[] ids = {R.id.btv_discovery, R.id.btv_shop, R.id.btv_my};
        Class<?>[] pages = {HomeViewFragment.class, ShopFragment.class, MyFragment.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Screens.runUntil(300, () -> false);
            Fragment page = shown(tabs, pages[i]);
            assertNotNull(pages[i].getSimpleName() + " not shown", page);
            assertTrue(page.getView().isShown());
            // Every page other than the one just picked must be hidden or absent.
            for (Class<?> other : pages) if (other != pages[i]) assertEquals(null, shown(tabs, other));
        }
        // btv_main is not among the three checked tabs. Picking it must hide the "me" page and
        // show a home-page text.
        main.findViewById(R.id.btv_main).performClick();
        Screens.runUntil(300, () -> false);
        assertFalse(shown(tabs, MyFragment.class) != null);
        assertTrue(Screens.texts(main).contains("银杏为什么秋天变黄"));
    }
}
