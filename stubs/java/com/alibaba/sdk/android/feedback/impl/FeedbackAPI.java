// Stand-in for the Aliyun feedback SDK (com.aliyun.ams, vendor SDK; not on Maven Central): plain, no feedback service behind it.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

/** The real SDK opens its hosted feedback page; this stand-in opens its plain FeedbackActivity. */
public class FeedbackAPI {

    private static Application application;
    private static String appKey;

    public static void init(Application app, String key) {
        application = app;
        appKey = key;
    }

    public static void openFeedbackActivity() {
        application.startActivity(new Intent(application, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
