/*
 * Connects MainActivity's two FrameLayout fields to views found by id in the given source view;
 * unbind clears both fields and throws if it is called twice.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.lore.R;

public class MainActivity_ViewBinding implements Unbinder {
	private MainActivity target;

	@UiThread
	public MainActivity_ViewBinding(MainActivity target, View source) {
		this.target = target;

		target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
		// This id comes from com.welnetro.baike3g.R, while fl_container comes from
		// com.welnetro.lore.R.
		target.fl_fm_parent = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.fl_fm_parent, "field 'fl_fm_parent'", FrameLayout.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		MainActivity target = this.target;
		// Clearing target first makes any repeated unbind fail fast.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.flContainer = null;
		target.fl_fm_parent = null;
	}
}
