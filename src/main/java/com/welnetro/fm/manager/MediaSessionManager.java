/*
 * Creates a media session tied to the AudioService and turns its transport commands into service
 * calls. After play, pause and stop it publishes a minimal playback state: playing or paused, with
 * the position unknown. The session is active from construction until release().
 */
package com.welnetro.fm.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.welnetro.fm.service.AudioService;

/**
 * Media session of the AudioService, so headset and lock-screen media buttons reach the player.
 */
public class MediaSessionManager {

    private final MediaSessionCompat mediaSession;

    public MediaSessionManager(@NonNull final AudioService service) {
        mediaSession = new MediaSessionCompat(service, "AudioService");
        // Both flags are set so the session receives hardware media keys as well as transport
        // controls.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // The play/pause key is routed by the session's state, which the app's own buttons change too.
                updatePlaybackState(service.isBusy());
                // The default handling turns the key into onPlay, onPause or the skip callbacks.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPlay() {
                // togglePlayPause resumes a paused track and restarts a stopped one.
                if (!service.isBusy()) {
                    // Toggling only when not busy keeps a repeated play command from pausing.
                    service.togglePlayPause();
                }
                // Reported as playing whether or not a toggle was needed.
                updatePlaybackState(true);
            }

            @Override
            public void onPause() {
                // Toggling only when busy, so a repeated pause does not resume.
                if (service.isBusy()) {
                    service.togglePlayPause();
                }
                updatePlaybackState(false);
            }

            @Override
            public void onSkipToNext() {
                // The state is not changed here; the next media key refreshes it from isBusy.
                service.playNext();
            }

            @Override
            public void onSkipToPrevious() {
                service.playPrevious();
            }

            @Override
            public void onStop() {
                service.stopPlayback();
                updatePlaybackState(false);
            }
        });
        // Created in AudioService.onCreate, before the player has a state: nothing plays yet.
        updatePlaybackState(false);
        mediaSession.setActive(true);
    }

    private void updatePlaybackState(boolean playing) {
        // Listing every action lets controllers show all the buttons. The position is left
        // unknown, and the speed is 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    /**
     * Called from AudioService.onDestroy.
     */
    public void release() {
        // The session is deactivated and then released; it cannot be used afterwards.
        mediaSession.setActive(false);
        mediaSession.release();
    }
}
