/*
 * Connects the password-recovery layout to its activity. The constructor finds the required views
 * under the root and sends taps on three of them (clear icon, code request, recover button) to the
 * activity's onClick through debouncing listeners. unbind undoes that wiring. Both run on the UI
 * thread, and unbind must follow the constructor and may run only once.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.welnetro.baike3g.R;

public class RecoverPswActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks a binding that has already been undone.
   */
  private RecoverPswActivity target;

  private View ivClearView;

  private View tvGetcodeView;

  private View btnRecoverView;

  @UiThread
  public RecoverPswActivity_ViewBinding(RecoverPswActivity target, View source) {
    this.target = target;

    EditText etPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    // Fetched as a plain View first so the same object can get the listener and also be checked
    // against ImageView.
    View foundIvClear = butterknife.internal.Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    ImageView ivClear = butterknife.internal.Utils.castView(foundIvClear, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    ivClearView = foundIvClear;
    ivClearView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // All three listeners pass the tapped view to one onClick, which can branch on its id.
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
    EditText etPassword = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    CheckBox cbShowpsw = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cb_showpsw, "field 'cbShowpsw'", CheckBox.class);
    View foundBtnRecover = butterknife.internal.Utils.findRequiredView(source, R.id.btn_recover, "field 'btnRecover' and method 'onClick'");
    Button btnRecover = butterknife.internal.Utils.castView(foundBtnRecover, R.id.btn_recover, "field 'btnRecover'", Button.class);
    btnRecoverView = foundBtnRecover;
    btnRecoverView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
  }

  @Override
  public void unbind() {
    // Rejecting a repeat call here also keeps the listener removal below from running on fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener detaches the views from the activity. The listener holds its own
    // captured copy of the activity, so nulling target alone would not stop taps from being
    // forwarded.
    ivClearView.setOnClickListener(null);
    ivClearView = null;
    tvGetcodeView.setOnClickListener(null);
    tvGetcodeView = null;
    btnRecoverView.setOnClickListener(null);
    btnRecoverView = null;
  }
}
