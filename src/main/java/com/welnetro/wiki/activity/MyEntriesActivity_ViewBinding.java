/*
 * Finds the five views used by MyEntriesActivity and stores them in its fields. It also sends
 * clicks on iv_clear and tv_go to its onClick through debouncing listeners. unbind reverses all of
 * this and must be called at most once.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class MyEntriesActivity_ViewBinding implements Unbinder {
  private MyEntriesActivity target;

  private View viewIvClear;

  private View viewTvGo;

  @UiThread
  public MyEntriesActivity_ViewBinding(final MyEntriesActivity target, View source) {
    this.target = target;

    View view;
    target.myentryRecyclerview = Utils.findRequiredViewAsType(source, R.id.myentry_recyclerview, "field 'myentryRecyclerview'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.autoTextview = Utils.findRequiredViewAsType(source, R.id.auto_textview, "field 'autoTextview'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    viewIvClear = view;
    // The debouncing wrapper drops rapid repeated taps before forwarding the click to the
    // activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go, "field 'tvGo' and method 'onClick'");
    target.tvGo = Utils.castView(view, R.id.tv_go, "field 'tvGo'", TextView.class);
    viewTvGo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyEntriesActivity target = this.target;
    // A second unbind fails because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myentryRecyclerview = null;
    target.swipeLayout = null;
    target.autoTextview = null;
    target.ivClear = null;
    target.tvGo = null;

    // Removing the listeners drops their references to the activity held by the views.
    viewIvClear.setOnClickListener(null);
    viewIvClear = null;
    viewTvGo.setOnClickListener(null);
    viewTvGo = null;
  }
}
