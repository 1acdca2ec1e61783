/*
 * Image loader for the lzy image picker, backed by Glide. Both display calls load the path with
 * the same placeholder and error drawable, no animation, and no memory or disk caching, so every
 * display fetches the image again from its source.
 */
package com.welnetro.base.util

import android.app.Activity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.welnetro.base.R
import com.lzy.imagepicker.loader.ImageLoader

class GlideImageLoader : ImageLoader {

    override fun displayImage(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
        Glide.with(activity)
                .load(path)
                .placeholder(R.drawable.default_news_cat_pic)
                .error(R.drawable.default_news_cat_pic)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
    }

    override fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
        Glide.with(activity)
                .load(path)
                .placeholder(R.drawable.default_news_cat_pic)
                .error(R.drawable.default_news_cat_pic)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
    }

    /**
     * There is nothing to clear, since every load here skips Glide's memory cache.
     */
    override fun clearMemoryCache() {

    }
}
