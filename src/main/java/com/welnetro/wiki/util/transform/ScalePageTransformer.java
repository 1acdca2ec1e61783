/*
 * Default delegate for BasePageTransformer: it sets every page's horizontal scale to 0.999,
 * whatever the position, and touches no other property. DEFAULT is one shared instance.
 */
package com.welnetro.wiki.util.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final ViewPager.PageTransformer DEFAULT = new ScalePageTransformer();

    @Override
    public void transformPage(View page, float position) {
        page.setScaleX(0.999f);
    }

}
