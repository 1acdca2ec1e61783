// Stand-in for Umeng share 6.9 (com.umeng.socialize, Umeng repository only; not on Maven Central): an animated sticker to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji extends BaseMediaObject {
    private final Context context;

    public UMEmoji(Context context, String imageUrl) {
        super(imageUrl);
        this.context = context;
    }
}
