/*
 * Connects six views of a settings layout to a settings fragment for Butter Knife. The constructor
 * looks up each view by id in the source view and stores four of them as TextView fields on the
 * fragment. It gives all six a debouncing click listener that forwards to the fragment's single
 * onClick. It also keeps the views so that unbind can detach those listeners and null the
 * fragment's fields. unbind must follow construction and may run only once.
 */
package com.welnetro.wiki.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also serves as the marker that the bindings are already cleared.
   */
  private SettingFragment target;

  /**
   * Each view is kept only so unbind can remove its listener; the fragment gets no field for
   * tv_action or tv_setting.
   */
  private View viewTvAction;

  private View viewTvAdd;

  private View viewTvFeedback;

  private View viewTvHistory;

  private View viewTvUpdate;

  private View viewTvSetting;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is absent from the layout, so
    // every one of these ids must exist in the source view.
    view = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'onClick'");
    target.tvAdd = Utils.castView(view, R.id.tv_add, "field 'tvAdd'", TextView.class);
    viewTvAdd = view;
    // Every listener forwards to the same onClick, so the fragment must tell the clicks apart by
    // the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_history, "field 'tvHistory' and method 'onClick'");
    target.tvHistory = Utils.castView(view, R.id.tv_history, "field 'tvHistory'", TextView.class);
    viewTvHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "field 'tvFeedback' and method 'onClick'");
    target.tvFeedback = Utils.castView(view, R.id.tv_feedback, "field 'tvFeedback'", TextView.class);
    viewTvFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = Utils.castView(view, R.id.tv_update, "field 'tvUpdate'", TextView.class);
    viewTvUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound for its click only: no field on the fragment receives this view.
    view = Utils.findRequiredView(source, R.id.tv_action, "method 'onClick'");
    viewTvAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting, "method 'onClick'");
    viewTvSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAdd = null;
    target.tvHistory = null;
    target.tvFeedback = null;
    target.tvUpdate = null;

    viewTvAction.setOnClickListener(null);
    viewTvAction = null;
    viewTvAdd.setOnClickListener(null);
    viewTvAdd = null;
    viewTvFeedback.setOnClickListener(null);
    viewTvFeedback = null;
    viewTvHistory.setOnClickListener(null);
    viewTvHistory = null;
    viewTvUpdate.setOnClickListener(null);
    viewTvUpdate = null;
    viewTvSetting.setOnClickListener(null);
    viewTvSetting = null;
  }
}
