package com.google.zxing.camera;

import android.content.Context;

/**
 * The scanner's camera manager: one instance for the whole app, made by {@link #init(Context)} and
 * handed out by {@link #get()}.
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
}
