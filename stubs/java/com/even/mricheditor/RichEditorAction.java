// Stand-in for MRichEditor (github even201314/MRichEditor, a modified fork; not on Maven Central): the app-to-page commands.
package com.even.mricheditor;

import android.webkit.WebView;

/**
 * Runs the editor page's functions (assets/richEditor.html) in the WebView. Text arguments go into
 * single-quoted JavaScript strings: callers escape single quotes, line breaks are escaped here.
 */
public class RichEditorAction {

    private final WebView mWebView;

    public RichEditorAction(WebView webView) {
        this.mWebView = webView;
    }

    /** Toggles bold on the selection. */
    public void bold() {
        load("javascript:bold()");
    }

    /** Toggles a bulleted list on the current paragraph. */
    public void insertUnorderedList() {
        load("javascript:insertUnorderedList()");
    }

    /** Inserts HTML at the caret (fills the editor when it is empty). */
    public void insertHtml(String html) {
        load("javascript:insertHtml('" + lines(html) + "')");
    }

    /**
     * Inserts an image from base64 data, tagged with imgId and the local file it came from; the
     * page then returns its content through returnHtml.
     */
    public void insertImageData(String fileName, String base64Str, String imgId, String localUrl) {
        load("javascript:insertImageData('" + lines(fileName) + "','" + base64Str + "','" + lines(imgId) + "','"
                + lines(localUrl) + "')");
    }

    /** Asks the page for its local images; it answers through the bridge's imgSrc with a JSON list of {imgId, localUrl}. */
    public void getImgSrc() {
        load("javascript:getImgSrc()");
    }

    /** Asks the page for its content; it answers through RichEditorCallback.returnHtml. */
    public void refreshHtml(RichEditorCallback callback) {
        load("javascript:refreshHTML()");
    }

    private static String lines(String text) {
        return text == null ? "" : text.replace("\r", "\\r").replace("\n", "\\n");
    }

    private void load(final String trigger) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(trigger);
            }
        });
    }
}
