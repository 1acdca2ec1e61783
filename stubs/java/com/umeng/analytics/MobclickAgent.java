// Stand-in for Umeng analytics 6.x (com.umeng.analytics; Central only has 7.x/8.x, whose API lacks these members): plain, no network.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Records nothing remotely; events and page views are only written to the log at debug level. */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static class UMAnalyticsConfig {
        public final Context mContext;
        public final String mAppkey;
        public final String mChannelId;

        public UMAnalyticsConfig(Context context, String appkey, String channelId) {
            this.mContext = context;
            this.mAppkey = appkey;
            this.mChannelId = channelId;
        }
    }

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start, channel " + config.mChannelId);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String viewName) {
        Log.d(TAG, "page start " + viewName);
    }

    public static void onPageEnd(String viewName) {
        Log.d(TAG, "page end " + viewName);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }
}
