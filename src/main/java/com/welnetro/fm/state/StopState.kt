package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * Playback ended: either the last track completed (the player still holds it) or
 * playback was stopped and the player reset (it then reports no track).
 */
class StopState(mediaPlayer: MediaPlayer) : PlayerState(mediaPlayer) {

    override fun getCurrentPosition(): Int = try {
        mediaPlayer.currentPosition
    } catch (e: IllegalStateException) {
        0
    }

    override fun getDuration(): Int = try {
        mediaPlayer.duration
    } catch (e: IllegalStateException) {
        0
    }
}
