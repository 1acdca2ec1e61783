/*
 * Binds PushDialog's four text fields from its content view and routes taps on the ok, dial and
 * close views to PushDialog.onClick through debouncing listeners. The three clickable views are
 * kept in fields so unbind can detach their listeners. unbind then nulls everything and refuses a
 * second call.
 */
package com.welnetro.wiki.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.zxing.R;

public class PushDialog_ViewBinding implements Unbinder {
    private PushDialog target;

    /**
     * These are held only so unbind can remove the listeners set in the constructor.
     */
    private View okView;
    private View dialView;
    private View closeView;

    @UiThread
    public PushDialog_ViewBinding(final PushDialog target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_message, "field 'tvMessage'", TextView.class);
        // The ok view is looked up once and used both as the tvOk field and as a click source, so
        // its error text names both uses.
        View view = Utils.findRequiredView(source, com.welnetro.fm.R.id.tv_ok, "field 'tvOk' and method 'onClick'");
        target.tvOk = Utils.castView(view, com.welnetro.fm.R.id.tv_ok, "field 'tvOk'", TextView.class);
        okView = view;
        // DebouncingOnClickListener ignores repeated taps that arrive in quick succession before
        // forwarding one to the dialog's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_dial, "method 'onClick'");
        dialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.ib_close, "method 'onClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PushDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes any later unbind call fail fast.
        this.target = null;

        target.tvTitle = null;
        target.tvPhone = null;
        target.tvMessage = null;
        target.tvOk = null;

        // The anonymous listeners capture target. Removing them keeps the views from holding on to
        // the dialog.
        okView.setOnClickListener(null);
        okView = null;
        dialView.setOnClickListener(null);
        dialView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
