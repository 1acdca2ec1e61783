package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * One state of the AudioService player. AudioService keeps the current state and calls these on
 * it; each state knows what the shared MediaPlayer may do while it is current.
 */
abstract class PlayerState(protected val mediaPlayer: MediaPlayer) {

    /**
     * Loads a new track. The caller has reset the player already, so it is idle here.
     */
    open fun prepare(url: String) {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(url)
        mediaPlayer.prepareAsync()
    }

    /**
     * Moves the player on to the next state's action (start, pause, resume).
     */
    open fun proceed() {
    }

    /**
     * Drops the current track and returns the player to idle.
     */
    open fun reset() {
        mediaPlayer.reset()
    }

    open fun getCurrentPosition(): Int = 0

    open fun getDuration(): Int = 0

    open fun seekTo(position: Int) {
    }

    open fun isPlaying(): Boolean = false
}
