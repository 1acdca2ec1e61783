/*
 * Binds the leaderboard activity's five views. The constructor looks each one up as a required
 * view and assigns it to the activity's field. unbind clears those fields once and throws on a
 * second call. There are no click bindings, so nothing needs detaching.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class RankingListActivity_ViewBinding implements Unbinder {
  private RankingListActivity target;

  @UiThread
  public RankingListActivity_ViewBinding(RankingListActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_baike_task, "field 'listView'", ListView.class);
    // These two ids are taken from R classes of other modules, not from the app's own R.
    target.iv_title_left = Utils.findRequiredViewAsType(source, com.welnetro.fm.R.id.iv_title_left, "field 'iv_title_left'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, com.google.zxing.R.id.tv_title, "field 'tv_title'", TextView.class);
    target.text_right = Utils.findRequiredViewAsType(source, R.id.text_right, "field 'text_right'", TextView.class);
    // Uses the uncast lookup because the field is a plain View.
    target.task_fragment_empty_view = Utils.findRequiredView(source, R.id.task_fragment_empty_view, "field 'task_fragment_empty_view'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RankingListActivity target = this.target;
    // target is nulled before the fields are cleared, so calling unbind again reaches this check
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.iv_title_left = null;
    target.tv_title = null;
    target.text_right = null;
    target.task_fragment_empty_view = null;
  }
}
