/*
 * Rotates ViewPager pages about the Y axis like the faces of a turning cube, feeding the page
 * offset through an easing curve that returns degrees. The page to the left of the current one
 * turns around the pivotX given by the caller, and the page to the right turns around its own left
 * edge.
 */
package com.welnetro.lore.view;

import android.animation.TimeInterpolator;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CubePageTransformer implements ViewPager.PageTransformer {

    private static final TimeInterpolator INTERPOLATOR = new TimeInterpolator() {
        @Override
        public float getInterpolation(float t) {
            // Maps t in [0,1] to degrees: below 0.7 the curve is linear with slope 0.343, and from
            // 0.7 it is t to the fourth. Both pieces give 0.2401 at t = 0.7, so the curve has no
            // jump; t = 0.5 gives about 15.4 degrees and t = 1 gives 90.
            if (t < 0.7) {
                t = (float) Math.pow(0.7, 3) * t;
            } else {
                t = (float) Math.pow(t, 4);
            }

            return t * 90f;
        }
    };

    private final float pivotX;

    public CubePageTransformer(float pivotX) {
        this.pivotX = pivotX;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setPivotY(page.getHeight() / 2);

        // Pages more than one page away are held at 90 degrees, edge-on to the viewer.
        if (position < -1) {
            page.setPivotX(0);
            page.setRotationY(90);
        } else if (position <= 0) { // [-1,0]
            page.setPivotX(pivotX);
            // The left page turns by a negative angle and the right page by a positive one, so the
            // two faces meet like the corner of a cube.
            page.setRotationY(-INTERPOLATOR.getInterpolation(-position));
        } else if (position <= 1) { // (0,1]
            page.setPivotX(0);
            page.setRotationY(INTERPOLATOR.getInterpolation(position));
        } else {
            page.setPivotX(0);
            page.setRotationY(90);
        }
    }
}
