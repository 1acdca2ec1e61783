/*
 * Thin static wrappers over android.util.Log. String.valueOf turns a null message into "null"
 * before it reaches Log.
 */
package com.welnetro.base.util;

import android.util.Log;

/**
 * App log over android.util.Log. logWiki writes under the tag "wiki".
 */
public class Logger {
    private static final String WIKI_TAG = "wiki";

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logWiki(String msg) {
        Log.d(WIKI_TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        // Logs at error level with the throwable, so its stack trace is printed; a null message
        // prints as "null".
        Log.e(WIKI_TAG, String.valueOf(e.getMessage()), e);
    }
}
