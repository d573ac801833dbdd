/*
 * Turns the server's weather array into list items and back: createList builds one TemplateWeather
 * per JSON object, filling the server fields through readServerFields and then the list metadata,
 * while toJson and createFromJsonString write and rebuild the same keys for storage. Both paths
 * share readServerFields, so a key renamed there changes parsing from the network and from a saved
 * string alike; sid is not one of those fields and each caller sets it separately.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.weather.Alert;
import com.qihoo360.newssdk.protocol.model.weather.RealTime;
import com.qihoo360.newssdk.protocol.model.weather.Weather;
import com.qihoo360.newssdk.protocol.request.impl.RequestWether;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地频道顶部的天气卡片（tt 17）：实时天气、逐日预报与预警。
 */
public class TemplateWeather extends TemplateBase {

    /** 天气卡片类型 */
    public static final int TYPE_WEATHER = 1217;

    public String city;
    public String h5url;
    public String sid;
    public RealTime realtime;
    public List<Weather> weatherList;
    public List<Alert> alertList;

    /**
     * Returns an empty list, never null, when arr is null. Entries that are not objects are
     * skipped, but index still takes the array position, so for [obj, 5, obj] the two items get
     * index 0 and 2. request must be non-null because its sceneCommData is read for every item.
     */
    public static List<TemplateBase> createList(Context ctx, long cts, long sts, RequestWether request, JSONArray arr, String sid) {
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        if (arr == null) {
            return list;
        }
        for (int j = 0; j < arr.length(); j++) {
            JSONObject jo = arr.optJSONObject(j);
            if (jo == null) {
                continue;
            }
            TemplateWeather t = new TemplateWeather();
            t.readServerFields(jo);
            t.sid = sid;
            t.tt = ApullTemplateConst.TT_WEATHER;
            t.index = j;
            t.requestTs = cts;
            t.responseTs = sts;
            if (request.sceneCommData != null) {
                TemplateNews.copyScene(t, request.sceneCommData);
            }
            t.type = TYPE_WEATHER;
            // 同一城市同一次发布的天气得到同一个 id
            t.uniqueid = Md5Util.md5(t.city + sid);
            list.add(t);
        }
        return list;
    }

    private void readServerFields(JSONObject jo) {
        city = jo.optString("city");
        h5url = jo.optString("h5url");
        realtime = RealTime.create(jo.optJSONObject("realtime"));
        weatherList = Weather.createList(jo.optJSONArray("weather"));
        alertList = Alert.createList(jo.optJSONArray("alert"));
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        superToJson(jo);
        JsonHelper.putStringJo(jo, "city", city);
        JsonHelper.putStringJo(jo, "h5url", h5url);
        JsonHelper.putStringJo(jo, "sid", sid);
        if (realtime != null) {
            JsonHelper.putJsonObjectJo(jo, "realtime", RealTime.toJson(realtime));
        }
        if (weatherList != null) {
            JsonHelper.putJsonArrayJo(jo, "weather", Weather.listToJson(weatherList));
        }
        if (alertList != null) {
            JsonHelper.putJsonArrayJo(jo, "alert", Alert.listToJson(alertList));
        }
        return jo;
    }

    /**
     * Any failure while parsing, including a malformed string, is swallowed and gives null. sid is
     * read from its own key because readServerFields does not set it.
     */
    public static TemplateWeather createFromJsonString(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            TemplateWeather t = new TemplateWeather();
            t.superParseJson(jo);
            t.readServerFields(jo);
            t.sid = jo.optString("sid");
            return t;
        } catch (Throwable e) {
        }
        return null;
    }
}
