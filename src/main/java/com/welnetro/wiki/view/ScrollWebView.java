/*
 * Reports WebView scrolling as top, bottom or middle to a ScrollChangeListener. When built with
 * the two-argument constructor, it also shows page-load progress in a horizontal bar driven by
 * ScrollChromeClient. The other constructors create neither the bar nor the chrome client.
 */
package com.welnetro.wiki.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welnetro.base.util.Logger;

public class ScrollWebView extends WebView {

	/**
	 * Public and settable directly or through setOnScrollChangeListener. While it is null, scroll
	 * changes are not reported.
	 */
	public ScrollChangeListener scrollListener;
	public ProgressBar progressBar;

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollWebView(Context context, AttributeSet attr) {
		super(context, attr);
        progressBar =
                new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, LayoutParams.MATCH_PARENT, 20);
        setWebChromeClient(new ScrollChromeClient());
	}

	public ScrollWebView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// With no listener set, the method returns before anything else runs, including the super
		// call.
		if (scrollListener == null) return;

		super.onScrollChanged(l, t, oldl, oldt);
		// Content height times scale gives the content height in screen pixels, and a gap under 1
		// px to the viewport bottom counts as the bottom. Example: 800 × 1.5 = 1200, with height
		// 400 and scrollY 800, gives a gap of 0. Bottom is tested first, so a page exactly as tall
		// as the view reports onBottom even at scrollY 0.
		if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
			scrollListener.onBottom(l,t,oldl,oldt);
		}else if (getScrollY() == 0){
			scrollListener.onTop(l,t,oldl,oldt);
		}else {
			scrollListener.onMiddle(l,t,oldl,oldt);
		}
	}

	public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
		this.scrollListener = scrollChangeListener;
	}

	public interface ScrollChangeListener {
		void onTop(int l, int t, int oldl, int oldt);
		void onBottom(int l, int t, int oldl, int oldt);
		void onMiddle(int l, int t, int oldl, int oldt);
	}

    public class ScrollChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every progress value is logged. At 100 the bar is hidden; otherwise it is shown and
            // updated.
            Logger.logInfo(getClass().getSimpleName(), "newProgress:" + newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
