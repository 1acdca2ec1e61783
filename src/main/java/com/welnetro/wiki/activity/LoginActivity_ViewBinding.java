/*
 * Binds the login screen's inflated layout to its activity. The constructor looks up each required
 * view under the given root. It stops with an error if an id is missing or has the wrong type. It
 * also hooks five clickable views to the activity's single onClick handler through debouncing
 * listeners. The constructor runs once per inflated root on the UI thread, and unbind may follow
 * it exactly once.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.welnetro.baike3g.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives clicks. unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private LoginActivity target;

  /**
   * Each View field like this holds a view that was given a click listener in the constructor.
   */
  private View btnLoginView;

  private View tvRegisterView;

  private View ivClearView;

  private View tvWxLoginView;

  private View tvRecoverPswView;

  /**
   * Must run on the main thread because it reads views and sets listeners. The quoted strings name
   * the field or method in the error thrown when a lookup fails.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    EditText etPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    TextView textView2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    EditText etPassword = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    CheckBox cbShowpsw = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cb_showpsw, "field 'cbShowpsw'", CheckBox.class);
    // The plain lookup comes first so the same object can be cast for its field and also receive a
    // listener. castView then checks that it really is a Button.
    View foundBtnLogin = butterknife.internal.Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    Button btnLogin = butterknife.internal.Utils.castView(foundBtnLogin, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginView = foundBtnLogin;
    // Butter Knife's debouncing listener ignores further taps until its own re-enable post has
    // run. Every clickable view here calls the same target.onClick with the tapped view, so the
    // activity can tell the views apart by id.
    btnLoginView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // This target is the captured constructor parameter, not the field. Clearing the field in
        // unbind does not change where this call goes.
        target.onClick(source);
      }
    });
    View foundTvRegister = butterknife.internal.Utils.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'onClick'");
    TextView tvRegister = butterknife.internal.Utils.castView(foundTvRegister, R.id.tv_register, "field 'tvRegister'", TextView.class);
    tvRegisterView = foundTvRegister;
    tvRegisterView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    View foundIvClear = butterknife.internal.Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    ImageView ivClear = butterknife.internal.Utils.castView(foundIvClear, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    ivClearView = foundIvClear;
    ivClearView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    View foundTvWxLogin = butterknife.internal.Utils.findRequiredView(source, R.id.tv_wx_login, "field 'tvWxLogin' and method 'onClick'");
    TextView tvWxLogin = butterknife.internal.Utils.castView(foundTvWxLogin, R.id.tv_wx_login, "field 'tvWxLogin'", TextView.class);
    tvWxLoginView = foundTvWxLogin;
    tvWxLoginView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    View foundTvRecoverPsw = butterknife.internal.Utils.findRequiredView(source, R.id.tv_recover_psw, "field 'tvRecoverPsw' and method 'onClick'");
    TextView tvRecoverPsw = butterknife.internal.Utils.castView(foundTvRecoverPsw, R.id.tv_recover_psw, "field 'tvRecoverPsw'", TextView.class);
    tvRecoverPswView = foundTvRecoverPsw;
    tvRecoverPswView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    TextInputLayout inputPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'inputPhone'", TextInputLayout.class);
    ImageView ivWeixin = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_weixin, "field 'ivWeixin'", ImageView.class);
    // Looked up without a cast because a plain View is all that is asked for.
    View line = butterknife.internal.Utils.findRequiredView(source, R.id.line, "field 'line'");
    LinearLayout llBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
