/*
 * Static helpers: one reads the app-ops mode through reflection to tell whether this app may post
 * notifications, one opens the system settings screen, and one turns a past timestamp in
 * milliseconds into a Chinese relative-time label in days, hours or minutes. The three methods
 * share no state and can be called in any order.
 */
package com.welnetro.lore.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtil {

    /**
     * 判断通知是否允许
     */
    public static boolean isNotificationEnabled(Context context) {

        // Below KITKAT no check is made and notifications are reported as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            // The method and the OP_POST_NOTIFICATION constant are looked up by name; the constant
            // is static, so the argument given to get is ignored.
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode returns false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only when one of the caught reflection exceptions is thrown, so a failed lookup
        // reports notifications as disabled.
        return false;
    }

    /**
     * 打开系统设置页面
     */
    public static void openNotificationSettings(Context context) {
        // Opens the top-level settings screen, not a page for this app.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 格式化距今已过去的时间
     */
    public static String formatTimeAgo(long endTime) {
        long nowTime = System.currentTimeMillis();
        long diff = nowTime - endTime;

        /***
         * 单位换算
         * 用上毫秒级的的时间差
         */
        // 天
        long day = 24 * 60 * 60 * 1000;                 // 24小时*60分钟*60秒*1000毫秒
        // 小时
        long hour = 60 * 60 * 1000;                     // 60分钟*60秒*1000毫秒
        // 分钟
        long min = 60 * 1000;                           // 60秒*1000毫秒
        long d = 0, h = 0, m = 0;
        // An endTime in the future gives a negative diff and is shown as just now.
        if (diff < 0) {
            return "刚刚";
        }
        // Example: diff = 90,000,000 ms gives d = 1, h = 25 % 24 = 1 and m = 1500 % 60 = 0; d is
        // tested first, so the label is 1 day ago.
        d = diff / day;
        h = (diff / hour) % 24;                       // 剩下几小时
        m = (diff / min) % 60;                        // 剩下几分钟

        String result;
        // Only the largest non-zero unit is shown; anything under one minute falls through to just
        // now.
        if (d != 0) {
            result = d + "天前";
        } else if (h != 0) {
            result = h + "小时前";
        } else if (m > 0) {
            result = m + "分钟前";
        } else {
            result = "刚刚";
        }

        return result;
    }
}
