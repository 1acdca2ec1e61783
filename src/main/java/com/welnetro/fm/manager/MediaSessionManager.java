package com.welnetro.fm.manager;

import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaSessionCompat;

import com.welnetro.fm.service.AudioService;

/**
 * Media session of the AudioService, so headset and lock-screen media buttons reach the player.
 */
public class MediaSessionManager {

    private final MediaSessionCompat mediaSession;

    public MediaSessionManager(@NonNull final AudioService service) {
        mediaSession = new MediaSessionCompat(service, "AudioService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // togglePlayPause resumes a paused track and restarts a stopped one.
                if (!service.isBusy()) {
                    service.togglePlayPause();
                }
            }

            @Override
            public void onPause() {
                if (service.isBusy()) {
                    service.togglePlayPause();
                }
            }

            @Override
            public void onSkipToNext() {
                service.playNext();
            }

            @Override
            public void onSkipToPrevious() {
                service.playPrevious();
            }

            @Override
            public void onStop() {
                service.stopPlayback();
            }
        });
        mediaSession.setActive(true);
    }

    /**
     * Called from AudioService.onDestroy.
     */
    public void release() {
        mediaSession.setActive(false);
        mediaSession.release();
    }
}
