/*
 * Connects BrowserPicActivity's tvTotal field to the tv_total view on construction and clears it
 * again on unbind, which can run only once.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class BrowserPicActivity_ViewBinding implements Unbinder {

    private BrowserPicActivity target;

    @UiThread
    public BrowserPicActivity_ViewBinding(BrowserPicActivity target, View source) {
        this.target = target;
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    }

    @Override
    public void unbind() {
        BrowserPicActivity target = this.target;
        // A second unbind throws because target was cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTotal = null;
    }
}
