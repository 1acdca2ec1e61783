/*
 * Converts the wrapped Calendar's instant to an ICU ChineseCalendar on each toString call. The
 * zero-based month indexes MONTHS directly, and a leap month gets a prefix. The day is split into
 * a tens table and a units table, with 10, 20 and 30 handled separately.
 */
package com.welnetro.wiki.util;

import android.icu.util.ChineseCalendar;
import android.os.Build;

import java.util.Calendar;

/**
 * Formats a day as its Chinese lunar date, e.g. "二月初六" or "闰四月十五". Below Android 7.0, which has
 * no Chinese calendar, the text is empty.
 */
public class CalendarFormatter {
    /**
     * Indexed by the zero-based lunar month: 0 is the first month and 11 the twelfth.
     */
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final Calendar calendar;

    public CalendarFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public String toString() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        ChineseCalendar chinese = new ChineseCalendar(calendar.getTime());
        int month = chinese.get(ChineseCalendar.MONTH);
        int day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        // IS_LEAP_MONTH reads 1 inside a leap month and 0 otherwise.
        boolean leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        String dayText;
        // The round days need their own text because UNITS[0] is 十, so the table rule would give
        // 十十 for 10 and 廿十 for 20.
        if (day == 10) {
            dayText = "初十";
        } else if (day == 20) {
            dayText = "二十";
        } else if (day == 30) {
            dayText = "三十";
        } else {
            // Day 6 gives 初六, day 15 gives 十五 and day 21 gives 廿一.
            dayText = TENS[day / 10] + UNITS[day % 10];
        }
        return (leap ? "闰" : "") + MONTHS[month] + "月" + dayText;
    }
}
