package com.welnetro.wiki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import com.android.volley.RequestQueue;
import com.welnetro.base.ServiceManager;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.fm.service.AudioService;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.service.UpdateService;
import com.welnetro.wiki.widget.TimeTickAndRefreshEntryService;

import com.welnetro.testing.ARouterRouteCache;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The real MyApplication, started the way Android starts a process, with what Robolectric leaves out:
 * ARouter's generated route list is handed over first (Robolectric has no dex files for ARouter to scan), and ARouter
 * starts afresh with each Application, as in a new process, and so do the login state, the push listeners, the
 * request queue and FileProvider's roots (their statics outlive Robolectric's Application);
 * the manifest's content providers are created before Application.onCreate (Robolectric creates them only when first
 * asked for); the services that the app binds are created and handed to bindService, as the system would;
 * the URLs the app opens are percent-encoded as Android's HTTP stack does; MediaPlayer has media for any audio the app
 * plays (Robolectric decodes nothing). Filters filter on a worker thread: robolectric.properties' shadow ThreadedFilter.
 */
public class TestMyApplication extends MyApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // a new process: no login restored yet, no main screen running, no push listeners registered yet, no request queue yet
        AppInitProvider.loggedIn = false;
        AppInitProvider.userId = null;
        AppInitProvider.userIdentity = null;
        AppInitProvider.userNickname = null;
        AppInitProvider.userPortrait = null;
        MainActivity.isActive = false;
        ServiceManager.getInstance().getServices().clear();
        try {
            Field queue = VolleyUtils.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue old = (RequestQueue) queue.get(null);
            if (old != null) {
                old.cancelAll(request -> true); // the old process's answers are never delivered
                old.stop();
            }
            queue.set(null, null);
            // FileProvider keeps the roots it read per authority; a new process reads them again
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // the repeated-tap guards keep their last tap's time; a new process has none yet
            for (Class<?> type : new Class<?>[] {com.welnetro.base.util.AppUtils.class, com.welnetro.wiki.util.CommonUtils.class}) {
                Field last = type.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, 0L);
            }
            for (String type : new String[] {"com.alibaba.android.arouter.launcher.ARouter",
                    "com.alibaba.android.arouter.launcher._ARouter"}) {
                Field hasInit = Class.forName(type).getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.setBoolean(null, false);
            }
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            ARouterRouteCache.seed(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        encodeUrlsAsAndroid();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        // Robolectric constructs the manifest's receivers before Application.onCreate (Android does so only when a
        // broadcast arrives, after it), and the widget receivers take the request queue in their constructors.
        VolleyUtils.init(this);
    }

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        bindable(AudioService.class);
        bindable(TimeTickAndRefreshEntryService.class);
        bindable(UpdateService.class);
    }

    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(this, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, type),
                service.onBind(intent));
    }

    /**
     * Android's HTTP stack percent-encodes (UTF-8) what a URL may not carry in a request, non-ASCII characters and
     * spaces, before it sends it; the JDK's sends them raw. Installed once per JVM: the JDK's own handlers open the
     * encoded URL.
     */
    /** The process ends with the test: answers still on their way are never delivered to its screens. */
    @Override
    public void onTerminate() {
        VolleyUtils.getRequestQueue().cancelAll(request -> true);
        super.onTerminate();
    }

    private static void encodeUrlsAsAndroid() {
        if (System.getProperties().containsKey("host.url.encoding")) return;
        try {
            URL http = new URL("http://localhost/");
            URL https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> {
                URL jdk = "http".equals(protocol) ? http : "https".equals(protocol) ? https : null;
                return jdk == null ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return new URL(jdk, encoded(url.toExternalForm())).openConnection();
                    }

                    @Override
                    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                        return new URL(jdk, encoded(url.toExternalForm())).openConnection(proxy);
                    }

                    @Override
                    protected int getDefaultPort() {
                        return jdk.getDefaultPort();
                    }
                };
            });
            System.getProperties().put("host.url.encoding", "on");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encoded(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > ' ' && c < 0x7f) out.append((char) c);
            else out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                    .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
        }
        return out.toString();
    }
}
