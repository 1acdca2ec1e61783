package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * The track is being prepared; proceed() is called from onPrepared and starts it.
 */
class PreparingState(mediaPlayer: MediaPlayer) : PlayerState(mediaPlayer) {

    override fun proceed() {
        mediaPlayer.start()
    }
}
