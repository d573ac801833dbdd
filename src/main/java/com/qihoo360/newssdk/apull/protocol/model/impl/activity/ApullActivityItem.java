/*
 * Holds one activity material entry, filled from the server's JSON and written back to JSON for
 * storage. create is used by createList for server arrays, and createFromJson is used by
 * jsonToList for stored arrays. Both fill fields through parseServerFields, so they read the same
 * keys that toJson writes.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.activity;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullItemBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动素材（开屏等）。
 */
public class ApullActivityItem extends ApullItemBase {
    public String activity_id;
    public String begin_time;  // yyyyMMddHHmm 等格式的开始时间
    public String end_time;
    /**
     * Stored under the "seq_id" key, both when read and when written.
     */
    public int index;
    public int position_type;  // 1 置顶
    public int show_times;  // 每天最多展示次数，0 不限
    public String extension;

    /**
     * Keys absent from jo leave strings as the empty string and ints as 0, because the org.json
     * opt getters return those defaults.
     */
    private static void parseServerFields(ApullActivityItem item, JSONObject jo) {
        item.parseBaseFields(jo);
        item.activity_id = jo.optString("activity_id");
        item.begin_time = jo.optString("begin_time");
        item.end_time = jo.optString("end_time");
        item.index = jo.optInt("seq_id");
        item.position_type = jo.optInt("position_type");
        item.show_times = jo.optInt("show_times");
        item.extension = jo.optString("extension");
    }

    /**
     * null 数组返回不可修改的空列表；解析失败或被过滤的元素跳过
     */
    public static List<ApullActivityItem> createList(Context context, RequestApull request, JSONArray ja) {
        return buildList(ja, jo -> create(context, request, jo));
    }

    /**
     * Context and request are not read here; a null jo returns null.
     */
    public static ApullActivityItem create(Context context, RequestApull request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ApullActivityItem item = new ApullActivityItem();
        parseServerFields(item, jo);
        return item;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Base fields come first, then this class's fields under the same keys parseServerFields
        // reads.
        putBaseFields(jo);
        JsonHelper.putStringJo(jo, "activity_id", activity_id);
        JsonHelper.putStringJo(jo, "begin_time", begin_time);
        JsonHelper.putStringJo(jo, "end_time", end_time);
        JsonHelper.putIntJo(jo, "seq_id", index);
        JsonHelper.putIntJo(jo, "position_type", position_type);
        JsonHelper.putIntJo(jo, "show_times", show_times);
        JsonHelper.putStringJo(jo, "extension", extension);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容（含本地状态）；异常时返回 null
     */
    public static ApullActivityItem createFromJson(JSONObject jo) {
        // A null jo fails on the first lookup inside parseServerFields, and the catch returns null
        // so readList can skip it.
        try {
            ApullActivityItem item = new ApullActivityItem();
            parseServerFields(item, jo);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null 数组返回空列表；读不回来的元素跳过
     */
    public static List<ApullActivityItem> jsonToList(JSONArray ja) {
        return readList(ja, ApullActivityItem::createFromJson);
    }
}
