/*
 * Holds one day's forecast: three string fields plus nested Day, Night and PM25 objects, with list
 * forms for many days. Parsing flows from text to JSON to create, which hands each nested object
 * to that class's own create. toJson mirrors this by calling each nested class's toJson. The list
 * methods apply create and toJson per element, skipping entries that yield null.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather {
    public String date;
    public String week;
    public String nongli;
    public Day day;
    public Night night;
    public PM25 pm25;

    public Weather() {
    }

    /**
     * Empty or unparsable text gives null, because the exception from the JSONObject constructor
     * is caught here.
     */
    public static Weather create(String weatherStr) {
        if (TextUtils.isEmpty(weatherStr)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(weatherStr);
            return create(jo);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * optJSONObject returns null when a nested key is missing or not an object, and each nested
     * create then returns null. For example, input without "pm25" leaves pm25 null, while date,
     * week and nongli fall back to empty strings.
     */
    public static Weather create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        Weather newWeather = new Weather();
        newWeather.date = jo.optString("date");
        newWeather.week = jo.optString("week");
        newWeather.nongli = jo.optString("nongli");
        newWeather.day = Day.create(jo.optJSONObject("day"));
        newWeather.night = Night.create(jo.optJSONObject("night"));
        newWeather.pm25 = PM25.create(jo.optJSONObject("pm25"));
        return newWeather;
    }

    public static String toJsonString(Weather weather) {
        JSONObject json = toJson(weather);
        return (json == null ? null : json.toString());
    }

    /**
     * Nested values are produced by the nested classes' toJson, which return null for null fields.
     */
    public static JSONObject toJson(Weather weather) {
        if (weather == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "date", weather.date);
        JsonHelper.putStringJo(json, "week", weather.week);
        JsonHelper.putStringJo(json, "nongli", weather.nongli);
        JsonHelper.putJsonObjectJo(json, "day", Day.toJson(weather.day));
        JsonHelper.putJsonObjectJo(json, "night", Night.toJson(weather.night));
        JsonHelper.putJsonObjectJo(json, "pm25", PM25.toJson(weather.pm25));
        return json;
    }

    /**
     * Returns null for empty text or text that is not a JSON array.
     */
    public static List<Weather> createList(String cardsStr) {
        if (TextUtils.isEmpty(cardsStr)) {
            return null;
        }
        try {
            JSONArray ja = new JSONArray(cardsStr);
            return createList(ja);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * An empty or null array gives null. Non-object elements are skipped, so [{"date":"x"}, "y"]
     * yields one Weather, and an array of only non-objects yields an empty list.
     */
    public static List<Weather> createList(JSONArray ja) {
        if (ja != null && ja.length() > 0) {
            List<Weather> weathers = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Weather newWeather = create(ja.optJSONObject(i));
                if (newWeather != null) {
                    weathers.add(newWeather);
                }
            }
            return weathers;
        }
        return null;
    }

    /**
     * Returns null whenever listToJson does, including for an empty list.
     */
    public static String listToJsonString(List<Weather> weathers) {
        JSONArray json = listToJson(weathers);
        return (json == null ? null : json.toString());
    }

    /**
     * Null list entries are dropped because toJson returns null for them, so the array can be
     * shorter than the list.
     */
    public static JSONArray listToJson(List<Weather> weathers) {
        if (weathers != null && weathers.size() > 0) {
            JSONArray ja = new JSONArray();
            for (Weather weather : weathers) {
                JSONObject json = toJson(weather);
                if (json != null) {
                    ja.put(json);
                }
            }
            return ja;
        }
        return null;
    }
}
