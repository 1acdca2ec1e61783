/*
 * Thin wrappers over android.util.Log. debug logs at level D and log at level I. error logs a
 * throwable's full stack trace under the tag LogUtil.
 */
package com.welnetro.wiki.utils;

import android.util.Log;

/**
 * Log helpers of the wiki module.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(Throwable e) {
        Log.e("LogUtil", Log.getStackTraceString(e));
    }
}
