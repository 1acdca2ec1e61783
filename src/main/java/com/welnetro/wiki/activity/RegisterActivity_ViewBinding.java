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

/**
 * Binds RegisterActivity's fields and routes clicks on six views to one onClick(View), which must
 * branch on the view id. Lookups run in order, and the first missing id or wrong type throws
 * IllegalStateException, leaving later fields null.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View cbShowpswView;

  private View tvGetcodeView;

  private View btnRegisterView;

  private View tvLoginView;

  private View ivClearView;

  private View ivClearNickView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    EditText etPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    EditText etPassword = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // A CheckBox toggles its checked state before its click listener runs, so onClick already sees
    // the new state.
    View _Jet_cbShowpsw_id = butterknife.internal.Utils.findRequiredView(source, R.id.cb_showpsw, "field 'cbShowpsw' and method 'onClick'");
    CheckBox cbShowpsw = butterknife.internal.Utils.castView(_Jet_cbShowpsw_id, R.id.cb_showpsw, "field 'cbShowpsw'", CheckBox.class);
    cbShowpswView = _Jet_cbShowpsw_id;
    cbShowpswView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    EditText etCheckcode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_checkcode, "field 'etCheckcode'", EditText.class);
    View _Jet_tvGetcode_id = butterknife.internal.Utils.findRequiredView(source, R.id.tv_getcode, "field 'tvGetcode' and method 'onClick'");
    TextView tvGetcode = butterknife.internal.Utils.castView(_Jet_tvGetcode_id, R.id.tv_getcode, "field 'tvGetcode'", TextView.class);
    tvGetcodeView = _Jet_tvGetcode_id;
    tvGetcodeView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    View _Jet_btnRegister_id = butterknife.internal.Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onClick'");
    Button btnRegister = butterknife.internal.Utils.castView(_Jet_btnRegister_id, R.id.btn_register, "field 'btnRegister'", Button.class);
    btnRegisterView = _Jet_btnRegister_id;
    btnRegisterView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    // This id is taken from org.litepal.R, not the app's R. The layout's view must carry that
    // checkbox id, or binding fails.
    CheckBox checkbox = butterknife.internal.Utils.findRequiredViewAsType(source, org.litepal.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    View _Jet_tvLogin_id = butterknife.internal.Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
    TextView tvLogin = butterknife.internal.Utils.castView(_Jet_tvLogin_id, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = _Jet_tvLogin_id;
    tvLoginView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    TextView tvTerms = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_terms, "field 'tvTerms'", TextView.class);
    View _Jet_ivClear_id = butterknife.internal.Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    ImageView ivClear = butterknife.internal.Utils.castView(_Jet_ivClear_id, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    ivClearView = _Jet_ivClear_id;
    ivClearView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    EditText etNick = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'etNick'", EditText.class);
    RelativeLayout rlBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
    // The root is cast to LinearLayout. Changing the layout's root type makes binding throw.
    LinearLayout activityRegister = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_register, "field 'activityRegister'", LinearLayout.class);
    // ivClear and ivClearNick use separate ids but call the same onClick, so the handler has to
    // compare ids to tell them apart.
    View _Jet_ivClearNick_id = butterknife.internal.Utils.findRequiredView(source, R.id.iv_clear_nick, "field 'ivClearNick' and method 'onClick'");
    ImageView ivClearNick = butterknife.internal.Utils.castView(_Jet_ivClearNick_id, R.id.iv_clear_nick, "field 'ivClearNick'", ImageView.class);
    ivClearNickView = _Jet_ivClearNick_id;
    ivClearNickView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
