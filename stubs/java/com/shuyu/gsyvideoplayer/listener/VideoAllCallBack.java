// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java, JCenter/JitPack only; not on Maven Central): player events.
package com.shuyu.gsyvideoplayer.listener;

/** Player events; objects are the title, then the player. */
public interface VideoAllCallBack {
    /** The start icon was pressed on an idle player. */
    void onClickStartIcon(String url, Object... objects);

    /** Preparing the source has begun. */
    void onStartPrepared(String url, Object... objects);

    /** The source is ready to play. */
    void onPrepared(String url, Object... objects);

    /** The source could not be played. */
    void onPlayError(String url, Object... objects);

    /** objects[2] is the fullscreen player. */
    void onEnterFullscreen(String url, Object... objects);

    /** objects[2] is the player that left fullscreen. */
    void onQuitFullscreen(String url, Object... objects);
}
