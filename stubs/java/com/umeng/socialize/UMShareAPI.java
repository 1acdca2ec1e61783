// Stand-in for Umeng share 6.9 (com.umeng.socialize, Umeng repository only; not on Maven Central): the share session of a context.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Relays platform activity results; none arrive here, as no platform app is reached. */
public class UMShareAPI {

    private static UMShareAPI singleton;

    private Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (singleton == null) {
            singleton = new UMShareAPI(context.getApplicationContext());
        }
        return singleton;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
