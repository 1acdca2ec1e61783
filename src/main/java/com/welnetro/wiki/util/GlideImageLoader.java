/*
 * Loads image paths into views with Glide for the image picker, showing a default picture while
 * loading and on failure. Only displayImage does any work; the preview and cache-clearing methods
 * are empty.
 */
package com.welnetro.wiki.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnetro.lore.R;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * 使用 Glide 的图片加载器.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Both the memory cache and the disk cache are bypassed, so every call fetches and decodes
        // the image again. The width and height arguments are not passed to Glide; centerCrop fits
        // the image to the view instead.
        Glide.with(activity)
                .load(path)
                .placeholder(R.drawable.default_news_cat_pic)
                .error(R.drawable.default_news_cat_pic)
                .crossFade()
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
    }

    @Override
    public void clearMemoryCache() {

    }
}
