// Stand-in for Tencent LiteAVSDK_Player 5.x (com.tencent.liteav, vendor SDK; not on Maven Central): the SDK's log.
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
