/*
 * ButterKnife binding for BigPictureActivity that finds the back, delete and picture views in the
 * given root, assigns them to the activity, and clears them on unbind.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.fm.R;

public class BigPictureActivity_ViewBinding implements Unbinder {
  private BigPictureActivity target;

  @UiThread
  public BigPictureActivity_ViewBinding(BigPictureActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the inflated layout or the view is not the
    // expected ImageView or TextView.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.iv_title_left, "field 'imgBack'", ImageView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    // This id is taken from com.welnetro.baike3g.R, while the other two come from the imported
    // com.welnetro.fm.R.
    target.imgBigPicture = Utils.findRequiredViewAsType(source, com.welnetro.baike3g.R.id.img_big_picture, "field 'imgBigPicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    BigPictureActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBack = null;
    target.tvDelete = null;
    target.imgBigPicture = null;
  }
}
