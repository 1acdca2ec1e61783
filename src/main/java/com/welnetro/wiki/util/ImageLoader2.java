/*
 * Loads an image URL into an ImageView through Glide, center-cropped, with a placeholder drawable
 * while loading and a different drawable when loading fails.
 */
package com.welnetro.wiki.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnetro.baike3g.R;

public class ImageLoader2 {

    public static void loadImage(Context context, String url, ImageView imageView) {


        Glide.with(context).load(url).dontAnimate().placeholder(com.welnetro.rank.R.drawable.default_entry_pic)
                .error(R.drawable.welcome)
                .crossFade()
                .centerCrop()
                .into(imageView);



    }
}
