// Stand-in for Crashlytics Answers 1.4 (Fabric repository only; not on Maven Central): plain, no network.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/** The analytics kit; events are only written to the log at debug level. */
public class Answers extends Kit {

    /** The kit started through Fabric.with, or null when the app did not start one. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "custom event " + event);
    }
}
