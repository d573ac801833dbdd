/*
 * Turns timestamps into relative-time labels built from string resources, converts between
 * millisecond counts and colon-separated clock text, and records per-item click flags in a
 * preference file. Both stamp formatters read a 10-digit value as seconds and scale it to
 * milliseconds. saveClick and getClick key the flag by publishTime. cleanSafereportClick later
 * reads those keys back as seconds and drops the ones at least SAFEREPORT_TIME old.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.video.net.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static final String TAG = "TimeUtils";

    private static final String XML_FILE = "apull_safereport_t1007_click";
    /**
     * Three days in seconds, which is 259200.
     */
    public static final long SAFEREPORT_TIME = 3 * 24 * 60 * 60;

    public static String getStampDescription(Context context, long timeStamp, int time_min,
            int time_hour, int time_day) {
        if (timeStamp < 0)
            return null;
        // A 10-digit value is read as seconds, so 1500000000 becomes 1500000000000 ms.
        if (String.valueOf(timeStamp).length() == 10) {
            timeStamp = timeStamp * 1000;
        }
        int before_sec = (int) ((System.currentTimeMillis() - timeStamp) / 1000);
        // A timestamp in the future gives a negative age and reads as just now.
        if (before_sec < 0)
            return context.getString(R.string.time_justnow);
        // The thresholds are given in minutes, hours and days. Months are 30-day blocks and years
        // are 12 of those, so 400 days gives 13 months and then 1 year.
        if (before_sec >= time_day * 24 * 60 * 60) {
            int days = before_sec / 24 / 60 / 60;
            if (days < 30) {// display as [days]days before
                return days + context.getString(R.string.time_days_before);
            } else {
                int months = days / 30;
                if (months < 12) {// display as [months]months before
                    return months + context.getString(R.string.time_mouths_before);
                } else {// display as more than years
                    return months / 12 + context.getString(R.string.time_years_before);
                }
            }
        } else if (before_sec >= time_hour * 60 * 60) {// display as [hours]hours before
            return before_sec / 60 / 60 + context.getString(R.string.time_hours_before);
        } else if (before_sec >= time_min * 60) {// display as [mins]mins before
            return before_sec / 60 + context.getString(R.string.time_minutes_before);
        } else {// display as just now
            return context.getString(R.string.time_justnow);
        }
    }

    public static String getStampDescription(Context context, long timeStamp,
            String defaultdes) {
        // With every threshold at 1, an age of 90 seconds gives "1" plus the minutes suffix. null
        // comes back only for a negative stamp.
        String time = getStampDescription(context, timeStamp, 1, 1, 1);

        return time == null ? defaultdes : time;
    }
    
    public static String transforSecond(int time) {
        // The input is in milliseconds. 3725000 becomes 3725 s and gives "01:02:05". Under an hour
        // the hour part is left out, so 65000 gives "01:05".
        time = time /1000;
        DecimalFormat decimalFormat=new DecimalFormat("00");
        StringBuilder sb = new StringBuilder();
        String h = "00";
        if (time / 3600 > 0) {// time >= 3600, convert to hh:mm:ss matching [HH:MM:SS]
           h = decimalFormat.format(time / 3600);
           sb.append(h + ":");
        }
        time = time % 3600;
        sb.append(decimalFormat.format(time / 60) + ":");
        sb.append(decimalFormat.format(time % 60));
        return sb.toString();

    }

    public static int transforTime(String value) {
        int index = 0;
        if (value == null) {
            return index;
        }
        try {
            String[] data = value.split(":");
            for (int i = 0; i < data.length; i++) {
                // Parts are read from the right as seconds, minutes and hours, so "01:02:05" gives
                // 5 + 2*60 + 1*3600 = 3725. On a parse error the sum of the parts already read is
                // returned, so "x:30" gives 30. null gives 0.
                index += Integer.valueOf(data[data.length - i - 1]) * Math.pow(60, i);
            }
        } catch (Exception ex) {
        }
        return index;
    }

    public static String getNewsStampDescription(Context context, String timeStamp) {
        // timeStamp must be non-null and numeric, because a bad value makes parseLong throw.
        if (timeStamp.length() == 10) {
            timeStamp = timeStamp + "000";
        }
        Long time = Long.parseLong(timeStamp);
        if (time < 0)
            return null;
        int before_sec = (int) (System.currentTimeMillis() / 1000 - time / 1000);
        // 60s以内 刚刚；
        if (before_sec < 60) {
            return context.getString(R.string.time_justnow);
        }
        // 60分钟以内 xx分钟前；
        if (before_sec / 60 < 60) {
            return before_sec / 60 + context.getString(R.string.time_minutes_before);
        }
        // 24小时以内 xx小时前；
        if (before_sec / 60 / 60 < 24) {
            return before_sec / 60 / 60 + context.getString(R.string.time_hours_before);
        }
        // 48小时以内 昨天11:02；
        if (before_sec / 60 / 60 < 48) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(time);
            return context.getString(R.string.time_yesterday) + formatter.format(curDate);
        }
        // 72小时以内 前天HH:mm；更早：今年内 MM-dd HH:mm，否则 yy-MM-dd HH:mm
        if (before_sec / 60 / 60 < 72) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(time);
            return context.getString(R.string.time_day_before_yesterday) + formatter.format(curDate);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date curDate = new Date(time);
            Date now = new Date(System.currentTimeMillis());
            // Older stamps drop the year only when it matches the current year.
            if (curDate.getYear() == now.getYear()) {
                formatter = new SimpleDateFormat("MM-dd HH:mm");
            }
            return formatter.format(curDate);
        }

    }

    public static String getNewsStampDescription(Context context, String timeStamp,
            String defaultdes) {

        String time = getNewsStampDescription(context, timeStamp);

        return time == null ? defaultdes : time;
    }


    public static void saveClick(Context context, long publishTime, boolean isClick) {
        Logger.d(TAG, "save click publishTime = " + publishTime + " isClick = " + isClick);
        PrefWrapper.setBoolean(context, Long.toString(publishTime), isClick, XML_FILE);
    }
    
    public static boolean getClick(Context context, long publishTime) {
        return PrefWrapper.getBoolean(context, Long.toString(publishTime), false, XML_FILE);
    }

    public static void cleanSafereportClick(Context context) {
        try {
            // Keys are parsed as seconds and compared with the current time in seconds. A key that
            // is not a number throws and ends the loop, so keys not yet visited stay until a later
            // call.
            for (String d : PrefWrapper.getKeys(context, XML_FILE)) {
                Logger.d(TAG, "cleanClick key = " + d);
                if (TextUtils.isEmpty(d)) {
                    continue;
                }
                long currentTime = System.currentTimeMillis() / 1000;
                long iTime = Long.parseLong(d);
                if (currentTime - iTime >= SAFEREPORT_TIME) {
                    Logger.d(TAG, "cleanClick remove key = " + d);
                    PrefWrapper.removeKey(context, d, XML_FILE);
                }
            }
        } catch (Exception ex) {

        }
    }
}
