/*
 * A picture link on an entry page is followed, after the user agrees to load big pictures. The
 * picture screen must then show the picture count from the server, the current position and the
 * entry title, and paging must move the position. Menu item 2 saves the shown picture to external
 * storage, with a toast naming the place. Menu item 1 starts sharing that picture in picture mode.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A picture tapped on an entry page opens the entry's pictures from the server; one is saved, one shared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class BrowserPicActivityTest {

    /**
     * The views passed in are expected to be TextViews; the cast fails otherwise.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The "more" menu's item, as tapped. */
    private static void pickInMenu(Activity screen, int item) {
        screen.findViewById(R.id.iv_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is used for both position and id; the menu is the newest dialog, opened
        // by the "more" tap.
        menu.getListView().performItemClick(null, item, item);
    }

    @Test
    public void entryPicturesArePagedSavedAndShared() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saving needs mounted external storage and the write permission, so both are set before
        // any save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailActivity.class).putExtra("entry", "月球");
        WebView page = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup().get().findViewById(R.id.webview);
        // The client is called as a tap on the picture link would call it, which opens the picture
        // screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://tupian.encyclopedia.example/3g/doc/%E6%9C%88%E7%90%83/img_moon_01_full.jpg");
        Activity pictures = Screens.next(2000);
        assertEquals(BrowserPicActivity.class, pictures.getClass());
        MyTab.confirm(); // on mobile data the user agrees to load big pictures

        // the server holds three pictures of 月球; the tapped one is the first
        assertTrue(Screens.runUntil(5000, () -> text(pictures, R.id.tv_total).equals("/3")));
        assertEquals("1", text(pictures, R.id.tv));
        assertEquals("月球", text(pictures, R.id.tv_doc));
        ((ViewPager) pictures.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2", text(pictures, R.id.tv));

        // The app saves under a folder named after its package; exactly one file must appear there
        // after the save.
        File dir = new File(Environment.getExternalStorageDirectory(), pictures.getPackageName() + "/image");
        pickInMenu(pictures, 2);
        assertTrue(Screens.runUntil(10000, () -> dir.list() != null && dir.list().length == 1));
        assertTrue(new File(dir, dir.list()[0]).length() > 0);
        assertTrue(Screens.runUntil(2000, () -> MyTab.toast().startsWith("文件已保存在SD卡根目录/")));

        pickInMenu(pictures, 1);
        Intent share = null;
        // Every started intent is drained and the last one kept, since share is the newest; if
        // none were started, share stays null and the next line throws.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) share = i;
        assertEquals("com.welnetro.share.activity.ShareActionActivity", share.getComponent().getClassName());
        // The shared image is the second picture, the one paged to earlier.
        assertEquals("http://img.att.portal.example/moon/02/full_02_640_360.jpg", share.getStringExtra("image_url"));
        assertTrue(share.getBooleanExtra("weixin_pic_mode", false));
    }
}
