/*
 * Binds WelcomeActivity's splash image, progress wheel and ad marker to the views iv_splash,
 * pw_spinner and view_ad when ButterKnife binds the activity. A missing view fails the bind, and
 * so does a wrong type for the first two.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;
import com.todddavies.components.progressbar.ProgressWheel;

public class WelcomeActivity_ViewBinding
  implements Unbinder
{
  private WelcomeActivity target;
  
  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source)
  {
    this.target = target;
    
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv_splash, "field 'iv'", ImageView.class);
    target.pwSpinner = Utils.findRequiredViewAsType(source, R.id.pw_spinner, "field 'pwSpinner'", ProgressWheel.class);
    target.viewAd = Utils.findRequiredView(source, R.id.view_ad, "field 'viewAd'");
  }
  
  public void unbind()
  {
    WelcomeActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields, so a second unbind throws instead of running again.
    this.target = null;
    
    target.iv = null;
    target.pwSpinner = null;
    target.viewAd = null;
  }
}
