package com.welnetro.base.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnetro.base.R;

/**
 * Glide loads of a URL into an ImageView, with a picture shown while loading and on failure.
 */
public class ImageLoader2 {

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView) {
        loadImageWithPlaceholder(context, url, imageView, R.drawable.default_entry_pic);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
