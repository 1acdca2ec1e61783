package com.welnetro.wiki.util

import java.util.Calendar

/**
 * Render a [date] in milliseconds as either "今天" (if it is today) or
 * "YYYY/M/D" for any other day.
 */
fun formatDateLabel(date: Long): String {
    val today = Calendar.getInstance()
    val todayYear = today.get(Calendar.YEAR)
    val todayMonth = today.get(Calendar.MONTH)
    val todayDay = today.get(Calendar.DAY_OF_MONTH)

    val other = Calendar.getInstance()
    other.timeInMillis = date
    val otherYear = other.get(Calendar.YEAR)
    val otherMonth = other.get(Calendar.MONTH)
    val otherDay = other.get(Calendar.DAY_OF_MONTH)
    return if (todayYear == otherYear && todayMonth == otherMonth && todayDay == otherDay) {
        "今天"
    } else {
        "$otherYear/${otherMonth + 1}/$otherDay"
    }
}
