package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * The scanner's camera manager: one instance for the whole app, made by {@link #init(Context)} and
 * handed out by {@link #get()}. It reads the QR code in a picture the camera took.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Makes the single instance on the first call; later calls keep it.
     *
     * @param context the Application, so no activity is held
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    /**
     * @return the instance made by {@link #init(Context)}, or null before that
     */
    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * @param picture the picture as the camera hands it over (JPEG or PNG bytes)
     * @return the text of the QR code in it, or null when it holds none
     */
    public String decode(byte[] picture) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
