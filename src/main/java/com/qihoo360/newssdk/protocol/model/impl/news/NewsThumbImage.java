/*
 * Converts thumbnail descriptions between a JSON array and a list, using the keys url, width and
 * height on both sides, so listToJson output can be read back by createList.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯类广告的缩略图。
 */
public class NewsThumbImage {

    public String url;
    public int width;
    public int height;

    /** null 数组得到空列表，非对象的项跳过 */
    public static List<NewsThumbImage> createList(JSONArray ja) {
        List<NewsThumbImage> list = new ArrayList<NewsThumbImage>();
        if (ja == null) {
            return list;
        }
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            NewsThumbImage image = new NewsThumbImage();
            image.url = jo.optString("url");
            // A missing width or height reads as 0.
            image.width = jo.optInt("width");
            image.height = jo.optInt("height");
            list.add(image);
        }
        return list;
    }

    /**
     * A null list gives an empty array rather than null; each element is written as one object in
     * list order.
     */
    public static JSONArray listToJson(List<NewsThumbImage> list) {
        JSONArray ja = new JSONArray();
        if (list == null) {
            return ja;
        }
        for (NewsThumbImage image : list) {
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "url", image.url);
            JsonHelper.putIntJo(jo, "width", image.width);
            JsonHelper.putIntJo(jo, "height", image.height);
            ja.put(jo);
        }
        return ja;
    }
}
