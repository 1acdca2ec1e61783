// Stand-in for Tencent LiteAVSDK_Player 5.x (com.tencent.liteav, vendor SDK; not on Maven Central): player settings.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    boolean enableMessage = false;
    boolean autoAdjustCacheTime = true;
    float cacheTime = 5f;
    float maxAutoAdjustCacheTime = 5f;
    float minAutoAdjustCacheTime = 1f;

    /** Whether messages carried in the stream are reported as PLAY_EVT_GET_MESSAGE events. */
    public void setEnableMessage(boolean enable) {
        enableMessage = enable;
    }

    public void setAutoAdjustCacheTime(boolean autoAdjustCacheTime) {
        this.autoAdjustCacheTime = autoAdjustCacheTime;
    }

    public void setCacheTime(float cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setMaxAutoAdjustCacheTime(float maxAutoAdjustCacheTime) {
        this.maxAutoAdjustCacheTime = maxAutoAdjustCacheTime;
    }

    public void setMinAutoAdjustCacheTime(float minAutoAdjustCacheTime) {
        this.minAutoAdjustCacheTime = minAutoAdjustCacheTime;
    }
}
