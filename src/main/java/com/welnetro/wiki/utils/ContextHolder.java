package com.welnetro.wiki.utils;

import android.content.Context;

/**
 * Holds the application context, set once at application start.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }
}
