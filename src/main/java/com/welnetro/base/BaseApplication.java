package com.welnetro.base;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the app (MyApplication extends it). Keeps the running instance so code
 * without a Context of its own reaches the application.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application getApplication() {
        return instance;
    }

    public static Context getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
