package com.welnetro.wiki.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnetro.baike3g.R;

public class ImageLoader2 {

    public static void loadImage(Context context, String url, ImageView imageView) {


        Glide.b(context).a(url).d().b(com.welnetro.rank.R.drawable.default_entry_pic)
                .c(R.drawable.welcome)
                .c()
                .a()
                .a(imageView);



    }
}
