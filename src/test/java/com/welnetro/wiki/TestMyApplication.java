package com.welnetro.wiki;

import android.content.Context;

import com.welnetro.testing.ARouterRouteCache;

import java.io.IOException;

/**
 * The real MyApplication, with ARouter's generated route list handed over first: Robolectric has no dex files for
 * ARouter to scan, so its cache is seeded before the app's own ARouter.init runs.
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
    }
}
