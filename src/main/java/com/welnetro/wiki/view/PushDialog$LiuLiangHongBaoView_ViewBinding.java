/*
 * Fills a LiuLiangHongBaoView's red-packet and operator text fields from a view tree and clears
 * them again. unbind works once: it nulls target, so a repeated call throws.
 */
package com.welnetro.wiki.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class PushDialog$LiuLiangHongBaoView_ViewBinding implements Unbinder {
    private PushDialog.LiuLiangHongBaoView target;

    @UiThread
    public PushDialog$LiuLiangHongBaoView_ViewBinding(PushDialog.LiuLiangHongBaoView target,
        View source) {
        this.target = target;

        // A missing id or a non-TextView match makes the lookup throw, and the quoted field name
        // appears in the error.
        target.tvRedPacket = Utils.findRequiredViewAsType(source, R.id.tv_red_packet, "field 'tvRedPacket'", TextView.class);
        target.tvMvno = Utils.findRequiredViewAsType(source, R.id.tv_mvno, "field 'tvMvno'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PushDialog.LiuLiangHongBaoView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvRedPacket = null;
        target.tvMvno = null;
    }
}
