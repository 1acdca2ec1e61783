/*
 * Binds the settings layout to its activity. The constructor finds the required views under the
 * root and routes taps on five of them (privacy, about, logout, account and the clear-cache row)
 * to the activity's one onClick through debouncing listeners. The cache-size label and the two
 * switches are looked up but get no listener here. unbind, called once afterwards, clears only the
 * activity reference.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import com.welnetro.baike3g.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private SettingActivity target;

  private View tvPrivacyView;

  private View tvAboutView;

  private View btnLogoutView;

  private View tvAccountView;

  private View rlClearCacheView;

  /**
   * UI thread only. A missing id or type mismatch throws from the Utils helpers, after any
   * listeners set before that point.
   */
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    View foundTvPrivacy = butterknife.internal.Utils.findRequiredView(source, R.id.tv_privacy, "field 'tvPrivacy' and method 'onClick'");
    TextView tvPrivacy = butterknife.internal.Utils.castView(foundTvPrivacy, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
    tvPrivacyView = foundTvPrivacy;
    tvPrivacyView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    View foundTvAbout = butterknife.internal.Utils.findRequiredView(source, R.id.tv_about, "field 'tvAbout' and method 'onClick'");
    TextView tvAbout = butterknife.internal.Utils.castView(foundTvAbout, R.id.tv_about, "field 'tvAbout'", TextView.class);
    tvAboutView = foundTvAbout;
    tvAboutView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    View foundBtnLogout = butterknife.internal.Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onClick'");
    // Cast to TextView rather than Button, so a Button or any other TextView subclass with this id
    // also passes.
    TextView btnLogout = butterknife.internal.Utils.castView(foundBtnLogout, R.id.btn_logout, "field 'btnLogout'", TextView.class);
    btnLogoutView = foundBtnLogout;
    btnLogoutView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    TextView tvCacheSize = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    // The switches are only looked up and get no listener here, so toggling them does not reach
    // onClick through this binding.
    Switch switchDish = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.switch_dish, "field 'switchDish'", Switch.class);
    Switch switchPush = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.switch_push, "field 'switchPush'", Switch.class);
    View foundTvAccount = butterknife.internal.Utils.findRequiredView(source, R.id.tv_account, "field 'tvAccount' and method 'onClick'");
    TextView tvAccount = butterknife.internal.Utils.castView(foundTvAccount, R.id.tv_account, "field 'tvAccount'", TextView.class);
    tvAccountView = foundTvAccount;
    tvAccountView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    // This lookup is described only as a method target. The row is never cast, so any View type
    // with this id works, and it is kept solely for its listener.
    View foundRlClearCache = butterknife.internal.Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'onClick'");
    rlClearCacheView = foundRlClearCache;
    rlClearCacheView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // Passes the row itself, so the activity sees the rl_clear_cache id.
        target.onClick(source);
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
