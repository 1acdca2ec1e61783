// Stand-in for TalkingData App Analytics (vendor SDK; not on Maven Central): plain, no network.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Records nothing remotely; calls are only written to the log at debug level. */
public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, ?> map) {
        Log.d(TAG, "event " + eventId + " " + eventLabel + " " + map);
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
        Log.d(TAG, "login " + accountId + " " + type);
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
        Log.d(TAG, "register " + accountId + " " + type);
    }
}
