package com.qihoo360.newssdk.apull.protocol.model.impl.activity;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动素材（开屏等）。
 */
public class ApullActivityItem {
    public String unique_id;
    public String freq_id;
    public int r_id;
    public String gray_marks;
    public String activity_id;
    public String begin_time;  // yyyyMMddHHmm 等格式的开始时间
    public String end_time;
    public int index;
    public int position_type;  // 1 置顶
    public int show_times;  // 每天最多展示次数，0 不限
    public String extension;

    private static void parseServerFields(ApullActivityItem item, JSONObject jo) {
        item.unique_id = jo.optString("unique_id");
        item.freq_id = jo.optString("freq_id");
        item.r_id = jo.optInt("r_id");
        item.gray_marks = jo.optString("gray_marks");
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
        if (ja == null) {
            return Collections.emptyList();
        }
        List<ApullActivityItem> list = new ArrayList<ApullActivityItem>();
        for (JSONObject jo : JsonHelper.JsonArrayToList(ja)) {
            ApullActivityItem item = create(context, request, jo);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static ApullActivityItem create(Context context, RequestApull request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ApullActivityItem item = new ApullActivityItem();
        parseServerFields(item, jo);
        return item;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "unique_id", unique_id);
        JsonHelper.putStringJo(jo, "freq_id", freq_id);
        JsonHelper.putIntJo(jo, "r_id", r_id);
        JsonHelper.putStringJo(jo, "gray_marks", gray_marks);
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
        try {
            ApullActivityItem item = new ApullActivityItem();
            parseServerFields(item, jo);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray listToJson(List<ApullActivityItem> list) {
        JSONArray ja = new JSONArray();
        if (list != null) {
            for (ApullActivityItem item : list) {
                if (item != null) {
                    ja.put(item.toJson());
                }
            }
        }
        return ja;
    }

    /**
     * null 数组返回空列表；读不回来的元素跳过
     */
    public static List<ApullActivityItem> jsonToList(JSONArray ja) {
        List<ApullActivityItem> list = new ArrayList<ApullActivityItem>();
        for (JSONObject jo : JsonHelper.JsonArrayToList(ja)) {
            ApullActivityItem item = createFromJson(jo);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
