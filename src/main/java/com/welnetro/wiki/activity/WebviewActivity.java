/*
 * Shows web content in a ScrollWebView, chosen by intent extras: type 1 loads a bundled privacy or
 * agreement page by flag, and type 0 loads the "url" extra through a custom WebViewClient. That
 * client routes navigations by URL pattern. Links containing .apk go to DownloadManager, other
 * schemes to external apps, wiki entry links to EntryDetailActivity, and picture pages to
 * BrowserPicActivity with a rebuilt image address; other web links load in place. A 30 second
 * timeout, posted on each page start, shares the loading flag with onPageFinished and the reload
 * dialog, and onDestroy removes it before the WebView is destroyed.
 */
package com.welnetro.wiki.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.util.os.DelayHandler;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.view.ConfirmDialog;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.util.CommonUtils;
import com.welnetro.wiki.view.ScrollWebView;

import java.net.URLDecoder;

@Route(path="/app/WebviewActivity")
public class WebviewActivity
  extends BaseActivity
{
  /**
   * Filled when ButterKnife.bind runs in onCreate, so it is null before that call.
   */
  @BindView(R.id.webview)
  ScrollWebView mWebview;
  /**
   * Reload prompt built in initNetworkDialog; the timeout only shows it when it is non-null.
   */
  ConfirmDialog networkDialog;
  private ProgressDialog2 loadingDialog;
  /**
   * Stays true until onPageFinished fires, and the reload action sets it back to true; the timeout
   * reads it to tell a stalled page from a finished one.
   */
  private boolean loading = true;
  /**
   * From the "flag" extra, default 1: it picks the bundled page when pageType is 1, and the value
   * 3 makes the title follow each finished page.
   */
  private int pageFlag;
  /**
   * From the "type" extra, default 0: 1 means a bundled asset page, 0 means the remote url with
   * the custom client, and any other value loads nothing.
   */
  private int pageType;
  /**
   * Carries timeoutRunnable; onDestroy removes it from here.
   */
  private DelayHandler handler = new DelayHandler();
  private DownloadManager downloadManager;
  // Runs when the page load times out; offers a reload if the page has barely loaded
  Runnable timeoutRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      WebviewActivity.this.loadingDialog.dismiss();
      // The reload offer needs all three: still loading, progress under 50 of 100, and a dialog
      // present. At 30 s with progress 40, the load is stopped and the dialog shown; at progress
      // 80, only the loading dialog is dismissed.
      if ((WebviewActivity.this.loading) && (WebviewActivity.this.mWebview.getProgress() < 50) && (WebviewActivity.this.networkDialog != null))
      {
        WebviewActivity.this.mWebview.stopLoading();
        WebviewActivity.this.networkDialog.show();
      }
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    // Binding must come before initWebView, which dereferences mWebview.
    ButterKnife.bind(this);
    // The dialog is built before any page starts, so timeoutRunnable can find it.
    initNetworkDialog();
    initWebView();
  }
  
  private void initWebView()
  {
    // The optional "entry" extra sets the title; type 1 pages overwrite it below.
    String title = getIntent().getStringExtra("entry");
    if (!TextUtils.isEmpty(title)) {
      updateTitle(title, true);
    }
    // "download" is the DOWNLOAD_SERVICE name; only downloadApk uses this manager.
    this.downloadManager = ((DownloadManager)getSystemService("download"));
    // Created here, so timeoutRunnable and the reload listener rely on initWebView having run.
    this.loadingDialog = ProgressDialog2.createProgressDialog(this);
    
    String url = getIntent().getStringExtra("url");
    
    WebSettings webSetting = this.mWebview.getSettings();
    webSetting.setJavaScriptEnabled(true);
    webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSetting.setDomStorageEnabled(true);
    // The database and app cache share one folder under the app's private files directory,
    // <filesDir>/webcache.
    String databasePath = getFilesDir().getAbsolutePath() + "/webcache";
    
    webSetting.setDatabasePath(databasePath);
    webSetting.setAppCachePath(databasePath);
    webSetting.setAppCacheEnabled(true);
    
    // A wide viewport with overview mode lays the page out at its declared width and zooms out to
    // fit the screen.
    webSetting.setUseWideViewPort(true);
    webSetting.setLoadWithOverviewMode(true);
    // Returning true consumes every long press, so the WebView's own long-press handling does not
    // start.
    this.mWebview.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        return true;
      }
    });
    this.pageType = getIntent().getIntExtra("type", 0);
    this.pageFlag = getIntent().getIntExtra("flag", 1);
    // Flag 1 shows the privacy page and flag 2 the user agreement; other flags leave the view
    // empty. No WebViewClient is set on this path, so link routing and the timeout don't apply.
    if (this.pageType == 1)
    {
      if (this.pageFlag == 1)
      {
        updateTitle("隐私条款", true);
        this.mWebview.loadUrl("file:///android_asset/privacy.htm");
      }
      else if (this.pageFlag == 2)
      {
        updateTitle("用户协议", true);
        this.mWebview.loadUrl("file:///android_asset/user_agreement.html");
      }
    }
    else if (this.pageType == 0)
    {
      // Cache mode 2 (LOAD_NO_CACHE) always fetches fresh content when online; mode 1
      // (LOAD_CACHE_ELSE_NETWORK) falls back to cached copies offline.
      if (CommonUtils.isNetworkAvailable()) {
        webSetting.setCacheMode(2);
      } else {
        webSetting.setCacheMode(1);
      }
      this.mWebview.setWebViewClient(new WebViewClient()
      {
        // Checks run in order and the first match wins. Every branch returns true, so plain web
        // links are passed back through view.loadUrl at the end.
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
          Logger.logInfo(WebviewActivity.this.TAG, "url:" + url);
          // A URL containing ".apk" anywhere, even in its query, is downloaded rather than shown.
          if ((url != null) && (url.contains(".apk")))
          {
            WebviewActivity.this.downloadApk(url);
            return true;
          }
          // Non-http(s) schemes go to an external app only if one resolves; otherwise the link is
          // consumed with no effect.
          if ((!url.startsWith("http://")) && (!url.startsWith("https://")))
          {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            if (WebviewActivity.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
              WebviewActivity.this.startActivity(intent);
            }
            return true;
          }
          // These checks use contains, and openEntryDetail is given the matched prefix to cut the
          // title from.
          if (url.contains("http://www.encyclopedia.example/wiki/"))
          {
            WebviewActivity.this.openEntryDetail(url, "http://www.encyclopedia.example/wiki/");
            return true;
          }
          if (url.contains("http://www.encyclopedia.example/gwiki/"))
          {
            WebviewActivity.this.openEntryDetail(url, "http://www.encyclopedia.example/gwiki/");
            return true;
          }
          if (url.startsWith("http://pictures.encyclopedia.example/"))
          {
            String doc = null;
            try
            {
              // The doc name is the path segment after /3g/doc/, URL-decoded as UTF-8, so
              // .../3g/doc/Caf%C3%A9/x.jpg gives "Café". With no later "/", indexOf returns -1 and
              // substring throws, which the catch turns into a toast.
              if (url.contains("http://pictures.encyclopedia.example/3g/doc/"))
              {
                String temp = url.substring("http://pictures.encyclopedia.example/3g/doc/".length());
                
                doc = temp.substring(0, temp.indexOf("/"));
                doc = URLDecoder.decode(doc, "UTF-8");
                Logger.logInfo(WebviewActivity.this.TAG, "doc:" + doc);
              }
              // Rebuild the direct image address from the parts of the picture page address
              String[] picUrls = url.split("(/|_|\\.)");
              
              StringBuilder picUrl = new StringBuilder();
              if (url.startsWith("http://pictures.encyclopedia.example/3g/doc/"))
              {
                if (url.contains("target="))
                {
                  String[] split = url.substring(url.indexOf("target=") + "target=".length()).split("_");
                  if (split.length == 4) {
                    picUrl.append(picUrls[0]).append("//").append(split[0]).append(".att.imagehost.example/").append(split[1]).append("/").append(split[2]).append("/").append(split[3]);
                  }
                }
                else if (url.startsWith("http://pictures.encyclopedia.example/3g/doc/static"))
                {
                  // Static picture pages map to the plain image host; the non-static branches use
                  // the att subdomain with the same index layout.
                  picUrl.append(picUrls[0]).append("//").append(picUrls[8]).append(".imagehost.example/").append(picUrls[9]).append("/").append(picUrls[10]).append("/").append(picUrls[11]).append(".").append(picUrls[12]);
                }
                else
                {
                  picUrl.append(picUrls[0]).append("//").append(picUrls[8]).append(".att.imagehost.example/").append(picUrls[9]).append("/").append(picUrls[10]).append("/").append(picUrls[11]).append(".").append(picUrls[12]);
                }
              }
              else if (url.startsWith("http://pictures.encyclopedia.example/3g/static"))
              {
                picUrl.append(picUrls[0]).append("//").append(picUrls[6]).append(".imagehost.example/").append(picUrls[7]).append("/").append(picUrls[8]).append("/").append(picUrls[9]).append(".").append(picUrls[10]);
              }
              else
              {
                picUrl.append(picUrls[0]).append("//").append(picUrls[6]).append(".att.imagehost.example/").append(picUrls[7]).append("/").append(picUrls[8]).append("/").append(picUrls[9]).append(".").append(picUrls[10]);
              }
              String user_img_url = picUrl.toString();
              // The viewer opens only when both parts exist. Since doc is set only for /3g/doc/
              // addresses, other picture pages are consumed without opening anything.
              if ((!TextUtils.isEmpty(user_img_url)) && (!TextUtils.isEmpty(doc)))
              {
                Intent intent = new Intent(WebviewActivity.this, BrowserPicActivity.class);
                intent.putExtra("doc", doc);
                intent.putExtra("url", user_img_url);
                WebviewActivity.this.startActivity(intent);
              }
            }
            catch (Exception e)
            {
              // Bad layouts surface here as parsing or index exceptions; they become a toast while
              // the navigation stays consumed.
              Logger.logException(e);
              ToastUtils.showToast("查看大图出错");
            }
            return true;
          }
          // This exact URL starts the app download only when that package is not installed; either
          // way the navigation is consumed.
          if (url.equals("http://reveal.encyclopedia.example/app/download"))
          {
            if (!CommonUtils.isAppInstalled("com.welnetro.baikejiemi", WebviewActivity.this.getPackageManager()))
            {
              CommonUtils.downloadApk(WebviewActivity.this);
              return true;
            }
            return true;
          }
          // Loading in this same view builds the history that onKeyDown walks back through.
          view.loadUrl(url);
          return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
          super.onPageStarted(view, url, favicon);
          // Posted at each page start to fire 30 000 ms later; onDestroy removes any that are
          // still pending.
          WebviewActivity.this.handler.postDelayed(WebviewActivity.this.timeoutRunnable, 30000L);
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
          super.onPageFinished(view, url);
          // Clearing the flag makes any later timeout only dismiss the dialog instead of offering
          // a reload.
          WebviewActivity.this.loading = false;
          // WelcomeActivity's ad jump passes flag 3, which retitles the screen from each finished
          // page.
          if (WebviewActivity.this.pageFlag == 3) {
            WebviewActivity.this.updateTitle(view.getTitle(), true);
          }
        }
      });
      // Without a connection the URL is never loaded, leaving a blank page and the toast.
      if (!isNetworkConnected())
      {
        ToastUtils.showToastResId(R.string.check_network);
        return;
      }
      this.mWebview.loadUrl(url);
    }
  }
  
  private void initNetworkDialog()
  {
    // The OK action rechecks connectivity, then restores the loading flag and the dialog before
    // reloading, so the next timeout judges the new attempt.
    this.networkDialog = new ConfirmDialog(this, "网络状况不是很好，是否重新加载?", "确定", "取消");
    this.networkDialog.setCancelable(true);
    this.networkDialog.setOkListener(new ConfirmDialog.OkListener()
    {
      @Override
      public void onOkClick()
      {
        if (WebviewActivity.this.mWebview != null)
        {
          if (!WebviewActivity.this.isNetworkConnected())
          {
            ToastUtils.showToastResId(R.string.check_network);
            return;
          }
          WebviewActivity.this.loading = true;
          WebviewActivity.this.loadingDialog.show();
          WebviewActivity.this.mWebview.reload();
        }
      }
    });
  }
  
  private void openEntryDetail(String url, String pref)
  {
    String title;
    if (url.contains("prd")) {
      title = url.substring(pref.length(), url.indexOf("prd") - 1);
    } else {
      title = url.substring(url.lastIndexOf("/") + 1, url.length());
    }
    Intent intent = new Intent(this, EntryDetailActivity.class);
    intent.putExtra("entry", title);
    startActivity(intent);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is KEYCODE_BACK, so back walks the WebView history first and leaves the activity
    // only when there is none.
    if ((keyCode == 4) && (this.mWebview.canGoBack()))
    {
      this.mWebview.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Enqueues the URL with the system DownloadManager, saving it to the public "download" folder as
   * ad_file.apk; an empty URL only shows a toast.
   */
  private void downloadApk(String url)
  {
    if (TextUtils.isEmpty(url))
    {
      ToastUtils.showToast("下载出错了");
      return;
    }
    ToastUtils.showToast("开始下载");
    Logger.logDebug(this.TAG, "downurl:" + url);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    
    // Type 3 allows mobile plus Wi-Fi, and visibility 1 keeps the notification during and after
    // the download.
    request.setAllowedNetworkTypes(3);
    
    request.setNotificationVisibility(1);
    
    request.setTitle("apk下载");
    request.setDescription("点击广告下载apk");
    request.setAllowedOverRoaming(false);
    
    request.setDestinationInExternalPublicDir("download", "ad_file.apk");
    
    request.setMimeType("application/vnd.android.package-archive");
    request.allowScanningByMediaScanner();
    request.setVisibleInDownloadsUi(true);
    try
    {
      // Failures from enqueue, such as when the system download manager is disabled, are reported
      // in a dialog instead of propagating.
      this.downloadManager.enqueue(request);
    }
    catch (Exception e)
    {
      new ConfirmDialog(this, "下载失败，请查看系统下载管理器是否处于停用状态", "确定", "取消").show();
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Removing the timeout first keeps it from touching dialogs or the WebView after destroy.
    this.handler.removeCallbacks(this.timeoutRunnable);
    this.mWebview.stopLoading();
    this.mWebview.destroy();
  }
}
