package com.welnetro.wiki.bean;

/**
 * Splash screen settings: isShow, isAd and isJump are 1 for yes, showTime is in seconds.
 */
public class SplashScreen {
    private int isShow;
    private String picUrl;
    private int isAd;
    private int isJump;
    private int showTime;
    private String jumpUrl;

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getIsAd() {
        return isAd;
    }

    public int getIsJump() {
        return isJump;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
