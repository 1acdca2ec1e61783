/*
 * Scales a bitmap so its width matches the requested output width, keeping the aspect ratio. Glide
 * calls transform, which hands the source to resizeBitmap; the requested height plays no part, and
 * the result's height comes from the same scale as the width.
 */
package com.welnetro.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * 按目标宽度等比缩放图片
 */
public class MatchWidth extends BitmapTransformation {


    public MatchWidth(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A null target makes resizeBitmap allocate a new bitmap sized from the source.
        return resizeBitmap(null, toTransform, outWidth);
    }

    private static Bitmap resizeBitmap(Bitmap inBitmap, Bitmap srcBmp, int newWidth) {

        if (null == srcBmp) {
            return null;
        }
        // A source that already has the target width is returned as the same object, not a copy.
        if (srcBmp.getWidth() == newWidth) {
            return srcBmp;
        }

        Matrix matrix = new Matrix();
        // Example: a 400x301 source with newWidth 200 gives scale 0.5 and a 200x150 result,
        // because the int cast drops the .5.
        float scale = (float) newWidth / srcBmp.getWidth();
        matrix.setScale(scale, scale);

        Bitmap result;
        if(null != inBitmap){
            result = inBitmap;
        }else{
            result = Bitmap.createBitmap(newWidth,(int) (srcBmp.getHeight() * scale), getConfigOrDefault(srcBmp));
        }
        // Carries the source's alpha flag over to the result, so transparent images stay
        // transparent after scaling.
        TransformationUtils.setAlpha(srcBmp, result);
        Canvas canvas = new Canvas(result);
        // The filter flag smooths the scaled pixels, and the dither flag eases banding when the
        // config has fewer colour bits.
        canvas.drawBitmap(srcBmp, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }

    /**
     * 原图的 bitmap config，为空时使用 ARGB_8888
     */
    private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        if (bitmap.getConfig() != null) {
            return bitmap.getConfig();
        } else {
            return Bitmap.Config.ARGB_8888;
        }
    }

    @Override
    public String getId() {
        // Glide uses this id to key cached transformed results, so every instance shares one cache
        // entry per image.
        return "com.welnetro.base.util.MatchWidth";
    }
}
