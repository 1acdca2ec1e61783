/*
 * Converts dp to pixels using display metrics cached in static fields on first use. The first
 * dpToPx call reads the application's DisplayMetrics and stores density, densityDpi and the
 * screen's short and long sides; later calls reuse these and never refresh them. The one-argument
 * overload uses the BaseApplication instance as its context.
 */
package com.welnetro.wiki.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.welnetro.base.BaseApplication;

public class DensityUtils {


    /**
     * Zero is the "not yet loaded" sentinel that dpToPx checks.
     */
    private static float density = 0f;
    private static float densityDpi = 0f;
    private static int shortSide = 0;
    private static int longSide = 0;


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context mContext, float dpValue) {
        if (density ==0){
            initMetrics(mContext);
        }
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        return dpToPx(BaseApplication.getInstance(), dpValue);
    }


    private static void initMetrics(Context mContext) {
        DisplayMetrics metrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        DensityUtils.density = metrics.density;
        DensityUtils.densityDpi = metrics.densityDpi;
        if (metrics.widthPixels > metrics.heightPixels) {
            DensityUtils.shortSide = metrics.heightPixels;
            DensityUtils.longSide = metrics.widthPixels;
        } else {
            DensityUtils.shortSide = metrics.widthPixels;
            DensityUtils.longSide = metrics.heightPixels;
        }
    }
}
