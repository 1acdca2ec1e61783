package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * No track loaded yet, or the list was replaced.
 */
class IdleState(mediaPlayer: MediaPlayer) : PlayerState(mediaPlayer)
