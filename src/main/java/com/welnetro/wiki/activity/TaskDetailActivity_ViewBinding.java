/*
 * Connects TaskDetailActivity's 31 view fields to views under the source view, looking each up by
 * id and casting it to its field's type. unbind sets all 31 back to null and may be called only
 * once. Most ids come from com.welnetro.baike3g.R. tv_title resolves through the imported R,
 * com.google.zxing.R, and iv_title_left through com.welnetro.fm.R, so each of those views must
 * carry the id from that class.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.zxing.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class TaskDetailActivity_ViewBinding implements Unbinder {
  private TaskDetailActivity target;

  /**
   * Runs on the UI thread because it touches views. Any missing id or mismatched type throws
   * during construction and leaves the later fields unset.
   */
  @UiThread
  public TaskDetailActivity_ViewBinding(TaskDetailActivity target, View source) {
    this.target = target;

    // Each line below uses the same pattern: the id, the quoted field name for the error message,
    // and the expected class.
    target.textRight = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.text_right, "field 'textRight'", TextView.class);
    // Only this lookup uses the bare R, which the imports make com.google.zxing.R rather than the
    // app's R.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.pagerTaskGift = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.pager_task_gift, "field 'pagerTaskGift'", ViewPager.class);
    target.tv_ranking_list = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_ranking_list, "field 'tv_ranking_list'", TextView.class);
    target.topPicture = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.img_top_picture, "field 'topPicture'", ImageView.class);
    target.tv_task_name = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_name, "field 'tv_task_name'", TextView.class);
    // Field and id names differ here (joinNum to tvJoinNum), as they do for mypark to tvMyPark and
    // ly_task_list_add to ly_task_list. A search by field name will not find these ids.
    target.tvJoinNum = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.joinNum, "field 'tvJoinNum'", TextView.class);
    target.tv_task_type = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_type, "field 'tv_task_type'", TextView.class);
    target.tv_task_limit = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_limit, "field 'tv_task_limit'", TextView.class);
    target.tv_task_packknum = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_packknum, "field 'tv_task_packknum'", TextView.class);
    target.tv_task_packknum_all = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_packknum_all, "field 'tv_task_packknum_all'", TextView.class);
    target.tv_task_detail_user = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_detail_user, "field 'tv_task_detail_user'", TextView.class);
    target.tvMyPark = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.mypark, "field 'tvMyPark'", TextView.class);
    target.tv_task_body_package = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_body_package, "field 'tv_task_body_package'", TextView.class);
    target.tv_task_body_passrate = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_body_passrate, "field 'tv_task_body_passrate'", TextView.class);
    // The layout must hold a CircleImageView, or a subclass of it, at this id; a plain ImageView
    // fails the type check.
    target.user_image_head = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.user_image_head, "field 'user_image_head'", CircleImageView.class);
    target.tv_task_time_day = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_time_day, "field 'tv_task_time_day'", TextView.class);
    target.tv_task_time_hour = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_time_hour, "field 'tv_task_time_hour'", TextView.class);
    target.tv_task_time_minute = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_time_minute, "field 'tv_task_time_minute'", TextView.class);
    target.tv_task_time_second = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_task_time_second, "field 'tv_task_time_second'", TextView.class);
    target.tv_takeup = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_takeup, "field 'tv_takeup'", TextView.class);
    target.img_takeup = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.img_takeup, "field 'img_takeup'", ImageView.class);
    // This class only looks up the WebView and applies no settings to it.
    target.webviewTaskDetail = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.webview_task_detail, "field 'webviewTaskDetail'", WebView.class);
    target.tv_top_nopicture = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.tv_top_nopicture, "field 'tv_top_nopicture'", TextView.class);
    target.btn_task_detail = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.btn_task_detail, "field 'btn_task_detail'", Button.class);
    target.ly_radio_button = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.ly_radio_button, "field 'ly_radio_button'", LinearLayout.class);
    // The title arrow's id comes from com.welnetro.fm.R, the same class TaskActivity's binding
    // uses for it.
    target.iv_title_left = Utils.findRequiredViewAsType(source, com.welnetro.fm.R.id.iv_title_left, "field 'iv_title_left'", ImageView.class);
    target.rlyTaskList = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.rly_task_list, "field 'rlyTaskList'", RelativeLayout.class);
    target.ly_task_list = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.ly_task_list_add, "field 'ly_task_list'", LinearLayout.class);
    target.btnGiveUpTaskList = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.btn_give_up_task_list, "field 'btnGiveUpTaskList'", Button.class);
    // This is the last lookup. If all 31 succeed, every bound field of the target is non-null
    // until unbind.
    target.btnSubmitTaskList = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.btn_submit_task_list, "field 'btnSubmitTaskList'", Button.class);
  }

  @Override
  public void unbind() {
    TaskDetailActivity target = this.target;
    // target is cleared before the fields, so a repeated unbind throws this exception rather than
    // touching an unbound activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here in the same order, so a field added to one
    // list also needs adding to the other.
    target.textRight = null;
    target.tv_title = null;
    target.pagerTaskGift = null;
    target.tv_ranking_list = null;
    target.topPicture = null;
    target.tv_task_name = null;
    target.tvJoinNum = null;
    target.tv_task_type = null;
    target.tv_task_limit = null;
    target.tv_task_packknum = null;
    target.tv_task_packknum_all = null;
    target.tv_task_detail_user = null;
    target.tvMyPark = null;
    target.tv_task_body_package = null;
    target.tv_task_body_passrate = null;
    target.user_image_head = null;
    target.tv_task_time_day = null;
    target.tv_task_time_hour = null;
    target.tv_task_time_minute = null;
    target.tv_task_time_second = null;
    target.tv_takeup = null;
    target.img_takeup = null;
    target.webviewTaskDetail = null;
    target.tv_top_nopicture = null;
    target.btn_task_detail = null;
    target.ly_radio_button = null;
    target.iv_title_left = null;
    target.rlyTaskList = null;
    target.ly_task_list = null;
    target.btnGiveUpTaskList = null;
    target.btnSubmitTaskList = null;
  }
}
