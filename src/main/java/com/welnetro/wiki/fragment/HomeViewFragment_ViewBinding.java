/*
 * Looks up the fragment's three annotated views in the inflated layout and assigns them to its
 * fields, and unbind clears them again. The title and refresh layout ids come from the base
 * module's R class, the WebView id from the app's own.
 */
package com.welnetro.wiki.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.base.R;
import com.welnetro.wiki.view.ProgressWebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeViewFragment_ViewBinding implements Unbinder {
  private HomeViewFragment target;

  /**
   * Each lookup is required, so a layout that lacks any of these ids, or has one of the wrong
   * type, fails here at bind time.
   */
  @UiThread
  public HomeViewFragment_ViewBinding(HomeViewFragment target, View source) {
    this.target = target;

    target.flTitle = Utils.findRequiredViewAsType(source, R.id.fl_title, "field 'flTitle'", FrameLayout.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.homeWebView = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.home_web_view, "field 'homeWebView'", ProgressWebView.class);
  }

  // Clears the bound views
  @Override
  public void unbind() {
    // Nulling target at the end makes a second unbind call return here doing nothing.
    if (target == null) {
      return;
    }
    target.flTitle = null;
    target.smartRefreshLayout = null;
    target.homeWebView = null;
    target = null;
  }
}
