/*
 * Video player view that inflates a landscape layout when it is the fullscreen instance and the
 * normal layout otherwise. In fullscreen it sets the start-button icon itself, showing the pause
 * selector while playing and the play selector in every other state. Outside fullscreen the
 * player's own icon handling is used.
 */
package com.welnetro.lore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnetro.lore.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 继承GSY的视频，全屏时使用横屏布局
 */

public class LandLayoutVideo extends StandardGSYVideoPlayer {

    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LandLayoutVideo(Context context) {
        super(context);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public int getLayoutId() {
        // The layout depends on mIfCurrentIsFullscreen at the moment the layout id is requested.
        if (mIfCurrentIsFullscreen) {
            return R.layout.sample_video_land;
        } else {
            return R.layout.sample_video_normal;
        }
    }


    /**
     * 全屏时根据播放状态更新播放按钮图标
     */
    @Override
    protected void updateStartImage() {
        if (mIfCurrentIsFullscreen) {
            // The icon is set only when the start button is an ImageView; otherwise the fullscreen
            // button is left unchanged.
            if (mStartButton instanceof ImageView) {
                ImageView imageView = (ImageView) mStartButton;
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                }
            }
        } else {
            super.updateStartImage();
        }
    }
}
