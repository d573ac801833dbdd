/*
 * Holds one weather alert as twelve string fields and converts it, singly or in lists, to and from
 * org.json values. Text is parsed into a JSONObject or JSONArray, then handed to the matching
 * JSON-based factory. The list methods call create and toJson once per element. toJson writes the
 * same keys that create reads, so its output can be parsed back by create.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Alert {
    public String time;
    public String province;
    public String city;
    public String county;
    public String alarmTp1;
    public String alarmTp2;
    public String alarmPic1;
    public String alarmPic2;
    public String pubTime;
    public String content;
    public String alarmTp2Color;
    public String url;

    public Alert() {
    }

    /**
     * Returns null for empty text. Malformed JSON also returns null, because the parse exception
     * is caught here and not rethrown.
     */
    public static List<Alert> createList(String alertsStr) {
        if (TextUtils.isEmpty(alertsStr)) {
            return null;
        }
        try {
            JSONArray ja = new JSONArray(alertsStr);
            return createList(ja);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * A null or zero-length array gives null, not an empty list. Elements that are not JSON
     * objects are dropped: optJSONObject returns null for them and create(null) returns null. For
     * example, [{"city":"a"}, 5] yields a list of one Alert. An array with no object elements
     * yields an empty list.
     */
    public static List<Alert> createList(JSONArray ja) {
        if (ja != null && ja.length() > 0) {
            List<Alert> alerts = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Alert newAlert = create(ja.optJSONObject(i));
                if (newAlert != null) {
                    alerts.add(newAlert);
                }
            }
            return alerts;
        }
        return null;
    }

    /**
     * Because listToJson returns null for an empty list, this gives null rather than "[]" in that
     * case.
     */
    public static String listToJsonString(List<Alert> alerts) {
        JSONArray json = listToJson(alerts);
        return (json == null ? null : json.toString());
    }

    /**
     * Null entries are skipped because toJson returns null for them. A list holding only nulls
     * therefore gives an empty array, while an empty or null list gives null.
     */
    public static JSONArray listToJson(List<Alert> alerts) {
        if (alerts != null && alerts.size() > 0) {
            JSONArray ja = new JSONArray();
            for (Alert alert : alerts) {
                JSONObject json = toJson(alert);
                if (json != null) {
                    ja.put(json);
                }
            }
            return ja;
        }
        return null;
    }

    public static Alert create(String alertStr) {
        if (TextUtils.isEmpty(alertStr)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(alertStr);
            return create(jo);
        } catch (Throwable e) {
            // pass
        }
        return null;
    }

    /**
     * Each field is read with optString, so a missing key gives an empty string rather than null
     * and never throws.
     */
    public static Alert create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        Alert newAlert = new Alert();
        newAlert.time = jo.optString("time");
        newAlert.province = jo.optString("province");
        newAlert.city = jo.optString("city");
        newAlert.county = jo.optString("county");
        newAlert.alarmTp1 = jo.optString("alarmTp1");
        newAlert.alarmTp2 = jo.optString("alarmTp2");
        newAlert.alarmPic1 = jo.optString("alarmPic1");
        newAlert.alarmPic2 = jo.optString("alarmPic2");
        newAlert.pubTime = jo.optString("pubTime");
        newAlert.url = jo.optString("url");
        newAlert.content = jo.optString("content");
        newAlert.alarmTp2Color = jo.optString("alarmTp2Color");
        return newAlert;
    }

    public static String toJsonString(Alert alert) {
        JSONObject json = toJson(alert);
        return (json == null ? null : json.toString());
    }

    /**
     * A null alert gives null, which lets listToJson skip that entry.
     */
    public static JSONObject toJson(Alert alert) {
        if (alert == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "time", alert.time);
        JsonHelper.putStringJo(json, "province", alert.province);
        JsonHelper.putStringJo(json, "city", alert.city);
        JsonHelper.putStringJo(json, "county", alert.county);
        JsonHelper.putStringJo(json, "alarmTp1", alert.alarmTp1);
        JsonHelper.putStringJo(json, "alarmTp2", alert.alarmTp2);
        JsonHelper.putStringJo(json, "alarmPic1", alert.alarmPic1);
        JsonHelper.putStringJo(json, "alarmPic2", alert.alarmPic2);
        JsonHelper.putStringJo(json, "pubTime", alert.pubTime);
        JsonHelper.putStringJo(json, "content", alert.content);
        JsonHelper.putStringJo(json, "alarmTp2Color", alert.alarmTp2Color);
        JsonHelper.putStringJo(json, "url", alert.url);
        return json;
    }
}
