/*
 * Three ChooseAreaAdapter columns are chained by click listeners. When setSelectedPosition returns
 * true, a province click loads that province's cities and clears the districts, and a city click
 * loads that city's districts. A district click reports the choice and dismisses the pop-up. The
 * companion parses the area data once for all instances and reads names by index: each province
 * has name and city, and each city has name and an area array of strings. setSelectedArea rebuilds
 * the columns for a saved choice, and getAreaText turns indexes back into text.
 */
package com.welnetro.wiki.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.welnetro.baike3g.R
import com.welnetro.base.BaseApplication
import com.welnetro.wiki.adapter.ChooseAreaAdapter
import org.json.JSONArray

/**
 * Bottom pop-up for picking a province, a city and a district, one column each. Picking a district
 * hands the three indexes and the address text to the callback and closes the pop-up. The areas
 * come from the asset area.json.
 */
class ChooseAreaPopupWindow(context: Context, private val callback: (Int, Int, Int, String) -> Unit) : PopupWindow(context) {

    /**
     * The selected positions of these adapters hold the current choice; the district click handler
     * reads them.
     */
    private val provinceAdapter = ChooseAreaAdapter()
    private val cityAdapter = ChooseAreaAdapter()
    private val areaAdapter = ChooseAreaAdapter()

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_choose_area, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // A fixed 320dp height converted with the display density; density 3 gives 960px.
        height = (320 * context.resources.displayMetrics.density).toInt()
        // Being focusable lets the pop-up take the back key, and outside touches dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))

        provinceAdapter.setOnItemClickListener { _, _, position ->
            if (provinceAdapter.setSelectedPosition(position)) {
                // The new city list replaces the old one, and the district column is emptied
                // because its city no longer applies.
                cityAdapter.setNewData(cityNames(position))
                areaAdapter.setNewData(null)
            }
        }
        cityAdapter.setOnItemClickListener { _, _, position ->
            if (cityAdapter.setSelectedPosition(position)) {
                // The province index is read from provinceAdapter, so the districts belong to the
                // province whose cities are shown.
                areaAdapter.setNewData(areaNames(provinceAdapter.getSelectedPosition(), position))
            }
        }
        areaAdapter.setOnItemClickListener { _, _, position ->
            areaAdapter.setSelectedPosition(position)
            val province = provinceAdapter.getSelectedPosition()
            val city = cityAdapter.getSelectedPosition()
            // Indexes 0, 1 and 2 give the name of province 0, then its city 1, then that city's
            // area 2, joined into one string.
            callback(province, city, position, getAreaText(province, city, position))
            dismiss()
        }
        setUp(view.findViewById(R.id.rv_province), provinceAdapter)
        setUp(view.findViewById(R.id.rv_city), cityAdapter)
        setUp(view.findViewById(R.id.rv_area), areaAdapter)
        view.findViewById<View>(R.id.tv_area_cancel).setOnClickListener { dismiss() }

        // At first only the province column is filled; the other two wait for clicks.
        provinceAdapter.setNewData(provinceNames())
    }

    private fun setUp(recyclerView: RecyclerView, adapter: ChooseAreaAdapter) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    /**
     * Shows the lists for an earlier choice; -1 leaves that column and the ones after it empty.
     */
    fun setSelectedArea(province: Int, city: Int, area: Int) {
        // All columns are reset first so that no list from an earlier choice stays on screen.
        provinceAdapter.setNewData(provinceNames())
        cityAdapter.setNewData(null)
        areaAdapter.setNewData(null)
        // For example, (3, -1, -1) selects province 3 and shows its cities, with no city selected
        // and no districts.
        if (province < 0) return
        provinceAdapter.setSelectedPosition(province)
        cityAdapter.setNewData(cityNames(province))
        if (city < 0) return
        cityAdapter.setSelectedPosition(city)
        areaAdapter.setNewData(areaNames(province, city))
        if (area < 0) return
        areaAdapter.setSelectedPosition(area)
    }

    companion object {
        /**
         * Parsed from the application's assets on first access and kept for the process. A missing
         * or malformed file makes that access throw.
         */
        private val areas: JSONArray by lazy {
            val text = BaseApplication.getInstance().assets.open("area.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
            JSONArray(text)
        }

        private fun provinceNames(): List<String> =
                (0 until areas.length()).map { areas.getJSONObject(it).getString("name") }

        private fun cityNames(province: Int): List<String> {
            val cities = areas.getJSONObject(province).getJSONArray("city")
            return (0 until cities.length()).map { cities.getJSONObject(it).getString("name") }
        }

        private fun areaNames(province: Int, city: Int): List<String> {
            val list = areas.getJSONObject(province).getJSONArray("city").getJSONObject(city).getJSONArray("area")
            return (0 until list.length()).map { list.getString(it) }
        }

        /**
         * The address text of a choice, e.g. "广东省广州市天河区", or "请选择 >" when nothing is
         * chosen.
         */
        fun getAreaText(province: Int, city: Int, area: Int): String {
            // A non-negative index outside the data makes the JSON lookups throw JSONException.
            if (province < 0 || city < 0 || area < 0) return "请选择 >"
            // The three names are joined with no separator.
            return provinceNames()[province] + cityNames(province)[city] + areaNames(province, city)[area]
        }
    }
}
