package com.welnetro.fm.state

import android.media.MediaPlayer

/**
 * The player reported an error; only reset() or a new prepare leaves this state.
 */
class ErrorState(mediaPlayer: MediaPlayer) : PlayerState(mediaPlayer)
