// Stand-in for Umeng share 6.9 (com.umeng.socialize, Umeng repository only; not on Maven Central): the Weibo share callback screen.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/** Weibo returns here after a share; no Weibo share is ever started from this stand-in, so it just closes. */
public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
