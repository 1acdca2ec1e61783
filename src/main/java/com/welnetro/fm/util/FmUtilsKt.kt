/*
 * String extensions that build page and program links from an id and reformat timestamps for
 * display.
 */
package com.welnetro.fm.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Appends .html to the receiver under the site's base path.
 */
fun String.buildPageUrl(): String {
    return "http://fm.encyclopedia.example/$this.html"
}

/**
 * Passes the receiver as the programId query parameter.
 */
fun String.buildProgramUrl(): String {
    return "http://fm.encyclopedia.example/fmInfo.do?action=show&programId=$this"
}

/** Formats a timestamp as MM-dd within the current year, otherwise as yyyy-MM-dd. */
fun String.formatDate(): String {
    // Input that fails to parse logs its stack trace and yields an empty string.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S", Locale.getDefault())
    val date: Date
    try {
        date = simpleDateFormat.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

    // The current year is read before calendar.time is overwritten with the parsed date.
    val calendar = Calendar.getInstance()
    val currentYear = calendar.get(Calendar.YEAR)
    calendar.time = date
    val tmpDateFormat: SimpleDateFormat
    if (calendar.get(Calendar.YEAR) == currentYear) {
        tmpDateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
    } else {
        tmpDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
    return tmpDateFormat.format(date)
}
