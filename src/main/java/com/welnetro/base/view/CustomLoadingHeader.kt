/*
 * A pull-down header for SmartRefreshLayout that shows a GIF, a state label and a last-updated
 * time. The refresh layout drives it through callbacks. onStartAnimator starts the GIF when
 * refreshing begins, onStateChanged sets the label for the pull, release and refreshing states,
 * and onFinish stamps the current time and stops the GIF again. Pull distance, colors and
 * horizontal drag are ignored because those callbacks are empty.
 */
package com.welnetro.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welnetro.base.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import java.util.Calendar
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

@SuppressLint("SetTextI18n")
class CustomLoadingHeader(context: Context, attr: AttributeSet) : FrameLayout(context, attr), RefreshHeader {
    private val gifImageView: GifImageView
    private val stateText: TextView
    private val updateTimeText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_loading_layout, this, true)
        // The layout's image must be a GifDrawable or the cast below throws. It is stopped so the
        // GIF stays still until onStartAnimator starts it.
        gifImageView = findViewById(R.id.gif_image_view)
        (gifImageView.drawable as GifDrawable).stop()
        stateText = findViewById(R.id.tv_state)
        updateTimeText = findViewById(R.id.tv_update_time)
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // With Translate, the library moves the header along with the content as it is pulled.
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun onReleasing(percent: Float, offset: Int, height: Int, extra: Int) {

    }

    /**
     * This is the only place the GIF starts; init and onFinish both stop it.
     */
    override fun onStartAnimator(layout: RefreshLayout, height: Int, extra: Int) {
        (gifImageView.drawable as GifDrawable).start()
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * The time label may start hidden, so it is shown here on the first finish. Hour and minute
     * are zero-padded to two digits, so 9:05 in local time becomes "09:05". The day part of the
     * text is fixed and not taken from the calendar. Returning 0 asks for no extra delay before
     * the header closes.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        if (updateTimeText.visibility == View.GONE)
            updateTimeText.visibility = View.VISIBLE
        val calendar = Calendar.getInstance()
        var hour = calendar.get(Calendar.HOUR_OF_DAY).toString()
        if (hour.length == 1)
            hour = "0$hour"

        var minute = calendar.get(Calendar.MINUTE).toString()
        if (minute.length == 1)
            minute = "0$minute"
        updateTimeText.text = "最后更新：今天$hour:$minute"
        (gifImageView.drawable as GifDrawable).stop()
        return 0
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extra: Int) {

    }

    @SuppressLint("SetTextI18n")
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Any other state keeps the label text set by the last matching state.
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                stateText.text = "下拉刷新"
            }
            RefreshState.Refreshing -> {
                stateText.text = "正在刷新"
            }
            RefreshState.ReleaseToRefresh -> {
                stateText.text = "释放刷新"
            }
            else -> {
            }
        }
    }

    override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {

    }

    override fun onPulling(percent: Float, offset: Int, height: Int, extra: Int) {

    }
}
