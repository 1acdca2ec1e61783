// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): SDK settings.
package com.tencent.imsdk;

public class TIMSdkConfig {
    private final int sdkAppId;
    private boolean serviceEnabled = true;
    private int accountType;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public TIMSdkConfig setServiceEnabled(boolean enabled) {
        this.serviceEnabled = enabled;
        return this;
    }

    public TIMSdkConfig setAccoutType(int accountType) {
        this.accountType = accountType;
        return this;
    }
}
