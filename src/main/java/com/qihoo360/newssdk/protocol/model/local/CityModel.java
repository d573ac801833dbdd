/*
 * Parses city entries from JSON objects, arrays or their string forms and writes them back. Every
 * parse path funnels through create, so an entry with an empty c never survives parsing, while
 * name and index may be empty. The string helpers turn empty or malformed input into null or an
 * empty list instead of throwing.
 */
package com.qihoo360.newssdk.protocol.model.local;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市：c 为本地频道名（如 local_beijing），name 为城市名，index 为城市列表中的分组字母。
 */
public class CityModel {

    public String c;
    public String name;
    public String index;

    public static CityModel create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        CityModel m = new CityModel();
        m.c = jo.optString("c");
        m.name = jo.optString("name");
        m.index = jo.optString("index");
        if (TextUtils.isEmpty(m.c)) {
            return null;
        }
        return m;
    }

    /**
     * Empty or malformed text gives null, as does valid JSON that lacks c.
     */
    public static CityModel createFromStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return create(new JSONObject(str));
        } catch (Exception e) {
            return null;
        }
    }

    /** 无法解析或没有 c 的项跳过；null 数组得到空列表 */
    public static List<CityModel> createList(JSONArray ja) {
        List<CityModel> list = new ArrayList<CityModel>();
        if (ja == null) {
            return list;
        }
        for (int i = 0; i < ja.length(); i++) {
            CityModel m = create(ja.optJSONObject(i));
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Never returns null: empty or malformed text gives a new empty list.
     */
    public static List<CityModel> createListFromStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<CityModel>();
        }
        try {
            return createList(new JSONArray(str));
        } catch (Exception e) {
            return new ArrayList<CityModel>();
        }
    }

    /**
     * A null list gives "[]"; writing with this method and reading back with createListFromStr
     * drops any entry whose c is empty.
     */
    public static String listToJsonString(List<CityModel> list) {
        JSONArray ja = new JSONArray();
        if (list != null) {
            for (CityModel m : list) {
                ja.put(m.toJson());
            }
        }
        return ja.toString();
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "c", c);
        JsonHelper.putStringJo(jo, "name", name);
        JsonHelper.putStringJo(jo, "index", index);
        return jo;
    }

    public String toJsonString() {
        return toJson().toString();
    }
}
