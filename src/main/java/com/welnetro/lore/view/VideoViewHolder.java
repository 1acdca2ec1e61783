/*
 * Binds one feed card's video into a list row. The constructor finds the player and creates a
 * thumbnail view and an option builder, and bind configures them for the data item each time the
 * row is reused. The builder's callback sends a tracking event when the video is prepared. It also
 * switches the shared player's mute when fullscreen is left or entered. The fullscreen button
 * opens fullscreen through the holder's context.
 */
package com.welnetro.lore.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetro.base.service.EventTracker;
import com.welnetro.base.util.ImageLoader2;
import com.welnetro.lore.R;
import com.welnetro.lore.bean.FeedBean;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;

/**
 * 知识卡片视频播放holder
 */
public class VideoViewHolder extends BaseViewHolder {

    private StandardGSYVideoPlayer videoPlayer;
    private GSYVideoOptionBuilder videoBuilder;
    private ImageView thumbView;
    protected Context context;

    public VideoViewHolder(Context context, View view) {
        super(view);
        this.context = context;

        // One ImageView is kept per holder and reused as the thumbnail on every bind.
        thumbView = new ImageView(context);
        videoPlayer = (StandardGSYVideoPlayer) view.findViewById(R.id.iv_image);
        videoBuilder = new GSYVideoOptionBuilder();
    }

    public void bind(int position, FeedBean.DataBean dataBean, String type) {

        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.loadImageWithPlaceholder(context, dataBean.getVideoPic(), thumbView);

        // The thumbnail is detached from its previous parent before it is handed to the builder
        // again, since a view can have only one parent.
        if (thumbView.getParent() != null) {
            ((ViewGroup) thumbView.getParent()).removeView(thumbView);
        }

        videoBuilder
                .setIsTouchWiget(false)
                .setThumbImageView(thumbView)
                .setUrl(dataBean.getVideoUrl())
                .setSetUpLazy(true)
                .setVideoTitle(dataBean.getTitle())
                .setCacheWithPlay(true)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag("RecyclerView2List")
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // A new map is built on each prepare, so replaying the video sends another
                        // event carrying the topic name, card title and card id.
                        HashMap<String, String> eventTrackData = new HashMap<>();
                        eventTrackData.put("话题名称", dataBean.getColumnName());  // 话题名
                        eventTrackData.put("知识卡标题", dataBean.getTitle());  // 知识卡标题
                        eventTrackData.put("知识卡id", String.valueOf(dataBean.getId())); // 知识卡id
                        // type picks the event: lore and topic send different events, while ad and
                        // any other value send none. A null type throws NullPointerException in
                        // this switch.
                        switch (type) {
                            case "lore":
                                EventTracker.trackEvent("event_lore_topic_video", eventTrackData);  // 点击视频
                                break;
                            case "topic":
                                EventTracker.trackEvent("event_index_lore_video", eventTrackData);  // 点击视频
                                break;
                            case "ad":
                                break;
                        }
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Leaving fullscreen mutes the shared player again, so playback in the
                        // list stays silent.
                        GSYVideoManager.instance().setNeedMute(true);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // Entering fullscreen turns sound on.
                        GSYVideoManager.instance().setNeedMute(false);
                        // The fullscreen title is taken from the first callback argument, cast to
                        // String.
                        videoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }
                }).build(videoPlayer);
        //隐藏title
        videoPlayer.getTitleTextView().setVisibility(View.GONE);

        //隐藏返回键
        videoPlayer.getBackButton().setVisibility(View.GONE);

        //设置全屏按键功能
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is routed through startFullscreen, which opens fullscreen with the
                // holder's context and both action-bar and status-bar flags set to true.
                startFullscreen(videoPlayer);
            }
        });
    }

    private void startFullscreen(StandardGSYVideoPlayer videoPlayer) {
        videoPlayer.startWindowFullscreen(context, true, true);
    }

    @Override
    public BaseViewHolder setAdapter(BaseQuickAdapter adapter) {
        // Passes the adapter through unchanged.
        return super.setAdapter(adapter);
    }

}
