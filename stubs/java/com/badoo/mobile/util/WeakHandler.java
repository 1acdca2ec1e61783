// Stand-in for badoo android-weak-handler 1.1 (com.badoo.mobile, JCenter only; not on Maven Central): a Handler holding its runnables weakly.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts runnables to a Looper without the queue keeping them (and the activity they capture)
 * alive: the queue holds a weak wrapper and this object holds the runnable strongly, so posted work
 * is dropped once the WeakHandler itself is garbage-collected.
 */
public class WeakHandler {

    private final Handler mExec;
    /** Strong references to the posted runnables until they run, for as long as this handler lives. */
    private final Map<Runnable, List<WeakRunnable>> mRunnables = new IdentityHashMap<>();

    public WeakHandler() {
        mExec = new ExecHandler();
    }

    public WeakHandler(Looper looper) {
        mExec = new ExecHandler(looper);
    }

    public final boolean post(Runnable r) {
        return mExec.post(wrap(r));
    }

    private WeakRunnable wrap(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        WeakRunnable weak = new WeakRunnable(r, this);
        synchronized (mRunnables) {
            List<WeakRunnable> posted = mRunnables.get(r);
            if (posted == null) {
                posted = new ArrayList<>();
                mRunnables.put(r, posted);
            }
            posted.add(weak);
        }
        return weak;
    }

    /** Drops the strong reference kept for one post of r once it has run. */
    private void forget(Runnable r, WeakRunnable weak) {
        synchronized (mRunnables) {
            List<WeakRunnable> posted = mRunnables.get(r);
            if (posted != null) {
                posted.remove(weak);
                if (posted.isEmpty()) {
                    mRunnables.remove(r);
                }
            }
        }
    }

    private static class ExecHandler extends Handler {
        ExecHandler() {
            super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }

        ExecHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mDelegate;
        private final WeakReference<WeakHandler> mOwner;

        WeakRunnable(Runnable delegate, WeakHandler owner) {
            mDelegate = new WeakReference<>(delegate);
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            Runnable delegate = mDelegate.get();
            WeakHandler owner = mOwner.get();
            if (owner != null && delegate != null) {
                owner.forget(delegate, this);
            }
            if (delegate != null) {
                delegate.run();
            }
        }
    }
}
