/*
 * Looks up four views of EditMessageActivity in the given root view and stores them in its fields,
 * failing if any required view is missing; unbind nulls the same fields. Each id comes from the
 * resource class named at its lookup: tv_title from the imported R and the other three from fully
 * qualified R classes. Unbinding is allowed once only, since it clears the stored target.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.zxing.R;

public class EditMessageActivity_ViewBinding implements Unbinder {

    private EditMessageActivity target;

    @UiThread
    public EditMessageActivity_ViewBinding(EditMessageActivity target, View source) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // The RecyclerView id comes from another resource class than tv_title, named in full.
        target.recyclerView = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.ry_recycler_view, "field 'recyclerView'",
                RecyclerView.class);
        target.iv_title_left = Utils.findRequiredViewAsType(source, com.welnetro.fm.R.id.iv_title_left, "field 'iv_title_left'", ImageView.class);
        target.text_right = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.text_right, "field 'text_right'", TextView.class);
    }

    @Override
    public void unbind() {
        EditMessageActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.recyclerView = null;
        target.iv_title_left = null;
        target.text_right = null;
    }
}
