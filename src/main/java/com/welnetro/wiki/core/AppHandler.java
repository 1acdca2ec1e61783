/*
 * Logs any uncaught exception together with the package name and the thread name, then passes it
 * on to the handler that was installed before. getInstance returns the single lazily created
 * instance. init must run before a crash, so that packageName is set and the handler is installed.
 */
package com.welnetro.wiki.core;

import android.app.Application;
import android.util.Log;

/**
 * 全局未捕获异常处理：把崩溃记入日志（带应用包名与线程名），再交给原有的处理器。
 */
public class AppHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppHandler";

    private static AppHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private String packageName;

    private AppHandler() {
    }

    public static synchronized AppHandler getInstance() {
        if (instance == null) {
            instance = new AppHandler();
        }
        return instance;
    }

    /**
     * Installs this handler for every thread of the process, keeping the one it replaces.
     */
    public void init(Application application) {
        packageName = application.getPackageName();
        // The check stops a second init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, packageName + " crashed in thread " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
