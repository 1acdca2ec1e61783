/*
 * Runs audio playback for a list of audio entries in an Android service, driving one MediaPlayer
 * through a set of state objects. Public calls such as playAt, togglePlayPause and seekTo swap
 * currentState and call prepare, proceed, reset or seekTo on it. The MediaPlayer callbacks move
 * Preparing or Seeking on to playState and report to every registered PlaybackListener. A Timer
 * thread posts progress ticks through ServiceHandler, so listeners hear them on the handler's
 * thread, and delayed handler messages carry auto-advance and end-of-list events. On the first
 * successful prepare the notification manager joins the listener list and the service enters the
 * foreground, until the close action undoes both.
 */
package com.welnetro.fm.service

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.orhanobut.logger.Logger as OrhanobutLogger
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welnetro.base.util.Logger
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.fm.R
import com.welnetro.fm.bean.FMBean
import com.welnetro.fm.state.ErrorState
import com.welnetro.fm.state.IdleState
import com.welnetro.fm.state.PauseState
import com.welnetro.fm.state.PlayState
import com.welnetro.fm.state.PlayerState
import com.welnetro.fm.state.PreparingState
import com.welnetro.fm.state.SeekingState
import com.welnetro.fm.state.StopState
import com.welnetro.fm.manager.AudioFocusManager
import com.welnetro.fm.manager.AudioNotificationManager
import com.welnetro.fm.manager.MediaSessionManager
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the MediaPlayer callbacks itself, and onCreate registers this instance for all five;
 * setting another listener of the same kind on mediaPlayer would replace this one.
 */
class AudioService : Service(), MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Callbacks fired by the service, where the ones with empty bodies are optional. Each event
     * reaches listeners in the order they were added, and a listener added twice hears it twice.
     */
    interface PlaybackListener {
        fun onTrackChanged()
        fun onTrackCompleted()
        fun onPrepared2()
        fun onError2()
        fun onSeekStart() {}
        fun onSeekComplete2() {}
        fun onProgress()
        fun onPlaylistEnded() {}
        fun onBitmapLoaded() {}
        fun onPlay()
        fun onPaused()
        fun onStopped() {}
    }

    /**
     * Created in onCreate on the main thread; the no-argument Handler binds to that thread's
     * Looper, which is where progress, auto-advance and end-of-list messages are handled.
     */
    private lateinit var handler: ServiceHandler
    private val mediaPlayer = MediaPlayer()
    /**
     * All seven states wrap the same mediaPlayer, so switching currentState changes which object's
     * prepare, proceed, reset and seekTo run against it; each is built lazily on first use.
     */
    private val idleState: IdleState by lazy { IdleState(mediaPlayer) }
    private val preparingState: PreparingState by lazy { PreparingState(mediaPlayer) }
    private val playState: PlayState by lazy { PlayState(mediaPlayer) }
    private val pauseState: PauseState by lazy { PauseState(mediaPlayer) }
    private val seekingState: SeekingState by lazy { SeekingState(mediaPlayer) }
    private val stopState: StopState by lazy { StopState(mediaPlayer) }
    private val errorState: ErrorState by lazy { ErrorState(mediaPlayer) }
    /**
     * Assigned idleState in onCreate; reading it before then throws, since it is lateinit.
     */
    private lateinit var currentState: PlayerState
    private lateinit var mediaSessionManager: MediaSessionManager
    private val audioFocusManager: AudioFocusManager by lazy {
        AudioFocusManager(this)
    }
    private val audioNotificationManager: AudioNotificationManager by lazy {
        AudioNotificationManager(this)
    }
    /**
     * True once startForeground has run and the notification manager was added as a listener; the
     * close action clears it so the next onPrepared does both again.
     */
    private var foregroundStarted = false
    /**
     * Cover art for the current track: set to defaultBitmap when a load starts and replaced when
     * Glide delivers the image; null until playAt first loads one.
     */
    private var currentBitmap: Bitmap? = null

    fun getCurrentBitmap(): Bitmap? {
        return currentBitmap
    }

    private val defaultBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.default_entry_pic)
    }

    private var audioList: List<FMBean.DataBean.AudioInfoBean>? = null
    private var currentAudio: FMBean.DataBean.AudioInfoBean? = null
    private var progressTimer: Timer? = null
    private var progressTask: TimerTask? = null
    /**
     * Index into audioList of the selected track; -1 before any selection, so hasNext is true for
     * any non-empty list and hasPrevious is false.
     */
    private var playIndex = -1

    fun getPlayIndex() = playIndex

    fun getAudioList(): List<FMBean.DataBean.AudioInfoBean>? {
        return audioList
    }

    fun getCurrentAudio(): FMBean.DataBean.AudioInfoBean? {
        return currentAudio
    }


    private val listeners: MutableList<PlaybackListener> by lazy {
        mutableListOf<PlaybackListener>()
    }

    fun addListener(listener: PlaybackListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlaybackListener) {
        listeners.remove(listener)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return createBinder(intent)
    }

    fun createBinder(intent: Intent?): LocalBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        handler = ServiceHandler(this)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnSeekCompleteListener(this)
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaSessionManager = MediaSessionManager(this)
        currentState = idleState
    }

    /**
     * Handles the notification actions, and every path returns the default result of
     * Service.onStartCommand. The close action undoes what onPrepared set up for the foreground
     * notification, so playing again later re-creates it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "action_play_or_pause" -> {
                togglePlayPause()
            }
            "action_close" -> {
                stopPlayback()
                stopForeground(true)
                listeners.remove(audioNotificationManager)
                foregroundStarted = false
            }
            "action_next" -> {
                playNext()
            }
            "action_last" -> {
                playPrevious()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Ignores a prepare result that arrives after the state moved on, for example when
     * togglePlayPause during preparation switched to stopState. The progress timer is created only
     * while progressTimer is null, ticking every 1000 ms after a first 1000 ms delay until
     * onCompletion or onDestroy cancels it.
     */
    override fun onPrepared(mp: MediaPlayer) {
        if (currentState !is PreparingState) {
            return
        }
        if (progressTimer == null) {
            progressTimer = Timer()
            progressTask = ProgressTimerTask()
            progressTimer?.schedule(progressTask, 1000, 1000)
        }

        if (!foregroundStarted) {
            listeners.add(audioNotificationManager)
            startForeground(3001, audioNotificationManager.createNotification())
            foregroundStarted = true
        }
        audioFocusManager.requestFocus()
        currentState.proceed()
        currentState = playState
        for (listener in listeners) {
            listener.onPrepared2()
        }
    }

    /**
     * The what and extra codes are logged by name for diagnosis only; neither one changes the
     * outcome below.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Logger.logDebug("aa", "OnError - Error code: $what Extra code: $extra");
        when (what) {
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                Logger.logDebug("aa", "MEDIA_ERROR_UNSUPPORTED")
            }
            MediaPlayer.MEDIA_ERROR_IO -> {
                Logger.logDebug("aa", "MEDIA_ERROR_IO")
            }
            MediaPlayer.MEDIA_ERROR_MALFORMED -> {
                Logger.logDebug("aa", "MEDIA_ERROR_MALFORMED")
            }
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> {
                Logger.logDebug("aa", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK")
            }
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                Logger.logDebug("aa", "MEDIA_ERROR_SERVER_DIED")
            }
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                Logger.logDebug("aa", "MEDIA_ERROR_TIMED_OUT")
            }
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                Logger.logDebug("aa", "MEDIA_ERROR_UNKNOWN")
            }
        }

        when (extra) {
            MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> {
                Logger.logDebug("aa", "MEDIA_INFO_BAD_INTERLEAVING")
            }
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                Logger.logDebug("aa", "MEDIA_INFO_METADATA_UPDATE")
            }
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                Logger.logDebug("aa", "MEDIA_INFO_BUFFERING_END")
            }
            MediaPlayer.MEDIA_INFO_METADATA_UPDATE -> {
                Logger.logDebug("aa", "MEDIA_INFO_METADATA_UPDATE")
            }
            MediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> {
                Logger.logDebug("aa", "MEDIA_INFO_NOT_SEEKABLE")
            }
            MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> {
                Logger.logDebug("aa", "MEDIA_INFO_VIDEO_TRACK_LAGGING")
            }
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                Logger.logDebug("aa", "MEDIA_INFO_VIDEO_RENDERING_START")
            }
            MediaPlayer.MEDIA_INFO_UNKNOWN -> {
                Logger.logDebug("aa", "MEDIA_INFO_UNKNOWN")
            }
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which sees errorState and returns before scheduling any auto-advance.
        currentState = errorState
        for (listener in listeners) {
            listener.onError2()
        }
        return false
    }

    /**
     * Whatever state the seek began from (play, pause or stop), completion moves currentState to
     * playState.
     */
    override fun onSeekComplete(mp: MediaPlayer) {
        if (currentState !is SeekingState) {
            return
        }
        currentState.proceed()
        currentState = playState
        for (listener in listeners) {
            listener.onSeekComplete2()
        }
    }

    /**
     * With a next track, message 1 calls playNext after 3000 ms. Otherwise the state becomes
     * stopState and message 2 triggers onPlaylistEnded after 3000 ms.
     */
    override fun onCompletion(mp: MediaPlayer) {
        // Stops ticks for the finished track; because progressTimer is now null, the next
        // onPrepared schedules a fresh timer.
        progressTimer?.cancel()
        progressTimer = null
        for (listener in listeners) {
            listener.onTrackCompleted()
        }
        if (currentState is ErrorState) {
            return
        }
        // Example: with three tracks and playIndex 1, hasNext is true and index 2 starts after the
        // delay; at playIndex 2 the list is over.
        if (hasNext()) {
            handler.sendEmptyMessageDelayed(1, 3000)
        } else {
            currentState = stopState
            handler.sendEmptyMessageDelayed(2, 3000)
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    /**
     * Replaces the playlist and selection unless both match the current ones. A change resets the
     * current state and returns to idleState without starting anything, so a later playAt is
     * needed to play.
     */
    fun updateAudioList(audioList: List<FMBean.DataBean.AudioInfoBean>, playIndex: Int) {

        // 当前播放列表没更新 直接返回
        fun isSamePlayList(): Boolean {
            if (playIndex != this.playIndex) {
                return false
            }

            val newCount = audioList.size
            val oldCount = this.audioList?.size

            if (oldCount == null || newCount != oldCount) {
                return false
            }

            // The lists match only if every position has the same ID and fmOrderMap. For example,
            // identical entries where one fmOrderMap changed from 0 to 1 count as a new list,
            // which resets playback.
            return audioList.withIndex().firstOrNull {
                !(it.value.ID == this.audioList!![it.index].ID &&
                        it.value.fmOrderMap == this.audioList!![it.index].fmOrderMap)
            } == null
        }

        if (isSamePlayList()) {
            return
        }

        this.audioList = audioList
        this.playIndex = playIndex
        currentState.reset()
        currentState = idleState
    }

    /**
     * A missing list or an out-of-range index is ignored. The selected entry is stored as JSON
     * under fm_play_dish_info with its currentDanmakuIndex reset to 0.
     */
    fun playAt(index: Int) {
        var audioList = audioList ?: return

        if (index < 0 || audioList.size <= index) {
            return
        }

        if (currentState is PlayState && index == playIndex) {
            if (currentState !is StopState) return
        }
        // Drops a pending auto-advance so it cannot skip past the track chosen here.
        handler.removeMessages(1)
        playIndex = index
        currentAudio = audioList[index]

        currentAudio?.currentDanmakuIndex = 0
        currentAudio?.let {
            PreferenceUtils.putString("fm_play_dish_info", Gson().toJson(it))
        }
        currentState.reset()
        // Keeps the outgoing state object and calls prepare on it at the end, after currentState
        // already points at preparingState, so onPrepared accepts the result.
        val state = currentState
        currentState = preparingState

        // Both callbacks compare playIndex with this call's index, so an image that finishes after
        // another track was chosen is discarded instead of replacing the art.
        Glide.with(this).load(currentAudio?.AUDIO_IMG_URL)
                .asBitmap().into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onLoadStarted(drawable: Drawable?) {
                        if (playIndex == index) {
                            currentBitmap = defaultBitmap
                            for (listener in listeners) {
                                listener.onBitmapLoaded()
                            }
                        }
                    }

                    override fun onResourceReady(resource: Bitmap?, animation: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
                        if (playIndex == index && resource != null) {
                            currentBitmap = resource
                            for (listener in listeners) {
                                listener.onBitmapLoaded()
                            }
                        }
                    }
                })

        /**
         * 付费解播逻辑
         */
        if (audioList[index].PAYMENT_FORM != null && audioList[index].PAYMENT_FORM == 1) {

            // An entry with PAYMENT_FORM 1 plays only if fmOrderMap is non-null and non-zero, or
            // if CAN_LISTEN is 1. Otherwise it stops before onTrackChanged and before any prepare,
            // leaving the player reset.
            if ((audioList[index].fmOrderMap == null || audioList[index].fmOrderMap == 0) && audioList[index].CAN_LISTEN != 1) {

                OrhanobutLogger.d("付费 并且 未购买 并且 非试听 —— 不能播放")
                currentState = stopState
                for (listener in listeners) {
                    listener.onStopped()
                }
                return
            }

        }
        for (listener in listeners) {
            listener.onTrackChanged()
        }
        // AUDIO_URL must be set for every playable entry, since the !! throws on null.
        state.prepare(audioList[index].AUDIO_URL!!)
    }

    /**
     * Chooses by state: preparing becomes stopped, play and pause toggle through proceed, and stop
     * or error replays the current index. Idle and seeking do nothing.
     */
    fun togglePlayPause() {
        if (currentState is PreparingState) {
            currentState = stopState
            for (listener in listeners) {
                listener.onStopped()
            }
        } else if (currentState is PlayState) {
            currentState.proceed()
            currentState = pauseState
            for (listener in listeners) {
                listener.onPaused()
            }
        } else if (currentState is PauseState) {
            currentState.proceed()
            currentState = playState
            for (listener in listeners) {
                listener.onPlay()
            }
        } else if (currentState is StopState || currentState is ErrorState) {
            // Restarts the same entry from scratch through playAt, which also runs the payment
            // check again.
            playAt(playIndex)
        } else if (currentState !is IdleState && currentState !is SeekingState) {
            //ignore
        }
    }

    /**
     * Cancels a pending auto-advance first, so a stopped service does not move to the next track
     * once the delay passes.
     */
    fun stopPlayback() {
        handler.removeMessages(1)
        currentState.reset()
        currentState = stopState
        for (listener in listeners) {
            listener.onStopped()
        }
    }

    /**
     * True while the player is loading, playing or seeking; pause, stop, idle and error all count
     * as not busy.
     */
    fun isBusy(): Boolean {
        return currentState is PreparingState || currentState is PlayState || currentState is SeekingState

    }

    fun getCurrentPosition(): Int {
        return currentState.getCurrentPosition()
    }

    fun getDuration(): Int {
        return currentState.getDuration()
    }

    /**
     * Seeking is accepted only from play, pause and stop, and listeners hear onSeekStart before
     * the state changes.
     */
    fun seekTo(position: Int) {
        if (currentState !is PlayState && currentState !is PauseState && currentState !is StopState) {
            return
        }
        for (listener in listeners) {
            listener.onSeekStart()

        }
        currentState = seekingState
        currentState.seekTo(position)
    }

    fun hasPrevious(): Boolean {
        // Example: playIndex 0 gives false and playIndex 1 gives true; with no list, both this and
        // hasNext return false.
        return audioList?.run { playIndex - 1 >= 0 } ?: false
    }

    fun hasNext(): Boolean {
        return audioList?.run { playIndex + 1 < this.size }
                ?: false
    }

    fun playPrevious() {
        if (hasPrevious()) {
            playAt(playIndex - 1)
        }
    }

    fun playNext() {
        //preempt any scheduled automatic skip to the next track
        handler.removeMessages(1)
        if (hasNext()) {
            playAt(playIndex + 1)
        }
    }

    /**
     * Stops the timer and drops queued messages before releasing the player and session, and
     * clears running for isRunning callers.
     */
    override fun onDestroy() {
        running = false
        progressTimer?.cancel()
        progressTimer = null
        handler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        mediaSessionManager.release()
        audioFocusManager.abandonFocus()
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Holds the service weakly, so delayed messages still queued after destruction do nothing.
     * Message 0 is a progress tick, 1 advances to the next track, and 2 notifies onPlaylistEnded.
     */
    private class ServiceHandler(service: AudioService) : Handler() {
        private val serviceRef: WeakReference<AudioService> = WeakReference(service)

        override fun handleMessage(msg: Message?) {
            serviceRef.get()?.run {
                when (msg?.what) {
                    0 -> listeners.forEach {
                        it.onProgress()
                    }
                    1 -> playNext()
                    2 -> listeners.forEach {
                        it.onPlaylistEnded()
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread. It only posts message 0, so listeners receive
     * onProgress on the handler's thread, and only while the current state reports playing.
     */
    private inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            if (currentState.isPlaying()) {
                handler.sendEmptyMessage(0)
            }
        }
    }

    /**
     * Returned from onBind for clients in the same process, which reach the service object
     * directly through getService.
     */
    inner class LocalBinder : Binder() {
        fun getService(): AudioService {
            return this@AudioService
        }
    }


    companion object {
        /**
         * Set in onCreate and cleared in onDestroy; it lives in the companion, so it is shared by
         * the whole class rather than held per instance.
         */
        private var running = false
        fun isRunning(): Boolean {
            return running
        }


    }


}
