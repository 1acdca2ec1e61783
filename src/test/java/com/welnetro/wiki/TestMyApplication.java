package com.welnetro.wiki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welnetro.base.util.VolleyUtils;
import com.welnetro.fm.service.AudioService;
import com.welnetro.wiki.service.UpdateService;
import com.welnetro.wiki.widget.TimeTickAndRefreshEntryService;

import com.welnetro.testing.ARouterRouteCache;

import org.robolectric.Robolectric;

import java.io.IOException;

/**
 * The real MyApplication, with ARouter's generated route list handed over first: Robolectric has no dex files for
 * ARouter to scan, so its cache is seeded before the app's own ARouter.init runs. Robolectric runs no services
 * either: the services that the app binds are created here and handed to bindService, as the system would.
 */
public class TestMyApplication extends MyApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            ARouterRouteCache.seed(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric constructs the manifest's receivers before Application.onCreate (Android does so only when a
        // broadcast arrives, after it), and the widget receivers take the request queue in their constructors.
        VolleyUtils.init(this);
    }

    @Override
    public void onCreate() {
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
