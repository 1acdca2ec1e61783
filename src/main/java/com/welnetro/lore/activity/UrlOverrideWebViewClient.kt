/*
 * Loads every navigated URL in the same WebView and reports it handled.
 */
package com.welnetro.lore.activity

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlOverrideWebViewClient internal constructor() : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
