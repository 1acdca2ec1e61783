package com.welnetro.base.util;

import android.content.Context;

/**
 * The same helpers as AppUtils, under the name part of the callers use; getIPAddress is the
 * other spelling of getIpAddress.
 */
public class CommonTool extends AppUtils {

    public static String getIPAddress(Context context) {
        return getIpAddress(context);
    }
}
