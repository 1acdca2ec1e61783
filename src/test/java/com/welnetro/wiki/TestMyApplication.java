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
import com.welnetro.wiki.service.UpdateService;
import com.welnetro.wiki.widget.TimeTickAndRefreshEntryService;

import com.welnetro.testing.ARouterRouteCache;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The real MyApplication, started the way Android starts a process, with what Robolectric leaves out:
 * ARouter's generated route list is handed over first (Robolectric has no dex files for ARouter to scan), and ARouter
 * starts afresh with each Application, as in a new process, and so do the login state, the push listeners, the
 * request queue and FileProvider's roots (their statics outlive Robolectric's Application);
 * the manifest's content providers are created before Application.onCreate (Robolectric creates them only when first
 * asked for); the services that the app binds are created and handed to bindService, as the system would.
 */
public class TestMyApplication extends MyApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // a new process: no login restored yet, no push listeners registered yet, no request queue yet
        AppInitProvider.loggedIn = false;
        AppInitProvider.userId = null;
        AppInitProvider.userIdentity = null;
        AppInitProvider.userNickname = null;
        AppInitProvider.userPortrait = null;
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
            for (String type : new String[] {"com.alibaba.android.arouter.launcher.ARouter",
                    "com.alibaba.android.arouter.launcher._ARouter"}) {
                Field hasInit = Class.forName(type).getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.setBoolean(null, false);
            }
            // FileProvider keeps each authority's roots, the directories of the process that asked first, statically
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            ARouterRouteCache.seed(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
}
