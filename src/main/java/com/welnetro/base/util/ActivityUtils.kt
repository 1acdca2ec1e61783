/*
 * Treats an activity as gone when it is null, finishing, or, from API 17 on, destroyed;
 * isDestroyed is an alias for the same check.
 */
package com.welnetro.base.util

import android.app.Activity
import android.os.Build

object ActivityUtils {
@JvmStatic
fun isActivityDestroyed(activity: Activity?): Boolean {
    if (activity == null) {
        return true
    }
    return activity.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed
}

@JvmStatic
fun isDestroyed(activity: Activity?) = isActivityDestroyed(activity)
}
