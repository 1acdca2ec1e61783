// Stand-in for Tencent LiteAVSDK_Player 5.x (com.tencent.liteav, vendor SDK; not on Maven Central): the live player; plain, decodes nothing.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.nio.ByteBuffer;

/**
 * Plays a live stream into a TXCloudVideoView. This stand-in opens no connection and decodes
 * nothing (the view stays black). startPlay reports PLAY_EVT_PLAY_LOADING and PLAY_EVT_PLAY_BEGIN;
 * then, with messages enabled in the config, once a second a PLAY_EVT_GET_MESSAGE carrying the
 * stream timestamp (8 bytes, big-endian milliseconds), taken from this device's clock as a live
 * encoder stamps its stream with the wall clock.
 */
public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    static final int PLAY_EVT_PLAY_BEGIN = 2004;
    static final int PLAY_EVT_PLAY_LOADING = 2007;
    static final int PLAY_EVT_GET_MESSAGE = 2012;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private ITXLivePlayListener listener;
    private boolean playing;

    private final Runnable messageTick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (config.enableMessage) {
                Bundle param = new Bundle();
                param.putString("EVT_MSG", "stream message");
                param.putByteArray("EVT_GET_MSG", ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array());
                notifyEvent(PLAY_EVT_GET_MESSAGE, param);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable begin = new Runnable() {
        @Override
        public void run() {
            notifyEvent(PLAY_EVT_PLAY_LOADING, message("loading"));
            notifyEvent(PLAY_EVT_PLAY_BEGIN, message("play begin"));
            handler.postDelayed(messageTick, 1000);
        }
    };

    public TXLivePlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public boolean enableHardwareDecode(boolean enable) {
        return true;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** 0 when started, -1 for an empty url. */
    public int startPlay(String playUrl, int playType) {
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        stopPlay(false);
        playing = true;
        handler.post(begin);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        handler.removeCallbacks(begin);
        handler.removeCallbacks(messageTick);
        return 0;
    }

    public int stopRecord() {
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    private static Bundle message(String text) {
        Bundle param = new Bundle();
        param.putString("EVT_MSG", text);
        return param;
    }

    private void notifyEvent(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(event, param);
        }
    }
}
