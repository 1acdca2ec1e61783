/*
 * Turns the AudioService's current audio, cover and busy flag into a notification, and posts it
 * again under one fixed id on each track, play-state, error or cover callback, so the system
 * replaces the old one instead of adding another. createNotification is public, so the service can
 * also use its result directly. On Android 8 and later it first makes the channel if none exists.
 * Each button's PendingIntent targets the service itself, with its own action and request code.
 */
package com.welnetro.fm.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.welnetro.fm.R;
import com.welnetro.fm.activity.FMPlayActivity;
import com.welnetro.fm.bean.FMBean;
import com.welnetro.fm.service.AudioService;

/**
 * Builds the foreground notification (id 3001) of the AudioService and keeps it up to date while
 * it is one of the service's playback listeners. Its buttons start the service with the actions
 * that onStartCommand handles.
 */
public class AudioNotificationManager implements AudioService.PlaybackListener {

    /**
     * One constant id makes every notify replace the previous notification.
     */
    private static final int NOTIFICATION_ID = 3001;
    private static final String CHANNEL_ID = "fm_play";

    /** The audio service that owns the player. */
    private final AudioService service;
    private final NotificationManager notificationManager;

    public AudioNotificationManager(@NonNull final AudioService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A notification showing the current audio, with last / play-pause / next / close buttons.
     */
    public Notification createNotification() {
        // Channels exist only from API 26. The channel is made once, and IMPORTANCE_LOW shows the
        // notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "FM", NotificationManager.IMPORTANCE_LOW));
        }
        FMBean.DataBean.AudioInfoBean audio = service.getCurrentAudio();
        // busy decides two things: whether the notification can be swiped away (it is ongoing
        // while busy) and whether the middle button shows pause or play.
        boolean busy = service.isBusy();
        // NEW_TASK is needed because the activity is started from a service context through the
        // PendingIntent.
        Intent playIntent = new Intent(service, FMPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_fm_notification)
                .setLargeIcon(service.getCurrentBitmap())
                .setContentTitle(audio == null ? null : audio.getAUDIO_TITLE())
                .setContentText(audio == null ? null : audio.getPROGRAM_TITLE())
                .setContentIntent(PendingIntent.getActivity(service, 0, playIntent, pendingFlags()))
                .setOngoing(busy)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.icon_fm_notification_last, "上一首", actionIntent("action_last", 1))
                .addAction(busy ? R.drawable.icon_fm_notification_pause : R.drawable.icon_fm_notification_play,
                        busy ? "暂停" : "播放", actionIntent("action_play_or_pause", 2))
                .addAction(R.drawable.icon_fm_notification_next, "下一首", actionIntent("action_next", 3))
                .addAction(R.drawable.icon_fm_notification_close, "关闭", actionIntent("action_close", 4))
                .build();
    }

    /**
     * Each button has its own request code and action. FLAG_UPDATE_CURRENT refreshes an existing
     * matching PendingIntent instead of creating another.
     */
    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(service, AudioService.class).setAction(action);
        return PendingIntent.getService(service, requestCode, intent, pendingFlags());
    }

    /**
     * FLAG_IMMUTABLE is added only from API 23, where it exists.
     */
    private static int pendingFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private void update() {
        // The whole notification is rebuilt from the service's current state on each call.
        notificationManager.notify(NOTIFICATION_ID, createNotification());
    }

    @Override
    public void onTrackChanged() {
        update();
    }

    @Override
    public void onTrackCompleted() {
        update();
    }

    @Override
    public void onPrepared2() {
        update();
    }

    @Override
    public void onError2() {
        update();
    }

    /**
     * A seek start does not change anything the notification shows.
     */
    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekComplete2() {
    }

    /**
     * Left empty so frequent position updates do not repost the notification.
     */
    @Override
    public void onProgress() {
    }

    /**
     * Nothing is reposted when the list ends.
     */
    @Override
    public void onPlaylistEnded() {
    }

    @Override
    public void onBitmapLoaded() {
        update();
    }

    @Override
    public void onPlay() {
        update();
    }

    @Override
    public void onPaused() {
        update();
    }

    @Override
    public void onStopped() {
        update();
    }
}
