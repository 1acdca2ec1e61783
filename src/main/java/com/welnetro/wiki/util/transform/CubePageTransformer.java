/*
 * Cube-style ViewPager transition that rotates each page about its vertical axis in proportion to
 * its offset from the center, after the delegate's transform. Pages more than one page away stay
 * at the full angle, hinged at their inner edge.
 */
package com.welnetro.wiki.util.transform;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CubePageTransformer extends BasePageTransformer {

    /**
     * Maximum Y rotation in degrees, reached at positions -1 and 1 and held beyond them; 35 by
     * default.
     */
    private float rotationAngle = 35.0f;

    public CubePageTransformer() {
    }

    /**
     * A null delegate makes BasePageTransformer skip the delegate step.
     */
    public CubePageTransformer(float rotationAngle, ViewPager.PageTransformer delegate) {
        this.rotationAngle = rotationAngle;
        this.delegate = delegate;
    }

    public CubePageTransformer(float rotationAngle) {
        this(rotationAngle, ScalePageTransformer.DEFAULT);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void applyTransform(View page, float position) {
        // 设置支点Y坐标
        page.setPivotY(page.getHeight() / 2);
        // position is the page's offset from the center in page widths. Pages to the left end with
        // the pivot on their right edge and pages to the right on their left edge, so neighbouring
        // pages hinge on their shared edge.
        if (position < -1) // [-Infinity,-1)
        {
            // This page is way off-screen to the left.
            page.setRotationY(-1 * rotationAngle);
            // 设置选装支点X坐标
            page.setPivotX(page.getWidth());
        } else if (position <= 1) // [-1,1]
        {
            // Rotate the page in proportion to its position
            page.setRotationY(rotationAngle * position);
            if (position < 0) {
                // 设置旋转支点X坐标
                float scale = 0.5f + (-0.5f * position);
                page.setPivotX(page.getWidth() * scale);
                page.setPivotX(page.getWidth());
            } else {
                float scale = 0.5f * (1 - position);
                page.setPivotX(page.getWidth() * scale);
                page.setPivotX(0);
            }
        } else // (1,+Infinity]
        {
            // This page is way off-screen to the right.
            page.setRotationY(1 * rotationAngle);
            page.setPivotX(0);
        }
    }
}
