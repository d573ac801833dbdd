/*
 * Holds air-quality data as five string fields and converts it to and from JSON. Text is parsed
 * and handed to the JSONObject factory, and toJson writes the same five keys back. Weather fills
 * its "pm25" entry through these methods.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class PM25 {
    public String pm25;         //pm25 安全范围内 (pm25 < 36)
    public String curpm;        //当前pm 轻度污染 (36 < pm25 < 76)
    public String level;        //污染等级 一级
    public String quality;      //pm25 安全范围内 (pm25 < 36)
    public String desc;         //窗外的空气:正常户外运动安全

    public PM25() {
    }

    /**
     * Empty text gives null, and a parse error also gives null because it is caught and ignored.
     */
    public static PM25 create(String pm25Str) {
        if (TextUtils.isEmpty(pm25Str)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(pm25Str);
            return create(jo);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * Values are kept as the strings the JSON holds; nothing is parsed as a number here. Missing
     * keys become empty strings.
     */
    public static PM25 create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        PM25 newPM25 = new PM25();
        newPM25.pm25 = jo.optString("pm25");
        newPM25.curpm = jo.optString("curpm");
        newPM25.level = jo.optString("level");
        newPM25.quality = jo.optString("quality");
        newPM25.desc = jo.optString("desc");
        return newPM25;
    }

    public static String toJsonString(PM25 pm25) {
        JSONObject json = toJson(pm25);
        return (json == null ? null : json.toString());
    }

    /**
     * A null argument gives null. Otherwise the keys written are exactly those create reads.
     */
    public static JSONObject toJson(PM25 pm25) {
        if (pm25 == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "pm25", pm25.pm25);
        JsonHelper.putStringJo(json, "curpm", pm25.curpm);
        JsonHelper.putStringJo(json, "level", pm25.level);
        JsonHelper.putStringJo(json, "quality", pm25.quality);
        JsonHelper.putStringJo(json, "desc", pm25.desc);
        return json;
    }

}
