/*
 * Plays audio through AudioService, which is both started and bound so playback outlives the page,
 * and mirrors the service's state on screen. onCreate wires the buttons and binds; once connected,
 * the activity joins the service's playback listeners and either shows what is already playing or
 * loads the requested audio's program list, hands it to the service and plays the chosen entry.
 * Listener callbacks then refresh the play button, rotation, cover and progress. Subscribing and
 * paying change the shared programInfo and relabel the subscribe button. onDestroy removes the
 * listener, cancels requests tagged with the activity and unbinds.
 */
package com.welnetro.fm.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.ApiJsonObjectRequest
import com.welnetro.base.util.ToastUtils
import com.welnetro.fm.R
import com.welnetro.fm.bean.FMBean
import com.welnetro.fm.service.AudioService
import com.welnetro.fm.view.AudioSourceView
import com.welnetro.fm.view.FMCoverView
import com.welnetro.fm.view.FMRotateView
import com.welnetro.fm.view.FMSeekBar
import com.welnetro.fm.view.FmOrderDialog
import com.welnetro.fm.view.RoundMaskDrawable
import com.welnetro.fm.view.ToastHelper
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.net.URLEncoder

/**
 * 播放页: plays audio_id of program_id through AudioService and controls it. Without extras it
 * shows what the service is playing now.
 */
@Route(path = "/FM/FMPlayActivity")
class FMPlayActivity : BaseActivity(), AudioService.PlaybackListener, FMSeekBar.OnSeekListener {

    /**
     * Read on first use from the launching intent. It is null when the extra is absent, which
     * onServiceConnected treats as "show whatever is playing".
     */
    private val audioIdLazy = lazy { intent.getStringExtra("audio_id") }
    private val programIdLazy = lazy { intent.getStringExtra("program_id") }

    private val queue by lazy { FMPlayQueueFactory.create() }
    private val userService by lazy { FMPlayUserServiceProvider.create() }
    private val playListAdapter by lazy { FMPlayHelperProvider.create() }

    /**
     * Non-null only while connected. Every use goes through ?., so taps made before the connection
     * or after a disconnect do nothing.
     */
    private var audioService: AudioService? = null
    /**
     * Guards unbindService in onDestroy. It holds bindService's result and is cleared when the
     * connection drops.
     */
    private var serviceBound = false
    /**
     * Filled by handleAudioList. While it is null, the subscribe label is empty and subscribe()
     * returns at once.
     */
    private var programInfo: FMBean.DataBean.ProgramInfoBean? = null
    /**
     * True while the seek bar is dragged, so onProgress leaves the time and thumb under the user's
     * finger alone.
     */
    private var seeking = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            serviceBound = false
            audioService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            serviceBound = true
            // If the binder is not AudioService's LocalBinder, the method returns here with
            // audioService null and nothing is shown.
            audioService = (service as? AudioService.LocalBinder)?.getService()?.also {
                it.addListener(this@FMPlayActivity)
            } ?: return
            val audioId = audioIdLazy.value
            // The service already plays the requested audio (or none was asked for): just show it.
            if (TextUtils.isEmpty(audioId) || audioId == audioService?.getCurrentAudio()?.ID) {
                showCurrentAudio()
            } else {
                // audioId is non-empty here, because the isEmpty test failed. For example, asking
                // for "a2" while "a1" plays loads the list.
                requestAudioList(audioId!!)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fm_play)
        // Receives the "pay_success" event in paySuccess until onDestroy unregisters it.
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_play).setOnClickListener { audioService?.togglePlayPause() }
        findViewById<TextView>(R.id.tv_last).setOnClickListener { audioService?.playPrevious() }
        findViewById<TextView>(R.id.tv_next).setOnClickListener { audioService?.playNext() }
        findViewById<TextView>(R.id.tv_subscribe).setOnClickListener { subscribe() }
        findViewById<FMSeekBar>(R.id.seek_bar).listener = this
        findViewById<AudioSourceView>(R.id.audio_source).also {
            it.background = RoundMaskDrawable()
            it.setOnClickListener {
                // Uses the program of the audio playing now. The tap does nothing when no audio is
                // current.
                val programId = audioService?.getCurrentAudio()?.PROGRAM_ID ?: return@setOnClickListener
                ARouter.getInstance().build("/FM/FMProgramActivity").withString("program_id", programId).navigation()
            }
        }
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = playListAdapter
        }
        // Positions match the service's list indices, because showCurrentAudio fills the adapter
        // from service.getAudioList().
        playListAdapter.setOnItemClickListener { _, _, position -> audioService?.playAt(position) }
        // Started as well as bound, so playback goes on after this page is closed.
        startService(Intent(this, AudioService::class.java))
        serviceBound = bindService(Intent(this, AudioService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Loads the program holding the audio (its info and audio list), then plays the audio in it.
     */
    private fun requestAudioList(audioId: String) {
        val url = "http://api.fm-host.example/fmAppProgram.do?programId=${programIdLazy.value ?: ""}&audioId=$audioId&userIdEn=${userService.getUserIden()}"
        val request = StringRequest(url, Response.Listener<String> { response -> handleAudioList(response, audioId) }, FMPlayErrorListener)
        // The tag lets queue.cancelAll(this) in onDestroy drop the request, so its response never
        // reaches a destroyed page.
        request.tag = this
        queue.add(request)
    }

    private fun handleAudioList(response: String, audioId: String) {
        // Any parse failure yields null, and the check below then shows the default message.
        val fmBean: FMBean? = try {
            Gson().fromJson<FMBean>(response, FMBeanTypeToken().type)
        } catch (e: Exception) {
            null
        }
        val audioList = fmBean?.data?.audioInfoList
        // Only state "1" with a non-empty list is played. Otherwise the server's msg is shown, or
        // the default text when parsing failed.
        if (fmBean?.state != "1" || audioList == null || audioList.isEmpty()) {
            ToastUtils.showToast(fmBean?.msg ?: "该节目暂无音频，敬请期待...")
            return
        }
        programInfo = fmBean.data?.programInfo
        // Each audio carries its program's payment form and order state, which AudioService
        // checks before playing a paid audio.
        for (audio in audioList) {
            // An audio's own PROGRAM_ID is kept; only missing ones take the program's ID.
            if (audio.PROGRAM_ID == null) audio.PROGRAM_ID = programInfo?.ID
            audio.PAYMENT_FORM = programInfo?.PAYMENT_FORM
            audio.fmOrderMap = programInfo?.FMORDERMAP
        }
        // For ids [a1, a2, a3] and audioId a2, the index is 1. An id not in the list gives -1,
        // which falls back to 0, the first audio.
        val index = audioList.indexOfFirst { it.ID == audioId }.let { if (it < 0) 0 else it }
        // The list goes to the service before playAt, so the index refers to this new list.
        audioService?.updateAudioList(audioList, index)
        audioService?.playAt(index)
        showCurrentAudio()
    }

    /**
     * Shows the service's current audio, its list and its playing state.
     */
    private fun showCurrentAudio() {
        val service = audioService ?: return
        val audio = service.getCurrentAudio()
        findViewById<TextView>(R.id.tv_title).text = audio?.AUDIO_TITLE
        // Falls back to the loaded program's title when the audio carries none.
        findViewById<TextView>(R.id.tv_source).text = audio?.PROGRAM_TITLE ?: programInfo?.PROGRAM_TITLE
        playListAdapter.setNewData(service.getAudioList())
        playListAdapter.setSelectedId(audio?.ID)
        // With no bitmap yet, the old cover stays; onBitmapLoaded sets the new one when it
        // arrives.
        service.getCurrentBitmap()?.let { findViewById<FMCoverView>(R.id.cover_view).setBitmap(it) }
        updateSubscribeState()
        updatePlayState()
        // Fills the time labels and bar now rather than waiting for the service's next progress
        // callback.
        onProgress()
    }

    private fun updatePlayState() {
        // isBusy is read as "playing". A false result or a missing service shows "播放" and stops
        // the rotation.
        val busy = audioService?.isBusy() == true
        findViewById<TextView>(R.id.tv_play).text = if (busy) "暂停" else "播放"
        findViewById<FMRotateView>(R.id.iv_rotate).also { if (busy) it.startRotation() else it.stopRotation() }
    }

    private fun updateSubscribeState() {
        // The order of these branches matters: FMORDERMAP is tested before PAYMENT_FORM, so a
        // bought paid program shows "已订阅" instead of its price. For PAYMENT_FORM 1, FMORDERMAP 0
        // and PROGRAM_PRICE 9.9, the label is "￥9.9".
        findViewById<TextView>(R.id.tv_subscribe).text = when {
            programInfo == null -> ""
            programInfo?.FMORDERMAP == 1 -> "已订阅"
            programInfo?.PAYMENT_FORM == 1 -> "￥${programInfo?.PROGRAM_PRICE}"
            else -> "订阅"
        }
    }

    /**
     * Free programs are subscribed here; paid ones open the order dialog. Both need a login.
     */
    private fun subscribe() {
        val info = programInfo ?: return
        if (info.FMORDERMAP == 1) {
            ToastUtils.showToast("已订阅")
            return
        }
        // Login is checked after the subscribed test, so users who are already subscribed hear so
        // even when logged out.
        if (!userService.isLogin()) {
            userService.openLogin(this)
            return
        }
        if (info.PAYMENT_FORM == 1) {
            FmOrderDialog.create(this, info).show()
            return
        }
        // Encoded because the name goes into the query string, where non-ASCII characters or
        // separators would break the URL.
        val userName = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url = "http://api.fm-host.example/fmAppSubscribeAdd.do?programId=${info.ID}&userName=$userName&userIdEn=${userService.getUserIden()}"
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> { response ->
            if (response.optInt("state") == 0) {
                ToastUtils.showToast("订阅失败${response.optString("msg")}")
                return@Listener
            }
            ToastHelper.showSubscribeSuccess()
            info.FMORDERMAP = 1
            updateSubscribeState()
            // Receivers registered for this tag get the subscribed program's ID.
            EventBus.getDefault().post(info.ID, "program_fmplaypage_subscribesuccess")
        }, SubscribeErrorListener)
        request.tag = this
        queue.add(request)
    }

    /**
     * A paid program was bought: its audios may now be played.
     */
    @Subscriber(tag = "pay_success")
    fun paySuccess(programId: String) {
        // Events for other programs are ignored. With no program loaded, a null ID never equals
        // programId, so nothing changes.
        if (programInfo?.ID != programId) return
        programInfo?.FMORDERMAP = 1
        // onStopped checks each audio's own fmOrderMap, so the service's list is marked too;
        // otherwise the order dialog would still be offered for bought audios.
        audioService?.getAudioList()?.forEach { it.fmOrderMap = 1 }
        updateSubscribeState()
    }

    override fun onProgressChanging(progress: Int) {
        seeking = true
        // Only the label follows the drag; the actual seek waits for release. With a duration of
        // 200000 ms and progress 25, it shows 50000 ms as "00:50".
        val duration = audioService?.getDuration() ?: 0
        findViewById<TextView>(R.id.tv_current_time).text = formatTime(duration * progress / 100)
    }

    override fun onProgressChanged(progress: Int) {
        seeking = false
        // seeking is cleared before this return, so progress updates resume even without a
        // service.
        val duration = audioService?.getDuration() ?: return
        // Progress is clamped to 0..100 to keep the target inside the track. For example, 180000
        // ms at 50 seeks to 90000.
        audioService?.seekTo(duration * progress.coerceIn(0, 100) / 100)
    }

    override fun onTrackChanged() {
        showCurrentAudio()
    }

    override fun onTrackCompleted() {
        updatePlayState()
    }

    override fun onPrepared2() {
        updatePlayState()
        onProgress()
    }

    override fun onError2() {
        ToastUtils.showToast("播放失败")
        updatePlayState()
    }

    override fun onProgress() {
        if (seeking) return
        val service = audioService ?: return
        val duration = service.getDuration()
        val position = service.getCurrentPosition()
        findViewById<TextView>(R.id.tv_current_time).text = formatTime(position)
        findViewById<TextView>(R.id.tv_duration).text = formatTime(duration)
        // position is widened to Long so multiplying by 100 cannot overflow Int. The duration > 0
        // test covers an unknown length. For example, 30000 of 120000 gives 25.
        findViewById<FMSeekBar>(R.id.seek_bar).setProgress(if (duration > 0) (position.toLong() * 100 / duration).toInt() else 0)
    }

    override fun onPlaylistEnded() {
        updatePlayState()
    }

    override fun onBitmapLoaded() {
        audioService?.getCurrentBitmap()?.let { findViewById<FMCoverView>(R.id.cover_view).setBitmap(it) }
    }

    override fun onPlay() {
        updatePlayState()
    }

    override fun onPaused() {
        updatePlayState()
    }

    /**
     * AudioService stops on a paid audio that is neither bought nor free to try: offer the order.
     */
    override fun onStopped() {
        updatePlayState()
        val audio = audioService?.getCurrentAudio() ?: return
        // The order dialog needs the loaded programInfo. It is offered only for a paid audio that
        // is neither bought nor marked CAN_LISTEN.
        if (audio.PAYMENT_FORM == 1 && audio.fmOrderMap != 1 && audio.CAN_LISTEN != 1 && programInfo != null) {
            FmOrderDialog.create(this, programInfo).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // The cover view is told each lifecycle step, here and in onResume, onPause and onStop.
        findViewById<FMCoverView>(R.id.cover_view).onStart()
    }

    override fun onResume() {
        super.onResume()
        findViewById<FMCoverView>(R.id.cover_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<FMCoverView>(R.id.cover_view).onPause()
    }

    override fun onStop() {
        super.onStop()
        findViewById<FMCoverView>(R.id.cover_view).onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        queue.cancelAll(this)
        // Removing the listener before unbinding stops callbacks from reaching this destroyed page
        // through the service.
        audioService?.removeListener(this)
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
    }

    private fun formatTime(millis: Int): String {
        val seconds = millis / 1000
        // For 125000 ms, seconds is 125, giving "02:05". Minutes never wrap into hours, so 3725 s
        // shows "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
