/*
 * Displays a web page in a WebView. It loads the intent's "url" extra, keeps http and https links
 * inside the view, and hands any other scheme to a matching app. It retitles the screen after each
 * finished page and lets the back key step through the page history before leaving.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;

public class SimpleWebViewActivity extends BaseActivity {

	private WebView webView;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		updateTitle("示例维基", true);
		webView = (WebView) findViewById(R.id.wv_content);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 自适应分辨率--优先
		settings.setUseWideViewPort(true);
		// 自适应宽度
		settings.setLoadWithOverviewMode(true);
		// 支持缩放
		settings.setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both branches return true, so WebView never loads a link by itself. A link with
				// another scheme, such as tel:, opens only if some activity resolves the
				// ACTION_VIEW intent; otherwise nothing happens.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					webView.loadUrl(url);
					return true;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					if (getPackageManager().queryIntentActivities(intent, 0).size()>0)
						startActivity(intent);
					return true;
				}
			}

			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateTitle(view.getTitle(), true);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back leaves the screen only once the WebView has no earlier page to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 按下返回键，且webView可以返回，就返回浏览历史网页。
			webView.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
