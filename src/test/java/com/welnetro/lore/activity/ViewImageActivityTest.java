/*
 * Opens card 102's detail page, taps its picture and checks that ViewImageActivity shows 1/1.
 * Tapping save must then produce exactly one non-empty file under the external storage directory,
 * in the app package's image folder. External storage is set as mounted and the write permission
 * is granted before the page starts.
 */
package com.welnetro.lore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A card's picture, tapped on its detail page, opens the picture viewer; saving it writes it to the SD card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ViewImageActivityTest {

    @Test
    public void cardPictureOpensInViewerAndIsSaved() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoreDetailActivity.class).putExtra("lore_id", "102");
        Activity detail = Robolectric.buildActivity(LoreDetailActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(10000, () -> Screens.texts(detail).contains("月球的背面")));
        // A tap on the card's picture must open the viewer as the next screen.
        detail.findViewById(R.id.iv_image).performClick();
        Activity viewer = Screens.next(5000);
        assertNotNull("no picture viewer", viewer);
        assertEquals(ViewImageActivity.class, viewer.getClass());
        assertTrue(Screens.texts(viewer).contains("1/1"));

        // The directory is built before the click and may not exist yet, in which case list()
        // returns null, which the wait below allows for.
        File dir = new File(Environment.getExternalStorageDirectory(), viewer.getPackageName() + "/image");
        viewer.findViewById(R.id.iv_save).performClick();
        // Exactly one file must appear within 10 s; a second file would fail the check.
        assertTrue(Screens.runUntil(10000, () -> dir.list() != null && dir.list().length == 1));
        // A length above zero shows image bytes were written, not only that the file was created.
        assertTrue(new File(dir, dir.list()[0]).length() > 0);
    }
}
