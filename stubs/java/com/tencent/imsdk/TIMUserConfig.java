// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): per-login settings.
package com.tencent.imsdk;

public class TIMUserConfig {
    private TIMUserStatusListener userStatusListener;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        this.userStatusListener = listener;
        return this;
    }

    public TIMUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }
}
