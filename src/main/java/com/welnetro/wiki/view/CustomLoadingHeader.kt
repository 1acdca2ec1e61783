/*
 * A pull-to-refresh header for SmartRefreshLayout that shows a GIF, a state label and a
 * last-update label from an inflated layout. The GIF is stopped right after inflation, started
 * when the refresh animation begins, and stopped in onFinish. onFinish also reveals the update
 * label with the current time. onStateChanged switches the label among the pull, release and
 * refreshing texts.
 */
package com.welnetro.wiki.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welnetro.fm.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import java.util.Calendar
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class CustomLoadingHeader(context: Context, attr: AttributeSet) : FrameLayout(context, attr), RefreshHeader{

    private val gifImage: GifImageView
    private val stateText: TextView
    private val updateTimeText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_loading_layout, this, true)
        gifImage = findViewById(R.id.gif_image_view)
        (gifImage.drawable as GifDrawable).stop()
        stateText = findViewById(com.welnetro.lore.R.id.tv_state)
        updateTimeText = findViewById(R.id.tv_update_time)
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate makes the header move with the pulled content.
        return SpinnerStyle.Translate
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        val drawable = gifImage.drawable as GifDrawable
        drawable.start()
    }

    /**
     * success is not used, so a failed refresh also stamps the time.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (updateTimeText.visibility == View.GONE) {
            updateTimeText.visibility = View.VISIBLE
        }
        val c = Calendar.getInstance()
        // Hour and minute are zero-padded to two digits, so 9:05 shows as 09:05.
        var hour = c.get(Calendar.HOUR_OF_DAY).toString()
        if (hour.length == 1) {
            hour = "0$hour"
        }
        var min = c.get(Calendar.MINUTE).toString()
        if (min.length == 1) {
            min = "0$min"
        }
        // The label always says today, since it shows the time of this finish.
        updateTimeText.text = "最后更新：" + "今天" + hour + ":" + min
        (gifImage.drawable as GifDrawable).stop()
        // Returns 0, so no extra delay is asked for before the header closes.
        return 0
    }

    /**
     * Drag progress is ignored; the header reacts only to state changes and to start and finish.
     */
    override fun onPulling(percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onReleasing(percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // States not listed, such as None or RefreshFinish, leave the text unchanged.
        when(newState){
            RefreshState.PullDownToRefresh -> stateText.text = "下拉刷新"
            RefreshState.ReleaseToRefresh -> stateText.text = "释放刷新"
            RefreshState.Refreshing -> stateText.text = "正在刷新"
            else -> {}
        }
    }
}
