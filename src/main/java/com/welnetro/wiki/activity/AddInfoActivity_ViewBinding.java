/*
 * Wires AddInfoActivity to its layout. The constructor looks up each required view by id, casts it
 * into the activity's field, and routes clicks on the avatar, submit button and clear icon to the
 * activity's onClick through debouncing listeners. unbind undoes this once, by nulling the fields
 * and detaching the listeners; a second call throws IllegalStateException.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddInfoActivity_ViewBinding implements Unbinder {
  private AddInfoActivity target;

  /**
   * Only the three clickable views are kept here, so unbind can remove their listeners.
   */
  private View viewBtnSubmit;

  private View viewCircleImageView;

  private View viewIvClear;

  @UiThread
  public AddInfoActivity_ViewBinding(final AddInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout; the description names the field
    // and method that need the view.
    view = Utils.findRequiredView(source, R.id.circleImageView, "field 'circleImageView' and method 'onClick'");
    target.circleImageView = Utils.castView(view, R.id.circleImageView, "field 'circleImageView'", CircleImageView.class);
    viewCircleImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.etNick = Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'etNick'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    viewBtnSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.cbShowpsw = Utils.findRequiredViewAsType(source, R.id.cb_showpsw, "field 'cbShowpsw'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    viewIvClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.activityAddInfo = Utils.findRequiredViewAsType(source, R.id.activity_add_info, "field 'activityAddInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddInfoActivity target = this.target;
    // A null target marks the bindings as already cleared, because the next line nulls it on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleImageView = null;
    target.etNick = null;
    target.btnSubmit = null;
    target.etPassword = null;
    target.cbShowpsw = null;
    target.ivClear = null;
    target.activityAddInfo = null;

    viewCircleImageView.setOnClickListener(null);
    viewCircleImageView = null;
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewIvClear.setOnClickListener(null);
    viewIvClear = null;
  }
}
