// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java, JCenter/JitPack only; not on Maven Central): the one current player.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Tracks the player that started last, with the play tag and list position it was given, so a
 * list can release it when its row scrolls away.
 */
public class GSYVideoManager {

    private static GSYVideoManager videoManager;

    private GSYBaseVideoPlayer listener;
    private String playTag = "";
    private int playPosition = -22;
    private boolean needMute = false;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Makes the player current; the previous current player goes back to idle. */
    public void prepare(GSYBaseVideoPlayer player, String tag, int position) {
        if (listener != null && listener != player) {
            listener.onCompletion();
        }
        listener = player;
        playTag = tag;
        playPosition = position;
    }

    public boolean isCurrent(GSYBaseVideoPlayer player) {
        return listener == player;
    }

    public String getPlayTag() {
        return playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    /** Stops the current player and forgets its tag and position. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        if (manager.listener != null) {
            GSYBaseVideoPlayer player = manager.listener;
            manager.listener = null;
            player.onCompletion();
        }
        manager.playTag = "";
        manager.playPosition = -22;
    }

    public static void onPause() {
        if (instance().listener != null) {
            instance().listener.onVideoPause();
        }
    }

    public static void onResume() {
        if (instance().listener != null) {
            instance().listener.onVideoResume(true);
        }
    }

    /** Leaves fullscreen if a fullscreen player is shown; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        return GSYBaseVideoPlayer.backFromWindowFull(context);
    }

    /** Back key handling: true when it closed a fullscreen player. */
    public static boolean onBackPressed(Context context) {
        return backFromWindowFull(context);
    }
}
