/*
 * Dialog that shows how users split their guesses across options. create inflates the layout,
 * sizes the window and wires the close button. onCreate styles the pie chart, and bindPieData
 * fills the title, leading percentage and slices from a label-to-percentage map. The constructor
 * is private, so every instance comes from create with its content view already set, which the
 * findViewById calls rely on. show schedules an automatic dismiss after three seconds, and dismiss
 * cancels it, so a manual close leaves no pending callback.
 */
package com.welnetro.rank.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.welnetro.rank.R
import java.text.DecimalFormat

/**
 * @description 榜单猜结果
 */
@SuppressLint("SetTextI18n")
class RankChooseResultDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pieChart = findViewById<PieChart>(R.id.pie_chart)
        val legend = pieChart.legend
        legend.setEnabled(false)

        pieChart.setExtraOffsets(5f, 10f, 5f, 5f)

        pieChart.dragDecelerationFrictionCoef = 0.95f

        pieChart.setDrawCenterText(false)

        val description = pieChart.description
        description.setEnabled(false)

        pieChart.rotationAngle = 0f
        pieChart.isRotationEnabled = false
        pieChart.isHighlightPerTapEnabled = false

        pieChart.setDrawEntryLabels(true)
        pieChart.setEntryLabelColor(Color.parseColor("#333333"))
        pieChart.setEntryLabelTextSize(12f)

        // These offsets replace the 5/10/5/5 values set above, so 10 on every side is what takes
        // effect.
        pieChart.setExtraOffsets(10f, 10f, 10f, 10f)

        // Passing null clears any highlighted slice.
        pieChart.highlightValues(null)
    }

    fun bindPieData(map: Map<String, String>) {
        // Values that don't parse as floats rank as 0. For {"A":"30","B":"70"}, B is picked. The
        // let below runs only when maxBy yields a non-null entry.
        val maxEntry = map.maxBy { it.value.toFloatOrNull() ?: 0f }
        maxEntry?.let {
            // 第一名
            val tvTitle: TextView = findViewById(R.id.tv_title)
            tvTitle.text = maxEntry.key
            val tvPercent: TextView = findViewById(R.id.tv_percent)
            // Shows the raw string value rather than the parsed float, e.g. "70%用户选择".
            tvPercent.text = "${it.value}%用户选择"
            val entries = map.map {
                // Every map entry becomes a slice labelled with its key; unparsable values become
                // 0-sized slices.
                PieEntry(it.value.toFloatOrNull() ?: 0f, it.key)
            }
            val dataSet = PieDataSet(entries, null)

            val formatter = DecimalFormat("###,###,##0")
            // Slice values print with no decimal places and a percent sign appended.
            dataSet.setValueFormatter(com.github.mikephil.charting.formatter.PercentFormatter(formatter))

            dataSet.setSliceSpace(0f)
            dataSet.setSelectionShift(5f)

            dataSet.setColors(PIE_COLORS)

            // Both the labels and the values are drawn outside the slices, joined to them by value
            // lines.
            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)

            dataSet.setValueLineColor(Color.parseColor("#745AF2"))
            // Replaces the 5f set above, so 15f is the selection shift that applies.
            dataSet.setSelectionShift(15f)
            dataSet.setValueLinePart1Length(0.6f)

            val pieData = com.github.mikephil.charting.data.PieData(dataSet)
            pieData.setDrawValues(true)
            pieData.setValueTextSize(12f)
            pieData.setValueTextColor(Color.parseColor("#745AF2"))
            val pieChart = findViewById<PieChart>(R.id.pie_chart)
            pieChart.data = pieData
            // Redraws the chart so the new data is shown.
            findViewById<PieChart>(R.id.pie_chart).invalidate()
        }
    }

    /**
     * Handler() binds to the looper of the thread that first touches it, which is the thread
     * calling show or dismiss.
     */
    private val handler by lazy { Handler() }
    /**
     * The same Runnable instance is posted in show and removed in dismiss; removeCallbacks matches
     * by instance, so it must stay one field.
     */
    private val dismissRunnable = Runnable { this.dismiss() }

    override fun show() {
        // The 3000 ms timer is posted before the dialog appears; each call to show posts another
        // pending dismiss.
        handler.postDelayed(dismissRunnable, 3000)
        super.show()
    }

    override fun dismiss() {
        // Removes every pending post of dismissRunnable, so neither a manual close nor the timer's
        // own call leaves anything queued.
        handler.removeCallbacks(dismissRunnable)
        super.dismiss()
    }

    companion object Factory {
        /**
         * Five slice colours; with more slices, the data set reuses them in order.
         */
        private val PIE_COLORS = listOf(Color.parseColor("#26C6DA"), Color.parseColor("#1F89E5"), Color.parseColor("#64B5F6"), Color.parseColor("#90CAF9"), Color.parseColor("#745AF2"))
        fun create(context: Context): RankChooseResultDialog {
            val dialog = RankChooseResultDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_choose_category_result)

            // Full width, height fitting the content, then centred through the window attributes
            // below.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val window = dialog.window
            val layoutParams = window!!.attributes
            layoutParams.gravity = Gravity.CENTER
            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
            return dialog
        }
    }
}
