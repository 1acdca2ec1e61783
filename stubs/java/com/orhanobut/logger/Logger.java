// Stand-in for com.orhanobut:logger (JitPack/JCenter only; not on Maven Central): the static logger.
package com.orhanobut.logger;

import android.util.Log;

/** Writes to the Android log under the library's default tag. */
public final class Logger {

    private static final String TAG = "PRETTY_LOGGER";

    private Logger() {
    }

    /** Logs any object (null, arrays and collections included) at debug level. */
    public static void d(Object object) {
        String message;
        if (object == null) {
            message = "null";
        } else if (object.getClass().isArray()) {
            message = java.util.Arrays.deepToString(new Object[]{object});
            message = message.substring(1, message.length() - 1);
        } else {
            message = object.toString();
        }
        Log.d(TAG, message);
    }
}
