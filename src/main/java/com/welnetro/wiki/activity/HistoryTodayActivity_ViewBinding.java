/*
 * Connects HistoryTodayActivity to its layout: each bound field of the target is filled from the
 * source view by id. Eight of those views also get a debouncing click listener that forwards to
 * target.onClick, where a switch on the view id picks the action. The clickable views are kept in
 * fields of their own, so unbind can detach their listeners after clearing the target's fields.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class HistoryTodayActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind finds null and throws.
   */
  private HistoryTodayActivity target;

  /**
   * Kept so unbind can remove this view's listener even after the target field pointing to the
   * view has been cleared.
   */
  private View viewMonthTop;

  private View viewMonthDown;

  private View viewDayTop;

  private View viewDayDown;

  private View viewMore;

  private View viewMonth;

  private View viewDay;

  private View viewWidgetImage;

  @UiThread
  public HistoryTodayActivity_ViewBinding(final HistoryTodayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is missing or of
    // another type, so a layout change shows up at bind time.
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    // Views that are both a field and a click source are looked up once and cast separately, so
    // the error text names both the field and the method.
    view = Utils.findRequiredView(source, R.id.iv_month_top, "field 'ivMonthTop' and method 'onClick'");
    target.ivMonthTop = Utils.castView(view, R.id.iv_month_top, "field 'ivMonthTop'", ImageView.class);
    viewMonthTop = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so only the first tap of a quick
    // burst reaches onClick and starts a reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_month_down, "field 'ivMonthDown' and method 'onClick'");
    target.ivMonthDown = Utils.castView(view, R.id.iv_month_down, "field 'ivMonthDown'", ImageView.class);
    viewMonthDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_day_top, "field 'ivDayTop' and method 'onClick'");
    target.ivDayTop = Utils.castView(view, R.id.iv_day_top, "field 'ivDayTop'", ImageView.class);
    viewDayTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_day_down, "field 'ivDayDown' and method 'onClick'");
    target.ivDayDown = Utils.castView(view, R.id.iv_day_down, "field 'ivDayDown'", ImageView.class);
    viewDayDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onClick'");
    target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_month, "field 'tvMonth' and method 'onClick'");
    target.tvMonth = Utils.castView(view, R.id.tv_month, "field 'tvMonth'", TextView.class);
    viewMonth = view;
    // onClick has no case for tv_month or tv_day, so a tap here only runs super.onClick and
    // rereads month and day from preferences.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_day, "field 'tvDay' and method 'onClick'");
    target.tvDay = Utils.castView(view, R.id.tv_day, "field 'tvDay'", TextView.class);
    viewDay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.widget_imageview, "field 'widgetImageview' and method 'onClick'");
    target.widgetImageview = Utils.castView(view, R.id.widget_imageview, "field 'widgetImageview'", ImageView.class);
    viewWidgetImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HistoryTodayActivity target = this.target;
    // Unbinding twice is an error and is reported here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the target's references to the views.
    target.ivLogo = null;
    target.ivMonthTop = null;
    target.ivMonthDown = null;
    target.ivDayTop = null;
    target.ivDayDown = null;
    target.recyclerView = null;
    target.tvMore = null;
    target.tvMonth = null;
    target.tvDay = null;
    target.mainTitle = null;
    target.widgetImageview = null;

    // Removing the listeners breaks the link from each view back to the target, since every
    // listener captured it.
    viewMonthTop.setOnClickListener(null);
    viewMonthTop = null;
    viewMonthDown.setOnClickListener(null);
    viewMonthDown = null;
    viewDayTop.setOnClickListener(null);
    viewDayTop = null;
    viewDayDown.setOnClickListener(null);
    viewDayDown = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewMonth.setOnClickListener(null);
    viewMonth = null;
    viewDay.setOnClickListener(null);
    viewDay = null;
    viewWidgetImage.setOnClickListener(null);
    viewWidgetImage = null;
  }
}
