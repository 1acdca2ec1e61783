/*
 * Connects TaskActivity's nine @BindView fields to views found by id under the source view,
 * casting each to its field's type. It nulls them again in unbind, which may run only once.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;

public class TaskActivity_ViewBinding implements Unbinder {
  private TaskActivity target;

  @UiThread
  public TaskActivity_ViewBinding(TaskActivity target, View source) {
    this.target = target;

    // Throws, naming the quoted field, if the id is absent from the layout or the view is not of
    // the given type.
    target.tvAllTask = Utils.findRequiredViewAsType(source, R.id.tv_all_task, "field 'tvAllTask'", TextView.class);
    target.tvIntroudceTask = Utils.findRequiredViewAsType(source, R.id.tv_introudce_task, "field 'tvIntroudceTask'", TextView.class);
    target.tvAdvancedTask = Utils.findRequiredViewAsType(source, R.id.tv_advanced_task, "field 'tvAdvancedTask'", TextView.class);
    target.tvHighReward = Utils.findRequiredViewAsType(source, R.id.tv_high_reward, "field 'tvHighReward'", TextView.class);
    target.tvActivityTask = Utils.findRequiredViewAsType(source, R.id.tv_activity_task, "field 'tvActivityTask'", TextView.class);
    target.tvSchoolTask = Utils.findRequiredViewAsType(source, R.id.tv_school_task, "field 'tvSchoolTask'", TextView.class);
    target.horizontalscrollview = Utils.findRequiredViewAsType(source, R.id.horizontalscrollview, "field 'horizontalscrollview'", HorizontalScrollView.class);
    target.pager_task = Utils.findRequiredViewAsType(source, R.id.pager_task_list, "field 'pager_task'", ViewPager.class);
    // This id comes from com.welnetro.fm.R, not the app's R, so the title arrow must carry that
    // package's id.
    target.iv_title_left = Utils.findRequiredViewAsType(source, com.welnetro.fm.R.id.iv_title_left, "field 'iv_title_left'", ImageView.class);
  }

  @Override
  public void unbind() {
    TaskActivity target = this.target;
    // Clearing target first makes a second unbind fail at once instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer holds references to its views.
    target.tvAllTask = null;
    target.tvIntroudceTask = null;
    target.tvAdvancedTask = null;
    target.tvHighReward = null;
    target.tvActivityTask = null;
    target.tvSchoolTask = null;
    target.horizontalscrollview = null;
    target.pager_task = null;
    target.iv_title_left = null;
  }
}
