/*
 * Paused state: proceed starts the MediaPlayer again, and position and duration are read from it.
 */
package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * The track is paused; proceed() resumes it.
 */
class PauseState(mediaPlayer: MediaPlayer) : PlayerState(mediaPlayer) {

    override fun proceed() {
        mediaPlayer.start()
    }

    override fun getCurrentPosition(): Int = mediaPlayer.currentPosition

    override fun getDuration(): Int = mediaPlayer.duration
}
