/*
 * Shows a wiki home page in a WebView, with a search box above it that suggests entries as the
 * user types, and turns taps inside the page into app screens. shouldOverrideUrlLoading routes
 * entry links to EntryDetailActivity and picture links to BrowserPicActivity. Each page start arms
 * timeoutRunnable. A finished page cancels it, and a main-frame error runs it at once.
 * timeoutRunnable shows loadingDialog when the page is under 90 percent loaded, or sets
 * showDialogWhenVisible so that onHiddenChanged shows the dialog once the fragment is visible
 * again. initView must run first, since every listener reads the views and dialog it creates.
 */
package com.welnetro.wiki.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.view.ConfirmDialog;
import com.welnetro.wiki.adapter.SearchSuggestAdapter;
import com.welnetro.wiki.activity.BrowserPicActivity;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.activity.SearchResultActivity;
import com.welnetro.wiki.bean.Entry;
import com.welnetro.wiki.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to the looper of the thread that builds the fragment. It only schedules
     * timeoutRunnable and the deferred dialog, and onDestroy removes any pending timeout.
     */
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Set in initView; each instance's listeners read its own view.
     */
    public AutoCompleteTextView searchInput;
    private ImageView clearButton;
    private WebView webView;
    private ProgressBar progressBar;
    private ConfirmDialog loadingDialog;
    /**
     * Set when the timeout fires while the fragment is hidden. onHiddenChanged reads it and clears
     * it the next time the fragment becomes visible.
     */
    private boolean showDialogWhenVisible;
    /**
     * Keeps all navigation inside the app and drives the load timeout and failure dialog from the
     * page lifecycle callbacks.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.logInfo(pageName, "url:" + url);
            // The title is everything after "/cwiki/". For example, a URL ending in
            // "/cwiki/Foo%20Bar&from=inapp" gives "Foo%20Bar&from=inapp", then "Foo%20Bar" once
            // the suffix is removed, and "Foo Bar" after decoding.
            int index = url.indexOf("/cwiki/");
            if (index > 0) {
                String title = TextUtils.substring(url, index + "/cwiki/".length(), url.length());
                if (TextUtils.indexOf(title, "&from=inapp") > 0) {
                    title = title.replace("&from=inapp", "");
                }
                Logger.logInfo(pageName, "TITLE :" + title);
                try {
                    // If decoding fails, the still-encoded title is passed on unchanged.
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
                intent.putExtra("entry", title);
                getActivity().startActivity(intent);
            } else if (TextUtils.indexOf(url, "pictures.wiki.example") > 0 || TextUtils.indexOf(url, "pictures.encyclopedia.example") > 0) {
                try {
                    // The URL is split on '/', '_' and '.', and a picture address is rebuilt as
                    // piece0 + "//" + piece5 + the attachment host + "/" + piece6 + "/" + piece7 +
                    // "/" + piece8 + "." + piece9. Piece 0 is the scheme with its colon. A URL
                    // with fewer than ten pieces throws ArrayIndexOutOfBoundsException, which the
                    // catch below turns into a toast.
                    String[] arrays = url.split("(/|_|\\.)");
                    url = arrays[0] + "//" + arrays[5] + ".att.wiki.example/"
                            + arrays[6] + "/" + arrays[7] + "/" + arrays[8] + "." + arrays[9];
                    Intent intent = new Intent(getActivity(), BrowserPicActivity.class);
                    intent.putExtra("url", url);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                    ToastUtils.showToast("\u67e5\u770b\u5927\u56fe\u51fa\u9519");
                }
            }
            // Returning true for every URL means the WebView never navigates by itself. Links that
            // match neither pattern are simply ignored.
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            progressBar.setVisibility(View.VISIBLE);
            // Arms the failure check 10 seconds after each page start. onPageFinished or an error
            // callback removes it.
            handler.postDelayed(timeoutRunnable, 10 * 1000);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            handler.removeCallbacks(timeoutRunnable);
            progressBar.setVisibility(View.GONE);
            // Also hides a retry dialog left open from an earlier failure once a page finishes.
            loadingDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // Failures of images, scripts and other sub-resources are ignored. Only a failed main
            // document counts as a failed load.
            if (!webResourceRequest.isForMainFrame()) {
                return;
            }
            // Removing the pending timeout before posting it leaves a single queued run, which
            // fires on the next loop pass instead of after 10 seconds.
            handler.removeCallbacks(timeoutRunnable);
            // 加载失败的时候直接显示传统dialog
            handler.post(timeoutRunnable);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            if (!webResourceRequest.isForMainFrame()) {
                return;
            }
            handler.removeCallbacks(timeoutRunnable);
            handler.post(timeoutRunnable);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Runs the default SSL handling first, then goes down the same failure path as the
            // other errors.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            handler.removeCallbacks(timeoutRunnable);
            handler.post(timeoutRunnable);
        }
    };
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress of 90 or more counts as loaded, so a slow tail does not raise the retry
            // dialog.
            if (webView.getProgress() < 90) {
                if (isVisible()) {
                    loadingDialog.show();
                } else {
                    showDialogWhenVisible = true;
                }
            }
        }
    };
    /**
     * Shows the clear button only while the search box holds text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The adapter is the SearchSuggestAdapter set in initView. A null entry at the tapped
            // position does nothing.
            SearchSuggestAdapter adapter = (SearchSuggestAdapter) searchInput.getAdapter();
            Entry result = adapter.getEntry(position);
            if (result != null) {
                Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
                intent.putExtra("entry", result.doc);
                intent.putExtra("flag", 0);
                getActivity().startActivity(intent);
                searchInput.setText("");
            }
        }
    };
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the keyboard's search action is handled. An empty query shows a toast and still
            // consumes the action; other actions return false for default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String entry = searchInput.getText().toString();
                if (TextUtils.isEmpty(entry)) {
                    ToastUtils.showToast("\u8bf7\u8f93\u5165\u8bcd\u6761\u540d\u79f0");
                    return true;
                }
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("entry", entry);
                getActivity().startActivity(intent);
                searchInput.setText("");
                return true;
            }
            return false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Retry dialog that cannot be dismissed by back or outside taps. OK reloads the home page,
        // and Cancel only hides the progress bar.
        loadingDialog = new ConfirmDialog(getActivity(), "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff1f", "\u786e\u5b9a", "\u53d6\u6d88");
        loadingDialog.setCancelable(false);
        loadingDialog.setOkListener(new ConfirmDialog.OkListener() {
            @Override
            public void onOkClick() {
            webView.loadUrl("http://www.wiki.example/wapCalendarAction.wiki?prd=app_wiki&inapp=1");
            }
        });
        loadingDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancelClick() {
                progressBar.setVisibility(View.GONE);
            }
        });
        searchInput = (AutoCompleteTextView) findView(R.id.et_search_input);
        SearchSuggestAdapter adapter = new SearchSuggestAdapter(getActivity());
        searchInput.setOnItemClickListener(itemClickListener);
        searchInput.setAdapter(adapter);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        clearButton = (ImageView) findView(R.id.iv_clear_input);
        clearButton.setOnClickListener(this);

        webView = (WebView) findView(R.id.main_webview);
        progressBar = (ProgressBar) findView(R.id.pb_load);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Online, pages load normally. Offline, cached copies are used even when stale, and the
        // network is tried only when nothing is cached.
        if (CommonUtils.isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setDomStorageEnabled(true);
        // The database and app cache both go under "webcache" in the app's private files
        // directory.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/webcache";
        Log.i("getFilesDir", getActivity().getFilesDir().getAbsolutePath());
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        // Offline at start, nothing is loaded, and the retry dialog appears straight away so the
        // user can try again later.
        if (CommonUtils.isNetworkAvailable()) {
            webView.loadUrl("http://www.wiki.example/wapCalendarAction.wiki?prd=app_wiki&inapp=1");
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shows the deferred dialog only if the page is still under 90 percent loaded. It is
        // posted so that it runs after the visibility change completes.
        if (!hidden && showDialogWhenVisible && webView.getProgress() < 90) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            });
        }
        // The flag is cleared each time the fragment is shown, so a deferred dialog is offered at
        // most once.
        if (!hidden && showDialogWhenVisible) {
            showDialogWhenVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending timeout from touching the WebView and dialog after the fragment is
        // destroyed.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_clear_input) {
            searchInput.setText("");
        }
    }
}
