/*
 * Base ViewPager transformer that chains two steps: an optional delegate runs first, then the
 * subclass's applyTransform, so the subclass wins on any property both set. The delegate defaults
 * to ScalePageTransformer.DEFAULT, and null skips it.
 */
package com.welnetro.wiki.util.transform;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    protected ViewPager.PageTransformer delegate = ScalePageTransformer.DEFAULT;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View page, float position) {
        if (delegate != null) {
            delegate.transformPage(page, position);
        }
        applyTransform(page, position);
    }

    protected abstract void applyTransform(View page, float position);

}
