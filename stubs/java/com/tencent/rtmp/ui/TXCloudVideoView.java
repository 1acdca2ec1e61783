// Stand-in for Tencent LiteAVSDK_Player 5.x (com.tencent.liteav, vendor SDK; not on Maven Central): the surface the player draws on.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A black area; this stand-in decodes no video into it. */
public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Frees the view's rendering resources. */
    public void onDestroy() {
        removeAllViews();
    }
}
