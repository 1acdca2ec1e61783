// Stand-in for MRichEditor (github even201314/MRichEditor, a modified fork; not on Maven Central): the page-to-app bridge.
package com.even.mricheditor;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Added to the editor WebView with addJavascriptInterface(callback, "MRichEditor"). The editor
 * page (assets/richEditor.html) calls returnHtml with its content when asked (refreshHtml) and
 * updateCurrentStyle with the styles at the caret, e.g. {"bold":true,"unordered":false}, which
 * become notifyFontStyleChange calls. Both run on the WebView's bridge thread.
 */
public abstract class RichEditorCallback {

    /** The page's content; subclasses act on it. */
    @JavascriptInterface
    public void returnHtml(String html) {
    }

    @JavascriptInterface
    public void updateCurrentStyle(String currentStyle) {
        try {
            JSONObject styles = new JSONObject(currentStyle);
            if (styles.has("bold")) {
                notifyFontStyleChange(ActionType.BOLD, String.valueOf(styles.optBoolean("bold")));
            }
            if (styles.has("unordered")) {
                notifyFontStyleChange(ActionType.UNORDERED, String.valueOf(styles.optBoolean("unordered")));
            }
        } catch (JSONException ignored) {
            // Not a style report.
        }
    }

    /** A style at the caret changed; value is "true" or "false". */
    public abstract void notifyFontStyleChange(ActionType type, String value);
}
