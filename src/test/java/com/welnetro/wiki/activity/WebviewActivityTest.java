package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.LegacyStorageRequest;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

/**
 * The web page screen as the splash ad opens it, and where its links lead: entries, pictures, APK
 * downloads, and the companion app, installed once the system reports its download complete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, shadows = LegacyStorageRequest.class)
public class WebviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private WebView web;

    @Before
    public void openPage() throws Exception {
        // Started before the activity is built, so the jumpUrl read below and the page's requests
        // find the server's data.
        server = StandInServer.start();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public directories lie on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent intent = new Intent(app, WebviewActivity.class).putExtra("flag", 3)
                .putExtra("url", server.data.getAsJsonObject("splash").get("jumpUrl").getAsString());
        // setup() carries the activity through to resumed, so the first URL is already loaded when
        // a test begins.
        web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get().findViewById(R.id.webview);
    }

    /** A link tapped on the page: the screen it opens (null when none). */
    private Intent tap(String url) {
        // Every link is expected to be taken over by the client, even an ordinary page, which the
        // client then loads into the view itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // A condition that never holds makes this wait the full 100 ms, letting posted work such
        // as a screen start run.
        Screens.runUntil(100, () -> false);
        // Popping the intent leaves the queue empty, so each tap sees only what it started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linksOpenEntriesPicturesAndPages() {
        assertEquals("http://www.encyclopedia.example/autumn.html", shadowOf(web).getLastLoadedUrl());
        // A /wiki/ link opens the entry screen with its last path segment as the entry.
        Intent entry = tap("http://www.encyclopedia.example/wiki/月球");
        assertEquals(EntryDetailActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("月球", entry.getStringExtra("entry"));
        // A /gwiki/ link drops the query string: the entry is 银杏, not 银杏?prd=app.
        assertEquals("银杏", tap("http://www.encyclopedia.example/gwiki/银杏?prd=app").getStringExtra("entry"));
        // The percent-encoded document segment arrives decoded in the doc extra. Here the target
        // img_moon_01_full.jpg loses its img_ prefix and its underscores become slashes, giving
        // moon/01/full.jpg on the image host.
        Intent picture = tap("http://pictures.encyclopedia.example/3g/doc/%E6%9C%88%E7%90%83/1.html?target=img_moon_01_full.jpg");
        assertEquals(BrowserPicActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("月球", picture.getStringExtra("doc"));
        assertEquals("http://img.att.imagehost.example/moon/01/full.jpg", picture.getStringExtra("url"));
        // any other page opens in the same view
        assertNull(tap("http://www.encyclopedia.example/winter.html"));
        assertEquals("http://www.encyclopedia.example/winter.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void apkLinkIsHandedToTheDownloadManager() {
        assertNull(tap("http://ads.encyclopedia.example/app/game.apk"));
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // An empty Query matches every download, so the count check below proves exactly one was
        // queued.
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals("http://ads.encyclopedia.example/app/game.apk", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals(1, queued.getCount());
        assertEquals("开始下载", EntryDetailActivityTest.toast());
    }

    @Test
    public void companionAppIsDownloadedAndInstalledWhenDone() {
        assertNull(tap("http://reveal.encyclopedia.example/app/download"));
        // The id the activity stored for its request; the completion broadcasts below are matched
        // against it.
        long id = PreferenceUtils.getLong("download_baikejiemi_id_key");
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The request fetches a fixed release APK, not the tapped URL.
        assertEquals(Uri.parse("http://app.encyclopedia.example/upload/app/app-official-release.apk"), shadowOf(request).getUri());

        // the system: the download finishes, its provider knows the file, an installer takes APKs
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Stands in for the downloads provider row of this id, its _data column holding the
        // request's destination path.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList("_data"));
        row.setResults(new Object[][] {{shadowOf(request).getDestination().getPath()}});
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://downloads/all_downloads/" + id), row);
        // The installer is registered for default-category VIEW intents on content URIs, so the
        // install intent has an activity to resolve to.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);

        // another download's completion is not this one
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        Screens.runUntil(100, () -> false);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.runUntil(100, () -> false);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK goes out as a content URI under the app's update provider authority, with a read
        // grant so the installer can open it.
        assertEquals("content://com.welnetro.baike3g.updateProvider/external/download/baikejiemi.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Once the completion is handled, the stored id is reset to 0.
        assertEquals(0, PreferenceUtils.getLong("download_baikejiemi_id_key"));
    }
}
