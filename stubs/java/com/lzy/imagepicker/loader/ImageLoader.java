// Stand-in for lzy ImagePicker 0.6.x (com.lzy.widget:imagepicker, JCenter only; not on Maven Central): how the picker loads images.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/** Supplied by the app (ImagePicker.setImageLoader) to draw the grid thumbnails and previews. */
public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** A large preview; loaders written for the older interface get displayImage. */
    default void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        displayImage(activity, path, imageView, width, height);
    }

    void clearMemoryCache();
}
