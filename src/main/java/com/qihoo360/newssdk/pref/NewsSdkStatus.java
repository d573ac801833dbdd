/*
 * Typed get and set pairs over one preference file, each pair sharing a single key constant. Times
 * are longs read with a default of 0, strings are read with a default of "", and booleans use a
 * default the caller passes in. The strings hold whatever the caller serialized, such as channel
 * or city JSON; nothing here parses them.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * SDK 全局状态：频道、定位、城市、sqid 及各项检查时间。
 */
public class NewsSdkStatus {

    private static final String XML = "newssdk_status";

    private static final String KEY_LAST_CHECK_CHANNELS_TIME = "last_check_channels_time";
    private static final String KEY_LAST_CHECK_VIDEO_CHANNELS_TIME = "last_check_video_channels_time";
    private static final String KEY_LAST_CHECK_LOCATION_TIME = "last_check_location_time";
    private static final String KEY_LAST_QUERYED_SQID_TIME = "last_queryed_sqid_time";
    private static final String KEY_LAST_SCROLL_REPORT_TIME = "last_scroll_report_time";
    private static final String KEY_LAST_QUERED_CHANNELS = "last_quered_channels";
    private static final String KEY_LAST_QUERED_CHANNELS_EXT = "last_quered_channels_ext";
    private static final String KEY_LAST_QUERED_CHANNELS_UPDATE = "last_quered_channels_update";
    private static final String KEY_CURRENT_CITY = "current_city";
    private static final String KEY_CURRENT_LOCATION = "current_location";
    private static final String KEY_CURRENT_SQID = "current_sqid";
    private static final String KEY_SHOW_ADD_NEW_CHANNEL_GUIDE = "show_add_new_channel_guide";
    private static final String KEY_SHOW_ADD_RED_DOT = "show_add_red_dot";

    /**
     * A channel check that was never recorded reads as 0.
     */
    public static long getLastCheckChannelsTime(Context context) {
        return PrefWrapper.getLong(context, KEY_LAST_CHECK_CHANNELS_TIME, 0, XML);
    }

    public static void setLastCheckChannelsTime(Context context, long time) {
        PrefWrapper.setLong(context, KEY_LAST_CHECK_CHANNELS_TIME, time, XML);
    }

    /**
     * Video channel checks keep their own time, separate from the regular channel check.
     */
    public static long getLastCheckVideoChannelsTime(Context context) {
        return PrefWrapper.getLong(context, KEY_LAST_CHECK_VIDEO_CHANNELS_TIME, 0, XML);
    }

    public static void setLastCheckVideoChannelsTime(Context context, long time) {
        PrefWrapper.setLong(context, KEY_LAST_CHECK_VIDEO_CHANNELS_TIME, time, XML);
    }

    /**
     * Location checks keep their own time, separate from the stored location itself.
     */
    public static long getLastCheckLocationTime(Context context) {
        return PrefWrapper.getLong(context, KEY_LAST_CHECK_LOCATION_TIME, 0, XML);
    }

    public static void setLastCheckLocationTime(Context context, long time) {
        PrefWrapper.setLong(context, KEY_LAST_CHECK_LOCATION_TIME, time, XML);
    }

    /**
     * The sqid query time is stored apart from the sqid value kept under KEY_CURRENT_SQID.
     */
    public static long getLastQueryedSqidTime(Context context) {
        return PrefWrapper.getLong(context, KEY_LAST_QUERYED_SQID_TIME, 0, XML);
    }

    public static void setLastQueryedSqidTime(Context context, long time) {
        PrefWrapper.setLong(context, KEY_LAST_QUERYED_SQID_TIME, time, XML);
    }

    /**
     * Scroll report time is stored as the long the caller passes in; nothing here compares it.
     */
    public static long getLastScrollReportTime(Context context) {
        return PrefWrapper.getLong(context, KEY_LAST_SCROLL_REPORT_TIME, 0, XML);
    }

    public static void setLastScrollReportTime(Context context, long time) {
        PrefWrapper.setLong(context, KEY_LAST_SCROLL_REPORT_TIME, time, XML);
    }

    /**
     * The channel list, its ext and its update data sit under three separate keys and are written
     * independently of one another.
     */
    public static String getLastQueredChannels(Context context) {
        return PrefWrapper.getString(context, KEY_LAST_QUERED_CHANNELS, "", XML);
    }

    public static void setLastQueredChannels(Context context, String json) {
        PrefWrapper.setString(context, KEY_LAST_QUERED_CHANNELS, json, XML);
    }

    public static String getLastQueredChannelsExt(Context context) {
        return PrefWrapper.getString(context, KEY_LAST_QUERED_CHANNELS_EXT, "", XML);
    }

    public static void setLastQueredChannelsExt(Context context, String json) {
        PrefWrapper.setString(context, KEY_LAST_QUERED_CHANNELS_EXT, json, XML);
    }

    public static String getLastQueredChannelsUpdate(Context context) {
        return PrefWrapper.getString(context, KEY_LAST_QUERED_CHANNELS_UPDATE, "", XML);
    }

    public static void setLastQueredChannelsUpdate(Context context, String json) {
        PrefWrapper.setString(context, KEY_LAST_QUERED_CHANNELS_UPDATE, json, XML);
    }

    /**
     * City and location are kept as raw strings here, unlike LocalPrefHelper, which parses its
     * cities through CityModel.
     */
    public static String getCurrentCity(Context context) {
        return PrefWrapper.getString(context, KEY_CURRENT_CITY, "", XML);
    }

    public static void setCurrentCity(Context context, String json) {
        PrefWrapper.setString(context, KEY_CURRENT_CITY, json, XML);
    }

    public static String getCurrentLocation(Context context) {
        return PrefWrapper.getString(context, KEY_CURRENT_LOCATION, "", XML);
    }

    public static void setCurrentLocation(Context context, String json) {
        PrefWrapper.setString(context, KEY_CURRENT_LOCATION, json, XML);
    }

    /**
     * Reads as "" until a sqid has been set.
     */
    public static String getCurrentSqid(Context context) {
        return PrefWrapper.getString(context, KEY_CURRENT_SQID, "", XML);
    }

    public static void setCurrentSqid(Context context, String sqid) {
        PrefWrapper.setString(context, KEY_CURRENT_SQID, sqid, XML);
    }

    /**
     * The caller's default decides the value returned before the flag has been stored.
     */
    public static boolean getShowAddNewChannelGuide(Context context, boolean defValue) {
        return PrefWrapper.getBoolean(context, KEY_SHOW_ADD_NEW_CHANNEL_GUIDE, defValue, XML);
    }

    public static void setShowAddNewChannelGuide(Context context, boolean show) {
        PrefWrapper.setBoolean(context, KEY_SHOW_ADD_NEW_CHANNEL_GUIDE, show, XML);
    }

    /**
     * Like the guide flag, the red-dot flag falls back to the caller's default until it is set.
     */
    public static boolean getShowAddRedDot(Context context, boolean defValue) {
        return PrefWrapper.getBoolean(context, KEY_SHOW_ADD_RED_DOT, defValue, XML);
    }

    public static void setShowAddRedDot(Context context, boolean show) {
        PrefWrapper.setBoolean(context, KEY_SHOW_ADD_RED_DOT, show, XML);
    }

    public static void setMediaNoRedDotClicked(Context context, boolean clicked) {
    }
}
