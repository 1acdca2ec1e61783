// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): plain, an in-process chat service with no server behind it.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login state and message listeners. There is no IM server: login accepts any identifier once the
 * SDK is initialised, joined groups are kept in memory, sends succeed without reaching other users,
 * and no message ever arrives for the listeners. Callbacks run on the main thread.
 */
public class TIMManager {

    static final int ERR_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMSdkConfig config;
    private volatile String loginUser = "";
    private TIMUserConfig userConfig;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        if (context == null || config == null) {
            return false;
        }
        this.config = config;
        return true;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** The logged-in identifier, or "" when logged out. */
    public String getLoginUser() {
        return loginUser;
    }

    boolean isLoggedIn() {
        return !loginUser.isEmpty();
    }

    public void login(final String identifier, String userSig, TIMUserConfig userConfig, final TIMCallBack callback) {
        this.userConfig = userConfig;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    callback.onError(ERR_NOT_INITIALIZED, "sdk not initialized");
                } else if (identifier == null || identifier.isEmpty()) {
                    callback.onError(ERR_NOT_LOGGED_IN, "empty identifier");
                } else {
                    loginUser = identifier;
                    callback.onSuccess();
                }
            }
        });
    }

    /** Logs out and leaves every joined group. */
    public void logout(final TIMCallBack callback) {
        loginUser = "";
        TIMGroupManager.getInstance().leaveAll();
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
