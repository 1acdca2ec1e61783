/*
 * Playing state: proceed pauses the MediaPlayer, and position, duration and the playing flag come
 * straight from the player.
 */
package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * The track is playing; proceed() pauses it.
 */
class PlayState(mediaPlayer: MediaPlayer) : PlayerState(mediaPlayer) {

    override fun proceed() {
        mediaPlayer.pause()
    }

    override fun getCurrentPosition(): Int = mediaPlayer.currentPosition

    override fun getDuration(): Int = mediaPlayer.duration

    override fun isPlaying(): Boolean = mediaPlayer.isPlaying
}
