/*
 * Wires the views of AddLinkResultActivity for ButterKnife. The constructor looks up each bound id
 * in the given root view and stores the typed result in the activity's fields, and unbind clears
 * those fields again.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;
import com.welnetro.wiki.view.BarrageView;

public class AddLinkResultActivity_ViewBinding implements Unbinder {
  private AddLinkResultActivity target;

  @UiThread
  public AddLinkResultActivity_ViewBinding(AddLinkResultActivity target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has a different type, so a layout
    // change must keep all six ids and their types.
    target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvFinish'", TextView.class);
    target.btnCheckWord = Utils.findRequiredViewAsType(source, R.id.btn_check_word, "field 'btnCheckWord'", Button.class);
    target.btnShareFriend = Utils.findRequiredViewAsType(source, R.id.btn_share_friend, "field 'btnShareFriend'", TextView.class);
    target.rly_btn_guess = Utils.findRequiredViewAsType(source, R.id.rly_btn_guess, "field 'rly_btn_guess'", LinearLayout.class);
    target.barrageView = Utils.findRequiredViewAsType(source, R.id.barrageview, "field 'barrageView'", BarrageView.class);
    target.tvIntrduce = Utils.findRequiredViewAsType(source, R.id.tv_intrduce, "field 'tvIntrduce'", TextView.class);
  }

  @Override
  public void unbind() {
    AddLinkResultActivity target = this.target;
    // unbind may run only once, because a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFinish = null;
    target.btnCheckWord = null;
    target.btnShareFriend = null;
    target.rly_btn_guess = null;
    target.barrageView = null;
    target.tvIntrduce = null;
  }
}
