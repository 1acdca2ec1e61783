/*
 * Fetches the app's own ApplicationInfo with meta-data included and returns the UMENG_CHANNEL
 * entry as text. A missing meta-data bundle, a missing key or a failed lookup all give an empty
 * string.
 */
package com.welnetro.wiki.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel from the manifest meta-data "UMENG_CHANNEL".
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    // toString also covers values the manifest parser stores as numbers, which
                    // come back as their decimal text.
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
