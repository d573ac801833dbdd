/*
 * Holds current conditions as five string fields and converts them to and from JSON. The string
 * factory parses text and delegates to the JSONObject factory, and toJson writes the same keys
 * back. Unlike Day and Night, it reads and writes no "time" key.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class RealTime {
    public String imgid;        //天气id 69
    public String text;         //晴，多云，小雨，中雨，大雨，暴雨，大暴雨
    public String centigrade;   //气温 28
    public String windtype;     //风向 东风，东南风，南风，西南风，西风，西北风，北风
    public String windpower;    //风力 微风，1-2级，3-4级，5-6级，7-8级及以上

    public RealTime() {
    }

    /**
     * Empty text, or text that fails to parse as a JSON object, gives null instead of throwing.
     */
    public static RealTime create(String realTimeStr) {
        if (TextUtils.isEmpty(realTimeStr)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(realTimeStr);
            return create(jo);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * Only five keys are read. Any "time" value in the input is ignored, and absent keys become
     * empty strings.
     */
    public static RealTime create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        RealTime realTime = new RealTime();
        realTime.imgid = jo.optString("imgid");
        realTime.text = jo.optString("text");
        realTime.centigrade = jo.optString("centigrade");
        realTime.windtype = jo.optString("windtype");
        realTime.windpower = jo.optString("windpower");
        return realTime;
    }

    public static String toJsonString(RealTime realTime) {
        JSONObject json = toJson(realTime);
        return (json == null ? null : json.toString());
    }

    /**
     * The same five keys are written, so a RealTime survives a round trip through toJson and
     * create.
     */
    public static JSONObject toJson(RealTime realTime) {
        if (realTime == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "imgid", realTime.imgid);
        JsonHelper.putStringJo(json, "text", realTime.text);
        JsonHelper.putStringJo(json, "centigrade", realTime.centigrade);
        JsonHelper.putStringJo(json, "windtype", realTime.windtype);
        JsonHelper.putStringJo(json, "windpower", realTime.windpower);
        return json;
    }

}
