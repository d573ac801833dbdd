/*
 * Stores local-channel state in its own preference file. Cities go in as JSON strings the caller
 * has already built and come out parsed by CityModel, so setters and getters differ in type.
 * Weather records are kept per city by appending the city code to a fixed key prefix.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.protocol.model.local.CityModel;

import java.util.List;

/**
 * 本地频道相关的存储：城市列表、用户选择和显示的城市、上次提示的城市和各城市天气的时间记录。
 */
public class LocalPrefHelper {

    private static final String XML = "newssdk_local";
    private static final String KEY_CITY_LIST = "city_list";
    private static final String KEY_SELECT_CITY = "select_city";
    private static final String KEY_SHOW_CITY = "show_city";
    private static final String KEY_LAST_TIP_CITY = "last_tip_city";
    /**
     * Each weather prefix has the city c appended, so city "x" is stored under
     * "weather_cache_time_x".
     */
    private static final String KEY_WEATHER_CACHE_TIME = "weather_cache_time_";
    private static final String KEY_WEATHER_SHOW_TIME = "weather_show_time_";
    private static final String KEY_WEATHER_REQ_ID = "weather_req_id_";

    public static void setCityList(Context context, String json) {
        PrefWrapper.setString(context, KEY_CITY_LIST, json, XML);
    }

    public static List<CityModel> getCityList(Context context) {
        // Returns whatever CityModel.createListFromStr yields for the stored text, or for the ""
        // default when nothing is stored.
        return CityModel.createListFromStr(PrefWrapper.getString(context, KEY_CITY_LIST, "", XML));
    }

    public static void setSelectCity(Context context, String json) {
        PrefWrapper.setString(context, KEY_SELECT_CITY, json, XML);
    }

    /**
     * Select and show cities use separate keys, so the chosen city and the displayed city can
     * differ.
     */
    public static CityModel getSelectCity(Context context) {
        return CityModel.createFromStr(PrefWrapper.getString(context, KEY_SELECT_CITY, "", XML));
    }

    public static void setShowCity(Context context, String json) {
        PrefWrapper.setString(context, KEY_SHOW_CITY, json, XML);
    }

    public static CityModel getShowCity(Context context) {
        return CityModel.createFromStr(PrefWrapper.getString(context, KEY_SHOW_CITY, "", XML));
    }

    public static void setLastTipCity(Context context, String json) {
        PrefWrapper.setString(context, KEY_LAST_TIP_CITY, json, XML);
    }

    public static CityModel getLastTipCity(Context context) {
        return CityModel.createFromStr(PrefWrapper.getString(context, KEY_LAST_TIP_CITY, "", XML));
    }

    public static void setCityLastWeatherCacheTime(Context context, String c, long time) {
        // Writes are per city; setting one city's time leaves other cities untouched.
        PrefWrapper.setLong(context, KEY_WEATHER_CACHE_TIME + c, time, XML);
    }

    public static long getCityLastWeatherCacheTime(Context context, String c) {
        // A city with no record reads as 0.
        return PrefWrapper.getLong(context, KEY_WEATHER_CACHE_TIME + c, 0, XML);
    }

    public static void setCityLastWeatherShowTime(Context context, String c, String time) {
        PrefWrapper.setString(context, KEY_WEATHER_SHOW_TIME + c, time, XML);
    }

    public static String getCityLastWeatherShowTime(Context context, String c) {
        // Show time is kept as a string, while cache time is a long.
        return PrefWrapper.getString(context, KEY_WEATHER_SHOW_TIME + c, "", XML);
    }

    public static void setCityLastWeatherReqId(Context context, String c, String id) {
        PrefWrapper.setString(context, KEY_WEATHER_REQ_ID + c, id, XML);
    }

    public static String getCityLastWeatherReqId(Context context, String c) {
        // Keyed per city like the times, with "" passed as the default.
        return PrefWrapper.getString(context, KEY_WEATHER_REQ_ID + c, "", XML);
    }
}
