/*
 * Holds one same-city promotion entry (title, picture, city, coordinates and address), read from
 * server JSON and written back for storage. create and createFromJson both fill fields through
 * parseServerFields, which reads the same keys that toJson writes.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.tongcheng;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullItemBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同城推广素材。
 */
public class ApullTcItem extends ApullItemBase {
    public String title;
    public String pic_url;
    public String city;
    /**
     * lat and lon are kept as the strings sent; no numeric parsing is done.
     */
    public String lat;
    public String lon;
    public String address;

    /**
     * Missing keys give empty strings through optString.
     */
    private static void parseServerFields(ApullTcItem item, JSONObject jo) {
        item.parseBaseFields(jo);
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
        return buildList(ja, jo -> create(context, request, jo));
    }

    /**
     * Context and request are not read; a null jo returns null.
     */
    public static ApullTcItem create(Context context, RequestApull request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ApullTcItem item = new ApullTcItem();
        parseServerFields(item, jo);
        return item;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Base fields come first, then this class's fields under the keys parseServerFields reads.
        putBaseFields(jo);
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
        // A null jo fails inside parseServerFields, and the catch returns null.
        try {
            ApullTcItem item = new ApullTcItem();
            parseServerFields(item, jo);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null 数组返回空列表；读不回来的元素跳过
     */
    public static List<ApullTcItem> jsonToList(JSONArray ja) {
        return readList(ja, ApullTcItem::createFromJson);
    }
}
