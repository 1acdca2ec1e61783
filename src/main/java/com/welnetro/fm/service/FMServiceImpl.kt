/*
 * Runs a floating bar that shows a spinning dish with the cover of the current, last saved or
 * recommended audio, and opens the player screen when tapped. bindActivity() starts and binds
 * AudioService and inflates the bar, bindView() and release() move that one bar along a stack of
 * containers, and unbindActivity() undoes all of it and resets the state. The cover comes from
 * refresh(), from track changes or from a Volley response, each of which sets programId and
 * audioId before calling loadCover(). loadCover() renders the image through Glide and
 * RotateDishTransformation, and most other playback callbacks only start or stop the dish
 * rotation. The methods that guard on hostActivity do nothing until bindActivity() has run.
 */
package com.welnetro.fm.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.support.v4.content.res.ResourcesCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.FMService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.fm.R
import com.welnetro.fm.bean.FMBean
import com.welnetro.fm.bean.GuessULikeBean
import com.welnetro.fm.view.FMRotateView
import java.util.LinkedList

/**
 * Registers the class with ARouter under this path, so it can be looked up by the path.
 */
@Route(path = "/FM/FMServiceImpl")
class FMServiceImpl : FMService, View.OnClickListener, Response.Listener<String>, Response.ErrorListener, AudioService.PlaybackListener {
    /**
     * Inflated once per bindActivity() and never attached to more than one container at a time.
     */
    private var floatingBar: FrameLayout? = null
    private var recommendView: ImageView? = null
    private var rotateView: FMRotateView? = null
    private var hostActivity: Activity? = null
    private var audioService: AudioService? = null
    /**
     * programId and audioId are the extras passed to the player on click, and audioId is also the
     * key loadCover() uses to drop stale results.
     */
    private var programId: String? = null
    private var audioId: String? = null
    /**
     * Set by bindTag(), and only used to label the tracking event in onClick().
     */
    private var currentPage: String? = null
    private var serviceBound = false
    /**
     * True from Glide's onLoadStarted until the cover is ready or has failed; while it is true,
     * refresh() returns at once.
     */
    private var coverLoading = false
    /**
     * True while the recommendation request is in flight, so refresh() does not send a second one.
     */
    private var requestPending = false
    private val requestQueue: RequestQueue
    /**
     * Used as a stack: the last container holds the bar, and release() hands it back to the one
     * before.
     */
    private val containerStack: LinkedList<ViewGroup>
    private var animateEnter: Boolean = false
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            serviceBound = false
            audioService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            serviceBound = true
            (service as AudioService.LocalBinder).getService().also {
                audioService = it
                // Registered for playback callbacks here, and removed in unbindActivity().
                audioService?.addListener(this@FMServiceImpl)
            }
        }
    }

    init {
        requestQueue = VolleyUtils.getRequestQueue()
        containerStack = LinkedList()
        animateEnter = true
    }

    override fun init(context: Context?) {

    }

    override fun bindActivity(activity: Activity) {
        hostActivity = activity.also {
            // Starting the service as well as binding it lets playback outlive the binding made
            // here, since unbindActivity() only unbinds.
            it.startService(Intent(it, AudioService::class.java))
            it.bindService(Intent(it, AudioService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
        // Inflated with no parent, so the bar is shown only once bindView() adds it to a
        // container.
        LayoutInflater.from(activity).inflate(R.layout.view_fm_floating_bar, null, false)
                .also {
                    floatingBar = it as FrameLayout
                    recommendView = it.findViewById(R.id.iv_recommend)
                    rotateView = it.findViewById(R.id.iv_rotate)
                }
    }

    override fun bindView(container: ViewGroup) {
        if (hostActivity == null) return
        (floatingBar?.parent as ViewGroup?)?.also {
            it.removeView(floatingBar)
        }
        container.addView(floatingBar)
        containerStack.add(container)
        // The dish spins at once if audio is already playing when the bar moves to a new page.
        if (audioService?.isBusy() == true) rotateView?.startRotation()
    }

    override fun refresh() {
        if (hostActivity == null) return
        if (coverLoading) return
        if (requestPending) return
        if (!animateEnter) return
        // If the service has not connected yet, refresh() does nothing at all.
        audioService?.also {
            if (it.getCurrentAudio() == null) {
                // With nothing loaded in the service, the audio saved in preferences as JSON is
                // shown instead.
                PreferenceUtils.getString2("fm_play_dish_info")
                        .also { json ->
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    Gson().fromJson<FMBean.DataBean.AudioInfoBean>(json, object : TypeToken<FMBean.DataBean.AudioInfoBean>() {
                                    }.type).also { item ->
                                        audioId = item.ID
                                        programId = item.PROGRAM_ID
                                        loadCover(item.AUDIO_IMG_URL)
                                        // As also is inline, this return leaves refresh() itself,
                                        // so a valid saved audio skips the service list and the
                                        // network request below.
                                        return
                                    }
                                } catch (ignored: JsonParseException) {
                                }
                            }
                        }
            }
            // Reached when there is no saved audio, or when it cannot be parsed; a non-empty list
            // means the service has a playlist to show.
            if (it.getAudioList() != null && !it.getAudioList()!!.isEmpty()) {
                programId = it.getCurrentAudio()?.PROGRAM_ID
                audioId = it.getCurrentAudio()?.ID
                loadCover(it.getCurrentAudio()?.AUDIO_IMG_URL)
                if (it.isBusy()) rotateView?.startRotation()
            } else {
                // Requests tagged with this object are cancelled first, so at most one
                // recommendation request is queued.
                requestQueue.also { queue -> queue.cancelAll(this) }
                requestPending = true
                val url = "http://api.radio.example/fmAppAudioFlip.do?pageNow=1"
                // The tag lets unbindActivity() cancel this request.
                StringRequest(url, this, this).apply { setTag(this@FMServiceImpl) }.also { req -> requestQueue.add(req) }
            }
        }
    }

    override fun bindTag(currentPage: String) {
        if (hostActivity == null) return
        this.currentPage = currentPage
        floatingBar?.visibility = View.VISIBLE
    }

    override fun hideBar() {
        if (hostActivity == null) return
        floatingBar?.visibility = View.INVISIBLE
    }

    override fun release() {
        if (hostActivity == null) return
        // Removes the bar from the top container and gives it back to the one below, if there is
        // one; an empty stack leaves it unattached.
        containerStack.pollLast()?.also {
            it.removeView(floatingBar)
        }
        containerStack.peekLast()?.also {
            it.addView(floatingBar)
        }
        if (audioService?.isBusy() == true) {
            rotateView?.startRotation()
        }
    }

    override fun unbindActivity() {
        if (hostActivity == null) return
        requestQueue.cancelAll(this)
        audioService?.also {
            it.removeListener(this)
        }
        // bindActivity() bound the connection, so it is unbound even before it has connected.
        hostActivity?.unbindService(serviceConnection)
        hostActivity = null
        containerStack.clear()
        floatingBar = null
        recommendView = null
        rotateView = null
        programId = null
        audioId = null
        currentPage = null
        serviceBound = false
        animateEnter = true
        coverLoading = false
        requestPending = false
    }

    override fun onClick(v: View?) {
        // The event is sent only when bindTag() has given a page name.
        if (currentPage != null) EventTracker.trackEvent("event_fm_play_entrance") { it["current_page"] = currentPage!! }
        ARouter.getInstance().build("/FM/FMPlayActivity")
                .withString("program_id", programId)
                .withString("audio_id", audioId)
                .navigation()
    }

    override fun onTrackChanged() {
        programId = audioService?.getCurrentAudio()?.PROGRAM_ID
        audioId = audioService?.getCurrentAudio()?.ID
        loadCover(audioService?.getCurrentAudio()?.AUDIO_IMG_URL)
        rotateView?.startRotation()
    }

    override fun onTrackCompleted() {
        rotateView?.stopRotation()
    }

    override fun onResponse(s: String?) {
        onResponse4GuessULike(s)
    }

    fun onResponse4GuessULike(s: String?) {
        // A response that arrives after the activity is destroyed is ignored; with no activity
        // bound, parsing goes on and loadCover() then returns early.
        if (hostActivity != null && ActivityUtils.isActivityDestroyed(hostActivity!!)) return
        requestPending = false
        val guessULikeBean = try {
            Gson().fromJson<GuessULikeBean>(s, object : TypeToken<GuessULikeBean>() {

            }.type)
        } catch (ignored: JsonParseException) {
            return
        }
        // Only a state of "1" counts as a valid reply, and only the first audio of the list is
        // used.
        if (guessULikeBean?.state == "1") {
            val data = guessULikeBean.data
            if (data != null) {
                val audioInfoList = data.audioInfoList
                if (audioInfoList != null && !audioInfoList.isEmpty()) {
                    programId = audioInfoList[0].PROGRAM_ID
                    audioId = audioInfoList[0].ID
                    loadCover(audioInfoList[0].AUDIO_IMG_URL)
                }
            }
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        requestPending = false
    }

    private fun loadCover(url: String?) {
        if (hostActivity == null || ActivityUtils.isActivityDestroyed(hostActivity!!)) return
        val resources = hostActivity!!.resources
        // Taken before the async load, so the callbacks can tell whether the track has changed
        // since the request was made.
        val requestAudioId = audioId
        val dishCover = BitmapFactory.decodeResource(resources, R.drawable.icon_cover_small_6)
        Glide.with(hostActivity!!)
                .load(url)
                .asBitmap()
                .placeholder(ResourcesCompat.getDrawable(resources, R.drawable.icon_cover_small_4, null))
                .override(dishCover.width, dishCover.height)
                .transform(RotateDishTransformation(resources, dishCover, hostActivity!!, hostActivity!!))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        // A result is dropped when the service's current audio no longer matches
                        // the audio it was requested for; with no current audio, any result is
                        // accepted.
                        if (audioService != null && audioService!!.getCurrentAudio() != null) {
                            val currentAudio = audioService!!.getCurrentAudio()
                            if (currentAudio?.ID != requestAudioId) return
                        }
                        coverLoading = false
                        // The entrance runs once per bind cycle. unbindActivity() sets animateEnter back to
                        // true, and while it is false refresh() does nothing.
                        if (animateEnter) {
                            animateEnter = false
                            floatingBar?.visibility = View.VISIBLE
                            // The recommend hint slides out only while it is attached and the
                            // FM_ENTER preference is still false.
                            if (recommendView?.parent != null && !PreferenceUtils.getBoolean2("FM_ENTER", false)) {
                                recommendView?.visibility = View.VISIBLE
                                // Animates translationX from 0 to the width of the parent. With a
                                // 300 px parent and the accelerating curve (t squared), the hint
                                // has moved 75 px after 750 ms and reaches 300 px at 1500 ms, then
                                // it is hidden.
                                val valueAnimator = ValueAnimator
                                        .ofFloat(0f, (recommendView?.parent as View).measuredWidth.toFloat())
                                        .also {
                                            it.setDuration(1500)
                                            it.interpolator = AccelerateInterpolator()
                                            it.addUpdateListener { animation -> recommendView?.translationX = animation.animatedValue.toString().toFloat() }
                                            it.addListener(object : AnimatorListenerAdapter() {
                                                override fun onAnimationEnd(animation: Animator?) {
                                                    recommendView?.visibility = View.GONE
                                                }
                                            })
                                        }
                                valueAnimator.start()
                            }
                        }
                        rotateView?.setBitmap(resource)
                        // The click listener is set only once a cover is shown, so a tap always
                        // carries the IDs that match it.
                        floatingBar?.setOnClickListener(this@FMServiceImpl)
                    }

                    // Clears the dish and disables taps while a matching load is running.
                    override fun onLoadStarted(placeholder: Drawable?) {
                        if (audioService != null && audioService!!.getCurrentAudio() != null) {
                            val currentAudio = audioService!!.getCurrentAudio()
                            if (currentAudio?.ID != requestAudioId) return
                        }
                        coverLoading = true
                        rotateView?.setBitmap(null)
                        floatingBar?.setOnClickListener(null)
                    }

                    // This callback does not check requestAudioId; any failure clears
                    // coverLoading, so refresh() can work again.
                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        coverLoading = false
                    }
                })
    }

    override fun onError2() {
        rotateView?.stopRotation()
    }

    override fun onStopped() {
        rotateView?.stopRotation()
    }

    override fun onPrepared2() {
        rotateView?.startRotation()
    }

    override fun onPaused() {
        rotateView?.stopRotation()
    }

    override fun onPlay() {
        rotateView?.startRotation()
    }

    override fun onProgress() {
    }

    // The discovery page has loaded: the dish gets its cover as on resume.
    override fun onHomePageLoaded() {
        refresh()
    }

    /**
     * Builds the dish image: background, fallback cover, the loaded cover cut to a circle, then
     * the dish overlay on top.
     */
    private class RotateDishTransformation(private val resources: Resources, private val coverBitmap: Bitmap, private val activity: Activity, context: Context) : BitmapTransformation(context) {

        /**
         * Glide uses this id as part of the cache key for the transformed bitmap.
         */
        override fun getId(): String {
            return "fm_rotate_view"
        }

        override fun transform(pool: BitmapPool?, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            var dishBg = BitmapFactory.decodeResource(resources, R.drawable.icon_cover_small_7)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.isFilterBitmap = true }
            val pooled = pool?.get(dishBg.width, dishBg.height, Bitmap.Config.ARGB_8888)
            // A pooled bitmap of the background's size is reused when Glide has one; otherwise a
            // new ARGB_8888 bitmap is made.
            val bitmap = if (pooled != null) pooled else Bitmap.createBitmap(dishBg.width, dishBg.height, Bitmap.Config.ARGB_8888)

            // dish bg
            var canvas = Canvas(bitmap).also { it.drawBitmap(dishBg, 0f, 0f, paint) }

            // dish cover
            canvas.drawBitmap(coverBitmap, (bitmap.width - coverBitmap.width) / 2f, (bitmap.height - coverBitmap.height) / 2f, paint)

            // dish cover mask
            val maskBitmap = Bitmap.createBitmap(dishBg.width, dishBg.height, Bitmap.Config.ARGB_8888)
            // The mask is an opaque circle of radius outWidth / 2, centred on the background.
            canvas = Canvas(maskBitmap).also { it.drawCircle(dishBg.width / 2f, dishBg.height / 2f, outWidth / 2f, paint) }
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            // With SRC_IN, only the parts of the cover inside the circle are kept. For a 200×200
            // background and a 120×120 output, the target rect is (40, 40, 160, 160) and the
            // circle has radius 60 at (100, 100).
            canvas.drawBitmap(toTransform, null, Rect((bitmap.width - outWidth) / 2, (bitmap.height - outHeight) / 2, (bitmap.width + outWidth) / 2, (bitmap.height + outHeight) / 2), paint)
            paint.xfermode = null
            canvas = Canvas(bitmap)
            // The round cover is drawn over the background and the fallback cover, with the
            // xfermode cleared first so it blends normally.
            canvas.drawBitmap(maskBitmap, 0f, 0f, paint)

            // rotate dish
            val dishBitmap = ResourcesCompat.getDrawable(resources, R.drawable.layer_list_fm_rotate_dish, null)!!
                    .run {
                        Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888).also {
                            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                            Canvas(it).also { canvas1 -> draw(canvas1) }
                        }
                    }

            canvas.drawBitmap(dishBitmap, (bitmap.width - dishBitmap.width) / 2f, (bitmap.height - dishBitmap.height) / 2f, paint)
            if (pooled != null && pooled != bitmap && !pool!!.put(pooled)) {
                pooled.recycle()
            }
            return bitmap
        }
    }

}
