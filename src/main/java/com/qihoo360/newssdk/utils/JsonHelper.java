/*
 * Wraps org.json writes so callers building JSON need no try/catch. Each JSONObject helper returns
 * early when the object or key is null, and otherwise puts the value and swallows JSONException.
 * putJsonObjectJa appends to an array, and JsonArrayToList reads an array back as a list of
 * objects.
 */
package com.qihoo360.newssdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 写入辅助：写入失败只丢掉这一项，不抛出异常；null 的对象或键不写。
 */
public class JsonHelper {

    public static void putStringJo(JSONObject jo, String key, String value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            // A null value is passed straight to put, and in org.json that removes the key instead
            // of storing null.
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putIntJo(JSONObject jo, String key, int value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            // With a non-null key an int put cannot fail; the catch is there only because put
            // declares JSONException.
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putLongJo(JSONObject jo, String key, long value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            // Stored as a long, so values beyond the int range are kept exactly.
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putBooleanJo(JSONObject jo, String key, boolean value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putJsonObjectJo(JSONObject jo, String key, JSONObject value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            // A null value removes the key, the same as in putStringJo.
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putJsonArrayJo(JSONObject jo, String key, JSONArray value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            // A null array likewise removes the key rather than writing an empty array.
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putJsonObjectJa(JSONArray ja, JSONObject value) {
        // Unlike the object helpers, a null value is skipped here, so the array never gains a null
        // element.
        if (ja == null || value == null) {
            return;
        }
        ja.put(value);
    }

    /**
     * 取出数组中的对象元素，非对象的元素跳过；null 数组得到空列表。
     */
    public static List<JSONObject> JsonArrayToList(JSONArray ja) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (ja == null) {
            return list;
        }
        for (int i = 0; i < ja.length(); i++) {
            // optJSONObject gives null for strings, numbers, nested arrays and JSONObject.NULL.
            // Those entries are dropped, so positions in the returned list need not match the
            // array's indices.
            JSONObject o = ja.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }
}
