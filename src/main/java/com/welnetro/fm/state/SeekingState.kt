package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * A seek is running; proceed() is called from onSeekComplete and (re)starts playback.
 */
class SeekingState(mediaPlayer: MediaPlayer) : PlayerState(mediaPlayer) {

    override fun proceed() {
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
        }
    }

    override fun getCurrentPosition(): Int = mediaPlayer.currentPosition

    override fun getDuration(): Int = mediaPlayer.duration

    override fun seekTo(position: Int) {
        mediaPlayer.seekTo(position)
    }
}
