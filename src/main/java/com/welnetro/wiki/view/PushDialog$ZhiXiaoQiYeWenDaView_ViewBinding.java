/*
 * Fills the person and question-answer text fields of a ZhiXiaoQiYeWenDaView from a view tree and
 * clears them in unbind. unbind nulls target first, so only one call succeeds.
 */
package com.welnetro.wiki.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class PushDialog$ZhiXiaoQiYeWenDaView_ViewBinding implements Unbinder {
    private PushDialog.ZhiXiaoQiYeWenDaView target;

    @UiThread
    public PushDialog$ZhiXiaoQiYeWenDaView_ViewBinding(PushDialog.ZhiXiaoQiYeWenDaView target,
        View source) {
        this.target = target;

        // Each required lookup throws when the id is absent or the view is not a TextView.
        target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'tvPerson'", TextView.class);
        target.tvQa = Utils.findRequiredViewAsType(source, R.id.tv_qa, "field 'tvQa'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PushDialog.ZhiXiaoQiYeWenDaView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvPerson = null;
        target.tvQa = null;
    }
}
