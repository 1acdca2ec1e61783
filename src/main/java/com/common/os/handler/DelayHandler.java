package com.common.os.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main thread: post, postDelayed and removeCallbacks run the Runnables on the UI
 * thread, whatever thread creates the handler.
 */
public class DelayHandler extends Handler {

    public DelayHandler() {
        super(Looper.getMainLooper());
    }
}
