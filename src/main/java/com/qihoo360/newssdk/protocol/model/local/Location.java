/*
 * Holds a location parsed from JSON and writes it back; only a non-empty city is required, so c,
 * province and district may be empty after create.
 */
package com.qihoo360.newssdk.protocol.model.local;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 定位结果：省、市、区，本地频道名 c 与经纬度。
 */
public class Location {

    public String province;
    public String city;
    public String district;
    public String c;
    public double lat;
    public double lng;

    /** 没有城市时返回 null */
    public static Location create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        Location l = new Location();
        l.province = jo.optString("province");
        l.city = jo.optString("city");
        l.district = jo.optString("district");
        l.c = jo.optString("c");
        // Missing or non-numeric coordinates default to 0.
        l.lat = jo.optDouble("lat", 0);
        l.lng = jo.optDouble("lng", 0);
        if (TextUtils.isEmpty(l.city)) {
            return null;
        }
        return l;
    }

    /** 定位所在的城市即本地频道的城市 */
    public static CityModel conventLocationToCityModel(Location location) {
        CityModel m = new CityModel();
        m.c = location.c;
        m.name = location.city;
        return m;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "province", province);
        JsonHelper.putStringJo(jo, "city", city);
        JsonHelper.putStringJo(jo, "district", district);
        JsonHelper.putStringJo(jo, "c", c);
        // JSONObject.put rejects NaN or infinite doubles with an exception, which is swallowed
        // here so the object is still returned; if lat is such a value, neither coordinate is
        // written.
        try {
            jo.put("lat", lat);
            jo.put("lng", lng);
        } catch (Exception e) {
        }
        return jo;
    }

    public String toJsonString() {
        return toJson().toString();
    }
}
