/*
 * Fills the two text fields of a BaiKeQingTingView from a view tree and clears them again. unbind
 * nulls target, so a second call finds null and throws.
 */
package com.welnetro.wiki.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class PushDialog$BaiKeQingTingView_ViewBinding implements Unbinder {
    private PushDialog.BaiKeQingTingView target;

    @UiThread
    public PushDialog$BaiKeQingTingView_ViewBinding(PushDialog.BaiKeQingTingView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or is not a TextView, and names the
        // field in its message.
        target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'tvPerson'", TextView.class);
        target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PushDialog.BaiKeQingTingView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvPerson = null;
        target.tvQuestion = null;
    }
}
