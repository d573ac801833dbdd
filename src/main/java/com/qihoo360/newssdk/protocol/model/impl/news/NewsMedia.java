/*
 * Holds a news item's media source and description and converts it to and from org.json, with the
 * string methods wrapping create and toJson.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 新闻媒体
 */
public class NewsMedia {

    /**
     * 新闻来自的媒体
     */
    public String source;

    /**
     * 媒体文字说明信息
     */
    public String description;

    /**
     * Empty text or malformed JSON gives null rather than an empty media object.
     */
    public static NewsMedia create(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(jsonString);
            return create(jo);
        } catch (Throwable e) {

        }

        return null;
    }


    public static NewsMedia create(JSONObject jo) {
        if (jo == null)
            return null;

        NewsMedia mNewsMedia = new NewsMedia();
        // Missing keys become empty strings, not null.
        mNewsMedia.source = jo.optString("source");
        mNewsMedia.description = jo.optString("description");

        return mNewsMedia;
    }

    public static String toJsonString(NewsMedia t) {
        JSONObject jo = toJson(t);
        if (jo != null) {
            return jo.toString();
        }
        return null;
    }

    public static JSONObject toJson(NewsMedia t) {
        // A null media gives null here, and toJsonString passes that on as null.
        if (t == null) {
            return null;
        }

        JSONObject jo = new JSONObject();

        JsonHelper.putStringJo(jo, "source", t.source);
        JsonHelper.putStringJo(jo, "description", t.description);

        return jo;
    }
}
