/*
 * Runs the update check twice against the release in StandInServer's app_release data. From
 * settings, the check first asks for storage permission. The test grants it, calls
 * onRequestPermissionsResult itself, and expects the already-up-to-date toast. It then raises the
 * release above the app's version and builds a new main screen, whose start-up check opens
 * UpdateActivity. The download is then compared by size with the release's apkSize.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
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

import java.io.File;

/** The update check, manual in the settings once storage may be written, silent at the app's start; the download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class UpdateActivityTest {

    @Test
    public void checkFindsTheServersReleaseAndDownloadsIt() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedIn();
        SettingActivity settings = MyTab.tap(MyTab.open(), R.id.iv_settings);
        settings.findViewById(R.id.tv_update).performClick();
        // Only the first of the requested permissions is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant in the shadow application and the callback are both made by the test, so the
        // check continues as if the user had allowed storage.
        settings.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // the server's release is the app's own version (55)
        assertTrue(Screens.runUntil(5000, () -> "已经是最新版本".equals(MyTab.toast())));

        JsonObject release = server.data.getAsJsonObject("app_release");
        // 56 is one above the app's version code of 55, so the check now finds a newer release.
        release.addProperty("versionCode", 56);
        release.addProperty("appversion", "4.2.0");
        release.addProperty("updatecontent", "新增离线词条");
        release.addProperty("downloadurl", "http://updates.example/download.do?version=4.2.0");
        // Empties the queue of started intents, so the activity read next comes from the new main
        // screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        } // the main screen's permission request
        Robolectric.buildActivity(MainActivity.class).setup();
        // No button is tapped here; the update page comes from the main screen's own check at
        // start.
        Activity update = Screens.next(5000);
        assertEquals(UpdateActivity.class, update.getClass());
        assertTrue(Screens.texts(update).containsAll(java.util.List.of("发现新版本 4.2.0", "新增离线词条")));
        update.findViewById(R.id.btn_update).performClick();
        // The download gets up to 10000 ms, and its completion is read from the text of
        // tv_progress.
        assertTrue(Screens.runUntil(10000, () -> "下载完成".equals(((TextView) update.findViewById(R.id.tv_progress)).getText().toString())));
        File apk = new File(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "baike_update.apk");
        // The file's length equal to apkSize shows the whole download was written to the downloads
        // directory.
        assertEquals(release.get("apkSize").getAsLong(), apk.length());
    }
}
