// Stand-in for Umeng share 6.9 (com.umeng.socialize, Umeng repository only; not on Maven Central): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

/** An image given as bytes, a URL or a drawable resource. */
public class UMImage extends BaseMediaObject {
    private final Context context;
    private byte[] bytes;
    private int resId;

    public UMImage(Context context, byte[] bytes) {
        this.context = context;
        this.bytes = bytes;
    }

    public UMImage(Context context, String imageUrl) {
        super(imageUrl);
        this.context = context;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getResId() {
        return resId;
    }
}
