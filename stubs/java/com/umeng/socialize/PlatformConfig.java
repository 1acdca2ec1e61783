// Stand-in for Umeng share 6.9 (com.umeng.socialize, Umeng repository only; not on Maven Central): the platform app keys.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/** The app id and secret the app registered for each platform. */
public class PlatformConfig {

    private static final Map<SHARE_MEDIA, Platform> CONFIGS = new EnumMap<>(SHARE_MEDIA.class);

    /** One platform's registration. */
    public static class Platform {
        public final String appId;
        public final String appkey;

        Platform(String appId, String appkey) {
            this.appId = appId;
            this.appkey = appkey;
        }
    }

    public static void setWeixin(String appId, String appSecret) {
        CONFIGS.put(SHARE_MEDIA.WEIXIN, new Platform(appId, appSecret));
        CONFIGS.put(SHARE_MEDIA.WEIXIN_CIRCLE, new Platform(appId, appSecret));
    }

    public static void setQQZone(String appId, String appKey) {
        CONFIGS.put(SHARE_MEDIA.QQ, new Platform(appId, appKey));
        CONFIGS.put(SHARE_MEDIA.QZONE, new Platform(appId, appKey));
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        CONFIGS.put(SHARE_MEDIA.SINA, new Platform(appKey, appSecret));
    }

    /** The registration set for the platform, or null. */
    public static Platform getPlatform(SHARE_MEDIA platform) {
        return CONFIGS.get(platform);
    }
}
