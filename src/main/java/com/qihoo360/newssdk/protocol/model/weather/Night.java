/*
 * Holds the night part of one day's forecast, with the same six string fields as Day, and converts
 * it to and from JSON. The string overload of create parses text and delegates to the JSONObject
 * overload. toJson writes the same keys back, and Weather uses both directions for its "night"
 * entry.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class Night {
    public String imgid;        //天气 69
    public String text;         //天气 晴，多云，小雨，中雨，大雨，暴雨，大暴雨
    public String centigrade;   //气温 28
    public String windtype;     //风向 东风，东南风，南风，西南风，西风，西北风，北风
    public String windpower;    //风力 微风，1-2级，3-4级，5-6级，7-8级及以上
    public String time;         //时间

    public Night() {
    }

    /**
     * Null or empty text, and any parse failure, give null because the thrown exception is
     * swallowed.
     */
    public static Night create(String nightStr) {
        if (TextUtils.isEmpty(nightStr)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(nightStr);
            return create(jo);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * A null object, including a missing "night" entry passed on by Weather, gives null. Otherwise
     * every field is set, and absent keys become empty strings.
     */
    public static Night create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        Night newNight = new Night();
        newNight.imgid = jo.optString("imgid");
        newNight.text = jo.optString("text");
        newNight.centigrade = jo.optString("centigrade");
        newNight.windtype = jo.optString("windtype");
        newNight.windpower = jo.optString("windpower");
        newNight.time = jo.optString("time");
        return newNight;
    }

    public static String toJsonString(Night night) {
        JSONObject json = toJson(night);
        return (json == null ? null : json.toString());
    }

    /**
     * A null Night gives null. Otherwise the six keys that create reads are written under the same
     * names.
     */
    public static JSONObject toJson(Night night) {
        if (night == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "imgid", night.imgid);
        JsonHelper.putStringJo(json, "text", night.text);
        JsonHelper.putStringJo(json, "centigrade", night.centigrade);
        JsonHelper.putStringJo(json, "windtype", night.windtype);
        JsonHelper.putStringJo(json, "windpower", night.windpower);
        JsonHelper.putStringJo(json, "time", night.time);
        return json;
    }
}
