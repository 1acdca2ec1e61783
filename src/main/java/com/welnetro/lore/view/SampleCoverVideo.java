/*
 * Video player view that shows a cover image. loadCover stores the URL and position and loads the
 * picture with Glide into the thumbImage view. When the player goes fullscreen, the new player is
 * given the same cover through loadCover. The same cover layout is used inline and in fullscreen.
 */
package com.welnetro.lore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnetro.lore.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class SampleCoverVideo extends StandardGSYVideoPlayer {

    ImageView coverImage ;
    String coverUrl ;
    int coverPosition;

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        coverImage = (ImageView) findViewById(R.id.thumbImage);
        // The thumbnail layout is made visible while the state is -1, normal or error, so the
        // cover shows before playback and after a failure.
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    /**
     * 加载封面
     */
    public void loadCover(String url, int position) {
        this.coverUrl= url ;
        this.coverPosition = position ;
        // Loading through the application context ties the Glide request to the app's lifetime
        // rather than to this view's activity.
        Glide.with(this.getContext().getApplicationContext()).load(url).into(coverImage);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The cast requires the fullscreen player to be a SampleCoverVideo. The stored URL and
        // position are passed on so that the fullscreen view shows the same cover.
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        sampleCoverVideo.loadCover(coverUrl, coverPosition);
        return sampleCoverVideo;
    }

}
