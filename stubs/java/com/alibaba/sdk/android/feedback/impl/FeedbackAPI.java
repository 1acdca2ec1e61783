// Stand-in for the Aliyun feedback SDK (com.aliyun.ams, vendor SDK; not on Maven Central): plain, no feedback service behind it.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

/** The real SDK opens its hosted feedback page; with no service behind this stand-in, nothing opens. */
public class FeedbackAPI {

    private static Application application;
    private static String appKey;

    public static void init(Application app, String key) {
        application = app;
        appKey = key;
    }

    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "no feedback service in this build (app key " + appKey + ")");
    }
}
