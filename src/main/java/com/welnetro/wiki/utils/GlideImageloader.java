/*
 * Image loader for the image picker library, backed by Glide.
 */
package com.welnetro.wiki.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnetro.baike3g.R;
import com.lzy.imagepicker.loader.ImageLoader;

public class GlideImageloader implements ImageLoader {

    @Override
    public void clearMemoryCache() {
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)                             //配置上下文
                .load(path)                      //设置图片路径
                .placeholder(R.drawable.default_news_cat_pic)
                .error(R.drawable.default_news_cat_pic)
                .crossFade()
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存到磁盘
                .into(imageView);                              //显示到ImageView
    }
}
