/*
 * Shows a WebView whose page-load progress appears in a thin horizontal bar that stays at the top
 * of the visible area. The two-argument constructor adds the bar as a child and installs
 * ProgressChromeClient, which shows, updates and hides the bar. onScrollChanged moves the bar by
 * the scroll offset and passes the vertical offset to an optional ScrollListener.
 */
package com.welnetro.wiki.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 包含进度条的WebView
 */
public class ProgressWebView extends WebView {

    /**
     * Created only by the two-argument constructor. With the one-argument constructor it stays
     * null and no chrome client is set, so the null check in onScrollChanged matters.
     */
    private ProgressBar progressBar;

    private ScrollListener listener;

    public ProgressWebView(Context context) {
        super(context);
    }

    public ProgressWebView(Context context, AttributeSet attr) {
        super(context, attr);
        progressBar =
            new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar spans the full width and is 20 pixels high.
        addView(progressBar, LayoutParams.MATCH_PARENT, 20);
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (progressBar != null) {
            // WebView lays out its children as an AbsoluteLayout. Setting x and y to the scroll
            // offsets keeps the bar pinned to the top left of what is on screen.
            AbsoluteLayout.LayoutParams lp =
                (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressBar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrolled(t);
        }

    }

    public interface ScrollListener {
        void onScrolled(int dy);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is removed from layout. Any lower value makes it visible again, so
            // the next load shows it anew.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
