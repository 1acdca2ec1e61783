// Stand-in for google/cameraview (never published; a modified fork; not on Maven Central): plain; the only camera device is a picture a test hands it.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview area. This stand-in reaches no camera device: unless a test has handed it the
 * picture its camera sees ({@link #setDevicePicture}), start() cannot open one, so the camera stays
 * closed, no Callback fires, and takePicture() takes nothing. With that picture start() opens the
 * camera and takePicture() hands the picture to onPictureTaken. Settings (facing, flash, auto focus,
 * zoom) are kept so they read back as set.
 */
public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private static final String TAG = "CameraView";

    /** What the camera device sees (JPEG or PNG bytes); null: there is no camera device. */
    private static byte[] devicePicture;

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean opened;
    private int facing = FACING_BACK;
    private int flash = 0;
    private boolean autoFocus = true;
    private int zoom = 0;
    private boolean computeImageAngle = false;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** A test's camera device: the picture it sees; null removes the device. */
    public static void setDevicePicture(byte[] picture) {
        devicePicture = picture;
    }

    /** Opens the camera; with no device it stays closed. */
    public void start() {
        if (devicePicture == null) {
            Log.w(TAG, "no camera device in this build; the camera stays closed");
            return;
        }
        if (opened) {
            return;
        }
        opened = true;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /** Takes a picture when the camera is open, delivered on the main thread; a closed camera takes none. */
    public void takePicture() {
        if (!isCameraOpened()) {
            Log.w(TAG, "takePicture: camera is not open");
            return;
        }
        final byte[] picture = devicePicture.clone();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, picture, 0);
                }
            }
        });
    }

    public int getFacing() {
        return facing;
    }

    /** FACING_BACK or FACING_FRONT. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFlash() {
        return flash;
    }

    /** 0 off, 1 on, 2 torch, 3 auto. */
    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /** The largest zoom step; 0 without an open camera. */
    public float getMaxZoom() {
        return 0f;
    }

    public void setZoom(int zoom) {
        this.zoom = Math.max(0, Math.min(zoom, (int) getMaxZoom()));
    }

    /** Whether onPictureTaken gets the angle to turn the picture upright. */
    public void setComputeImageAngle(boolean computeImageAngle) {
        this.computeImageAngle = computeImageAngle;
    }

    /** Camera events; override the ones needed. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        /** With the angle (degrees) that turns the picture upright; by default the same as the two-argument form. */
        public void onPictureTaken(CameraView cameraView, byte[] data, int angle) {
            onPictureTaken(cameraView, data);
        }
    }
}
