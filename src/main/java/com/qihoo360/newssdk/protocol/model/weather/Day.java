/*
 * Holds the daytime part of one day's forecast as six string fields and converts it to and from
 * JSON. The string overload of create parses the text and delegates to the JSONObject overload.
 * toJson writes back the same six keys, and Weather uses both directions for its "day" entry.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class Day {
    public String imgid;        //白天天气id,唯一 69
    public String text;         //白天天气,唯一标识似乎还是img 晴，多云，小雨，中雨，大雨，暴雨，大暴雨
    public String centigrade;   //气温 28
    public String windtype;     //风向 东风，东南风，南风，西南风，西风，西北风，北风
    public String windpower;    //风力 微风，1-2级，3-4级，5-6级，7-8级及以上
    public String time;         //时间 上午，下午

    public Day() {
    }

    /**
     * Empty text gives null. Text that does not parse as a JSON object is caught here and also
     * gives null.
     */
    public static Day create(String dayStr) {
        if (TextUtils.isEmpty(dayStr)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(dayStr);
            return create(jo);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * Weather calls this with optJSONObject("day"), so a missing or non-object entry arrives as
     * null and is returned as null. Absent keys become empty strings through optString.
     */
    public static Day create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        Day newDay = new Day();
        newDay.imgid = jo.optString("imgid");
        newDay.text = jo.optString("text");
        newDay.centigrade = jo.optString("centigrade");
        newDay.windtype = jo.optString("windtype");
        newDay.windpower = jo.optString("windpower");
        newDay.time = jo.optString("time");
        return newDay;
    }

    public static String toJsonString(Day day) {
        JSONObject json = toJson(day);
        return (json == null ? null : json.toString());
    }

    /**
     * The keys written match those read by create, so a Day can be stored as JSON and recreated
     * from it.
     */
    public static JSONObject toJson(Day day) {
        if (day == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "imgid", day.imgid);
        JsonHelper.putStringJo(json, "text", day.text);
        JsonHelper.putStringJo(json, "centigrade", day.centigrade);
        JsonHelper.putStringJo(json, "windtype", day.windtype);
        JsonHelper.putStringJo(json, "windpower", day.windpower);
        JsonHelper.putStringJo(json, "time", day.time);
        return json;
    }
}
