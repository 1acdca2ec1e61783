/*
 * Binds WebviewActivity's mWebview to the R.id.webview view when ButterKnife binds the activity,
 * failing if that view is missing or is not a ScrollWebView.
 */
package com.welnetro.wiki.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnetro.baike3g.R;
import com.welnetro.wiki.view.ScrollWebView;

public class WebviewActivity_ViewBinding
  implements Unbinder
{
  private WebviewActivity target;
  
  @UiThread
  public WebviewActivity_ViewBinding(WebviewActivity target, View source)
  {
    this.target = target;
    
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", ScrollWebView.class);
  }
  
  public void unbind()
  {
    WebviewActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    
    target.mWebview = null;
  }
}
