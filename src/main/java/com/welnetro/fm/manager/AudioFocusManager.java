package com.welnetro.fm.manager;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.welnetro.fm.service.AudioService;

/**
 * Pauses, stops or ducks playback of the owning AudioService as system audio focus changes, and
 * undoes a focus-caused pause or duck when focus returns.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    /** The audio service that owns the player. */
    private AudioService service;
    /** The AudioManager of Process. */
    private AudioManager audioManager;
    /** The player was paused by AudioFocus. */
    private boolean pausedByFocus;
    /** The volume of saved before duck. */
    private int savedVolume;

    public AudioFocusManager(@NonNull final AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Request audio focus of system.
     *
     * @return true : request focus success.
     */
    public boolean requestFocus() {
        // Request audio focus for playback
        return (this.audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Close audio focus.
     */
    public void abandonFocus() {
        this.audioManager.abandonAudioFocus(this);
    }

    /**
     * Audio focus changed.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks only while busy and above zero volume. The level is kept for
                // AUDIOFOCUS_GAIN, and integer halving turns 9 into 4.
                int savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Duck the player( set low volume)
                if (this.service.isBusy() && savedVolume > 0) {
                    this.savedVolume = savedVolume;
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            this.savedVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume playback
                if (!this.service.isBusy() && this.pausedByFocus) {
                    this.service.togglePlayPause();
                }
                int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Restores only if the volume still equals the halved value, so a level the user
                // changed while ducked is kept; savedVolume 0 means no duck happened.
                if (this.savedVolume > 0 && (currentVolume == this.savedVolume / 2)) {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            this.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                // Over status
                this.pausedByFocus = false;
                // Both reset so a later gain with no preceding duck or pause changes nothing.
                this.savedVolume = 0;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss stops playback and leaves pausedByFocus unset, so a later gain
                // does not resume it.
                if (this.service.isBusy()) {
                    this.service.stopPlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback because your Audio Focus was
                // temporarily stolen, but will be back soon.
                if (this.service.isBusy()) {
                    // Toggled only while busy, and the flag lets AUDIOFOCUS_GAIN toggle back only
                    // playback that a transient loss interrupted.
                    this.service.togglePlayPause();
                    this.pausedByFocus = true;
                }
                break;
            default:
                break;
        }
    }
}
