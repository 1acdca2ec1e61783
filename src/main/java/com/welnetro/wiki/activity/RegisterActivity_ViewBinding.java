/*
 * Binds the registration layout to its activity. The constructor looks up each required view under
 * the root and fails on a missing id or wrong type. It routes taps on six views (show-password
 * checkbox, code request, register button, login link and two clear icons) to the activity's one
 * onClick via debouncing listeners. unbind runs once afterwards and clears only the activity
 * reference.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.welnetro.baike3g.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and checked there to reject a second call.
   */
  private RegisterActivity target;

  private View cbShowpswView;

  private View tvGetcodeView;

  private View btnRegisterView;

  private View tvLoginView;

  private View ivClearView;

  private View ivClearNickView;

  /**
   * UI thread only. Lookups run in source order, so a failure partway through throws after the
   * earlier listeners have already been set.
   */
  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    EditText etPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    EditText etPassword = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // The checkbox is bound for clicks rather than check changes. A CompoundButton toggles before
    // calling its click listener, so onClick sees the new checked state.
    View foundCbShowpsw = butterknife.internal.Utils.findRequiredView(source, R.id.cb_showpsw, "field 'cbShowpsw' and method 'onClick'");
    CheckBox cbShowpsw = butterknife.internal.Utils.castView(foundCbShowpsw, R.id.cb_showpsw, "field 'cbShowpsw'", CheckBox.class);
    cbShowpswView = foundCbShowpsw;
    cbShowpswView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // This is the same handler for all six views. The tapped view is passed through so the
        // activity can branch on its id.
        target.onClick(source);
      }
    });
    EditText etCheckcode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_checkcode, "field 'etCheckcode'", EditText.class);
    View foundTvGetcode = butterknife.internal.Utils.findRequiredView(source, R.id.tv_getcode, "field 'tvGetcode' and method 'onClick'");
    TextView tvGetcode = butterknife.internal.Utils.castView(foundTvGetcode, R.id.tv_getcode, "field 'tvGetcode'", TextView.class);
    tvGetcodeView = foundTvGetcode;
    tvGetcodeView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    View foundBtnRegister = butterknife.internal.Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onClick'");
    Button btnRegister = butterknife.internal.Utils.castView(foundBtnRegister, R.id.btn_register, "field 'btnRegister'", Button.class);
    btnRegisterView = foundBtnRegister;
    btnRegisterView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    // The id constant comes from org.litepal.R, not the app's R. The lookup succeeds only if the
    // inflated layout holds a CheckBox with that id value.
    CheckBox checkbox = butterknife.internal.Utils.findRequiredViewAsType(source, org.litepal.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    View foundTvLogin = butterknife.internal.Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
    TextView tvLogin = butterknife.internal.Utils.castView(foundTvLogin, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = foundTvLogin;
    tvLoginView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    TextView tvTerms = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_terms, "field 'tvTerms'", TextView.class);
    // There are two clear icons, iv_clear here and iv_clear_nick below. Both go to onClick and
    // differ only by id.
    View foundIvClear = butterknife.internal.Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    ImageView ivClear = butterknife.internal.Utils.castView(foundIvClear, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    ivClearView = foundIvClear;
    ivClearView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    EditText etNick = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'etNick'", EditText.class);
    RelativeLayout rlBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
    LinearLayout activityRegister = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_register, "field 'activityRegister'", LinearLayout.class);
    // This is the last lookup. If it fails, every listener above is already attached.
    View foundIvClearNick = butterknife.internal.Utils.findRequiredView(source, R.id.iv_clear_nick, "field 'ivClearNick' and method 'onClick'");
    ImageView ivClearNick = butterknife.internal.Utils.castView(foundIvClearNick, R.id.iv_clear_nick, "field 'ivClearNick'", ImageView.class);
    ivClearNickView = foundIvClearNick;
    ivClearNickView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
  }

  @Override
  public void unbind() {
    // Only the activity reference is dropped here. The listeners set in the constructor stay on
    // their views, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
