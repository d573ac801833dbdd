/*
 * Formats timestamps for display. It chooses between 12- and 24-hour patterns from the device's
 * TIME_12_24 setting, and it drops the month/day part when the time falls on the current day.
 * getFormattedDate combines the setting check with the two formatters.
 */
package com.qihoo.msadsdk.utils;

import android.provider.Settings;
import android.text.format.Time;

import com.qihoo.msadsdk.MSAdPlugin;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 与时间相关的工具类
 */
public class DateUtils {
    private static final String TIME_FORMAT_24_TODAY = "HH:mm";
    private static final String DATE_FORMAT_24_OTHER_DAYS = "MM/dd HH:mm";
    private static final String TIME_FORMAT_12_TODAY = "hh:mm a";
    private static final String DATE_FORMAT_12_OTHER_DAYS = "MM/dd hh:mm a";


    public static String getFormattedDate(long dateTime) {
        boolean is24 = isTimeFormatted24();
        if (is24) {
            return getTime24(dateTime);
        } else {
            return getTime12(dateTime);
        }
    }

    /**
     * 转化 成 指定格式的 日期串
     *
     * @param dateTime
     * @return
     */
    public static String getTime24(long dateTime) {
        String pattern;
        // A timestamp at 14:05 on 7 March gives "14:05" if that day is today and "03/07 14:05"
        // otherwise.
        if (android.text.format.DateUtils.isToday(dateTime)) {
            // Today
            pattern = TIME_FORMAT_24_TODAY;
        } else {
            // Not today
            pattern = DATE_FORMAT_24_OTHER_DAYS;
        }

        // Builds a new formatter on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(dateTime));
    }

    /**
     * 转化 成 指定格式的 日期串
     *
     * @param dateTime
     * @return
     */
    public static String getTime12(long dateTime) {
        String pattern;
        // For 14:05 today this gives "02:05" plus the locale's AM/PM marker, e.g. "02:05 PM" in an
        // English locale.
        if (android.text.format.DateUtils.isToday(dateTime)) {
            // Today
            pattern = TIME_FORMAT_12_TODAY;
        } else {
            // Not today
            pattern = DATE_FORMAT_12_OTHER_DAYS;
        }

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(dateTime));
    }

    /**
     * 检查 是否 24 HOUR
     *
     * @return
     */
    public static boolean isTimeFormatted24() {
        try {
            String timeFormat = Settings.System
                    .getString(MSAdPlugin.sAppContext.getContentResolver(), Settings.System.TIME_12_24);
            // Only the exact value "24" counts; an unset setting reads as null and means 12-hour.
            return timeFormat != null && timeFormat.equals("24") ? true : false;
        } catch (Exception e) {
            // Any failure, such as a null application context, falls back to the 12-hour form.
            return false;
        }
    }

    /**
     * 是不是 今天
     *
     * @param date
     * @return
     */
    public static boolean isToday(long date) {
        // Compares calendar year, month and day of month in the default time zone and ignores the
        // time of day, so 00:01 and 23:59 on the current date both count as today.
        Time time = new Time();
        time.set(date);

        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.set(System.currentTimeMillis());
        return (thenYear == time.year) && (thenMonth == time.month) && (thenMonthDay == time.monthDay);
    }
}
