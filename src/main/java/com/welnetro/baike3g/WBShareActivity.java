/*
 * Activity that handles the return from a Weibo share by reusing the share library's callback
 * activity.
 */
package com.welnetro.baike3g;

import android.os.Bundle;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
