/*
 * Base for ad items. It reads and writes the four fields every item shares. It turns a JSON array
 * into items through a per-type Parser, and turns a list back into an array through each item's
 * toJson. Subclasses call parseBaseFields and putBaseFields from their own parsing and
 * serialisation.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广素材（应用、mv、活动、同城）共有的服务端字段，以及素材列表与 JSON 之间的转换。
 */
public abstract class ApullItemBase {
    public String unique_id;
    public String freq_id;
    public int r_id;  // 资源类型
    public String gray_marks;

    /**
     * 从一个 JSON 元素读出素材，读不出或被过滤时返回 null
     */
    protected interface Parser<T> {
        T parse(JSONObject jo);
    }

    /**
     * The opt getters never throw: a missing key becomes an empty string or 0.
     */
    protected void parseBaseFields(JSONObject jo) {
        unique_id = jo.optString("unique_id");
        freq_id = jo.optString("freq_id");
        r_id = jo.optInt("r_id");
        gray_marks = jo.optString("gray_marks");
    }

    protected void putBaseFields(JSONObject jo) {
        JsonHelper.putStringJo(jo, "unique_id", unique_id);
        JsonHelper.putStringJo(jo, "freq_id", freq_id);
        JsonHelper.putIntJo(jo, "r_id", r_id);
        JsonHelper.putStringJo(jo, "gray_marks", gray_marks);
    }

    public abstract JSONObject toJson();

    /**
     * null 数组返回不可修改的空列表；解析失败或被过滤的元素跳过
     */
    protected static <T> List<T> buildList(JSONArray ja, Parser<T> parser) {
        // The list returned for a null array is immutable, so callers that add to it must copy it
        // first.
        if (ja == null) {
            return Collections.emptyList();
        }
        return readList(ja, parser);
    }

    /**
     * null 数组返回空列表；读不回来的元素跳过
     */
    protected static <T> List<T> readList(JSONArray ja, Parser<T> parser) {
        List<T> list = new ArrayList<T>();
        for (JSONObject jo : JsonHelper.JsonArrayToList(ja)) {
            // A parser that returns null drops that element; the survivors keep their array order.
            T item = parser.parse(jo);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static JSONArray listToJson(List<? extends ApullItemBase> list) {
        JSONArray ja = new JSONArray();
        if (list != null) {
            for (ApullItemBase item : list) {
                // Null entries are skipped, so the array can be shorter than the list.
                if (item != null) {
                    ja.put(item.toJson());
                }
            }
        }
        return ja;
    }
}
