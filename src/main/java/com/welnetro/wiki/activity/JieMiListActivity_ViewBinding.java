/*
 * Connects JieMiListActivity to its layout: the constructor looks up each required view by id,
 * casts it into the matching activity field and attaches debounced click listeners that call
 * onViewClicked. unbind reverses this by clearing the fields and the listeners, and throws if it
 * runs a second time.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class JieMiListActivity_ViewBinding implements Unbinder {
	private JieMiListActivity target;

	/**
	 * Views that hold click listeners, kept so unbind can detach them.
	 */
	private View view2131231084;
	private View view2131230946;

	@UiThread
	public JieMiListActivity_ViewBinding(final JieMiListActivity target, View source) {
		this.target = target;

		View view;
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
		target.llEmpty = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'llEmpty'", LinearLayout.class);
		// These two ids are resolved from com.welnetro.fm.R, not the app's own R class.
		target.ivEmpty = Utils.findRequiredViewAsType(source, com.welnetro.fm.R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
		target.tvEmpty = Utils.findRequiredViewAsType(source, com.welnetro.fm.R.id.tv_empty, "field 'tvEmpty'", TextView.class);
		target.rlAd = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'rlAd'", RelativeLayout.class);
		// Both click targets go to the same onViewClicked, which switches on the view id.
		view = Utils.findRequiredView(source, R.id.ww_ad, "method 'onViewClicked'");
		view2131231084 = view;
		// The debouncing listener drops repeated clicks that arrive before the first one has been
		// handled, then forwards to onViewClicked.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_finish, "method 'onViewClicked'");
		view2131230946 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	@CallSuper
	@Override
	public void unbind() {
		JieMiListActivity target = this.target;
		// Nulling target first makes a second unbind fail fast instead of touching cleared views.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;


		target.swipeRefreshLayout = null;
		target.recyclerView = null;
		target.llEmpty = null;
		target.ivEmpty = null;
		target.tvEmpty = null;
		target.rlAd = null;

		// Listeners are removed from the views themselves so they no longer hold the activity.
		view2131231084.setOnClickListener(null);
		view2131231084 = null;
		view2131230946.setOnClickListener(null);
		view2131230946 = null;
	}
}
