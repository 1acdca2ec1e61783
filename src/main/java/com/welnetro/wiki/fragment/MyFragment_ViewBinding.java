/*
 * Binds the views of MyFragment's layout into its fields and sends clicks on fourteen views to the
 * fragment's single onClick, then undoes all of it in unbind. The constructor looks up each view
 * by id in source and casts it to the field's type. For each clickable view it also keeps the View
 * in a private field of this binder, so unbind can later detach that view's listener. The target
 * reference is shared by both methods. unbind clears it first, so any call after the first returns
 * at once. Every lookup is required, so the layout must contain every id used here.
 */
package com.welnetro.wiki.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnetro.rank.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. unbind sets it to null and uses null as its
   * already-unbound marker.
   */
  private MyFragment target;
  /**
   * These fourteen fields hold each view that got a click listener, so unbind can remove the
   * listeners later. The last three have no matching fragment field, so these fields are the only
   * references kept to those views.
   */
  private View tvLoginView;
  private View tvRegisterView;
  private View tvUpdateView;
  private View tvAddView;
  private View tvPraiseView;
  private View tvSettingView;
  private View ivHeadView;
  private View tvFeedbackView;
  private View llEntrisView;
  private View llCollectionView;
  private View llHistoryView;
  private View tvMySubscriptionView;
  private View tvOrderCenterView;
  private View tvMyNoteView;

  /**
   * source is the root of the inflated layout. Utils.findRequiredView throws when an id is
   * missing, and the quoted descriptions appear in that error message. A mismatch between the
   * layout and the fragment therefore fails here rather than later.
   */
  @UiThread
  public MyFragment_ViewBinding(MyFragment target, View source) {
    this.target = target;

    target.flTitle = Utils.findRequiredViewAsType(source, R.id.fl_title, "field 'flTitle'", FrameLayout.class);
    // Scratch variable reused for each clickable view. Each view is found once, cast into the
    // fragment field, stored for unbind, and then given a listener.
    View view;
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_login, "field 'tvLogin' and method 'onClick'");
    target.tvLogin = Utils.castView(view, com.welnetro.baike3g.R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    // DebouncingOnClickListener drops a click that arrives before its re-enable step, which it
    // posts to the view, has run, so a fast double tap reaches onClick once. All fourteen
    // listeners call the same fragment method, which must tell views apart by v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_register, "field 'tvRegister' and method 'onClick'");
    target.tvRegister = Utils.castView(view, com.welnetro.baike3g.R.id.tv_register, "field 'tvRegister'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a listener are found and cast in one call. No View is kept for them, because
    // unbind only has to null the fragment field.
    target.llNoLogin = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.ll_no_login, "field 'llNoLogin'", RelativeLayout.class);
    target.tvNick = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_nick, "field 'tvNick'", TextView.class);
    target.llLogin = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.ll_login, "field 'llLogin'", LinearLayout.class);
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_update, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = Utils.castView(view, com.welnetro.baike3g.R.id.tv_update, "field 'tvUpdate'", TextView.class);
    tvUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_add, "field 'tvAdd' and method 'onClick'");
    target.tvAdd = Utils.castView(view, com.welnetro.baike3g.R.id.tv_add, "field 'tvAdd'", TextView.class);
    tvAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_praise, "field 'tvPraise' and method 'onClick'");
    target.tvPraise = Utils.castView(view, com.welnetro.baike3g.R.id.tv_praise, "field 'tvPraise'", TextView.class);
    tvPraiseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_setting, "field 'tvSetting' and method 'onClick'");
    target.tvSetting = Utils.castView(view, com.welnetro.baike3g.R.id.tv_setting, "field 'tvSetting'", TextView.class);
    tvSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These three TextViews are display-only here. Their enclosing rows, llEntris, llCollection
    // and llHistory, are the ones bound to clicks.
    target.tvEntry = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_entry, "field 'tvEntry'", TextView.class);
    target.tvCollection = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_collection, "field 'tvCollection'", TextView.class);
    target.tvHistory = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_history, "field 'tvHistory'", TextView.class);
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.iv_head, "field 'ivHead' and method 'onClick'");
    target.ivHead = Utils.castView(view, com.welnetro.baike3g.R.id.iv_head, "field 'ivHead'", CircleImageView.class);
    ivHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_feedback, "field 'tvFeedback' and method 'onClick'");
    target.tvFeedback = Utils.castView(view, com.welnetro.baike3g.R.id.tv_feedback, "field 'tvFeedback'", TextView.class);
    tvFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.ll_entris, "field 'llEntris' and method 'onClick'");
    target.llEntris = Utils.castView(view, com.welnetro.baike3g.R.id.ll_entris, "field 'llEntris'", LinearLayout.class);
    llEntrisView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.ll_collection, "field 'llCollection' and method 'onClick'");
    target.llCollection = Utils.castView(view, com.welnetro.baike3g.R.id.ll_collection, "field 'llCollection'", LinearLayout.class);
    llCollectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.ll_history, "field 'llHistory' and method 'onClick'");
    target.llHistory = Utils.castView(view, com.welnetro.baike3g.R.id.ll_history, "field 'llHistory'", LinearLayout.class);
    llHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a listener is bound for this view and the next two, with no fragment field and no cast.
    // Their view type in the layout is therefore not checked.
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_my_subscription, "method 'onClick'");
    tvMySubscriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_order_center, "method 'onClick'");
    tvOrderCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.welnetro.baike3g.R.id.tv_my_note, "method 'onClick'");
    tvMyNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    if (target == null) return;
    // target is cleared before anything else, so a nested or repeated call stops at the null check
    // above.
    this.target = null;

    // Nulling all eighteen view fields drops the fragment's references to the old view tree.
    target.flTitle = null;
    target.tvLogin = null;
    target.tvRegister = null;
    target.llNoLogin = null;
    target.tvNick = null;
    target.llLogin = null;
    target.tvUpdate = null;
    target.tvAdd = null;
    target.tvPraise = null;
    target.tvSetting = null;
    target.tvEntry = null;
    target.tvCollection = null;
    target.tvHistory = null;
    target.ivHead = null;
    target.tvFeedback = null;
    target.llEntris = null;
    target.llCollection = null;
    target.llHistory = null;

    // Each anonymous listener captured the constructor's target parameter, so nulling this.target
    // alone does not release the fragment. Removing the listener does. Each stored View is then
    // cleared so the binder does not hold the view tree either.
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
    tvUpdateView.setOnClickListener(null);
    tvUpdateView = null;
    tvAddView.setOnClickListener(null);
    tvAddView = null;
    tvPraiseView.setOnClickListener(null);
    tvPraiseView = null;
    tvSettingView.setOnClickListener(null);
    tvSettingView = null;
    ivHeadView.setOnClickListener(null);
    ivHeadView = null;
    tvFeedbackView.setOnClickListener(null);
    tvFeedbackView = null;
    llEntrisView.setOnClickListener(null);
    llEntrisView = null;
    llCollectionView.setOnClickListener(null);
    llCollectionView = null;
    llHistoryView.setOnClickListener(null);
    llHistoryView = null;
    tvMySubscriptionView.setOnClickListener(null);
    tvMySubscriptionView = null;
    tvOrderCenterView.setOnClickListener(null);
    tvOrderCenterView = null;
    tvMyNoteView.setOnClickListener(null);
    tvMyNoteView = null;
  }

}
