package com.qihoo360.newssdk.apull.protocol.model.impl.tongcheng;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同城推广素材。
 */
public class ApullTcItem {
    public String unique_id;
    public String freq_id;
    public int r_id;
    public String gray_marks;
    public String title;
    public String pic_url;
    public String city;
    public String lat;
    public String lon;
    public String address;

    private static void parseServerFields(ApullTcItem item, JSONObject jo) {
        item.unique_id = jo.optString("unique_id");
        item.freq_id = jo.optString("freq_id");
        item.r_id = jo.optInt("r_id");
        item.gray_marks = jo.optString("gray_marks");
        item.title = jo.optString("title");
        item.pic_url = jo.optString("pic_url");
        item.city = jo.optString("city");
        item.lat = jo.optString("lat");
        item.lon = jo.optString("lon");
        item.address = jo.optString("address");
    }

    /**
     * null 数组返回不可修改的空列表；解析失败或被过滤的元素跳过
     */
    public static List<ApullTcItem> createList(Context context, RequestApull request, JSONArray ja) {
        if (ja == null) {
            return Collections.emptyList();
        }
        List<ApullTcItem> list = new ArrayList<ApullTcItem>();
        for (JSONObject jo : JsonHelper.JsonArrayToList(ja)) {
            ApullTcItem item = create(context, request, jo);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static ApullTcItem create(Context context, RequestApull request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ApullTcItem item = new ApullTcItem();
        parseServerFields(item, jo);
        return item;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "unique_id", unique_id);
        JsonHelper.putStringJo(jo, "freq_id", freq_id);
        JsonHelper.putIntJo(jo, "r_id", r_id);
        JsonHelper.putStringJo(jo, "gray_marks", gray_marks);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "pic_url", pic_url);
        JsonHelper.putStringJo(jo, "city", city);
        JsonHelper.putStringJo(jo, "lat", lat);
        JsonHelper.putStringJo(jo, "lon", lon);
        JsonHelper.putStringJo(jo, "address", address);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容（含本地状态）；异常时返回 null
     */
    public static ApullTcItem createFromJson(JSONObject jo) {
        try {
            ApullTcItem item = new ApullTcItem();
            parseServerFields(item, jo);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray listToJson(List<ApullTcItem> list) {
        JSONArray ja = new JSONArray();
        if (list != null) {
            for (ApullTcItem item : list) {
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
    public static List<ApullTcItem> jsonToList(JSONArray ja) {
        List<ApullTcItem> list = new ArrayList<ApullTcItem>();
        for (JSONObject jo : JsonHelper.JsonArrayToList(ja)) {
            ApullTcItem item = createFromJson(jo);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
