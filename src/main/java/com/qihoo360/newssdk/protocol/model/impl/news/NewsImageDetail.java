/*
 * Holds one detail image with its URL, width, height and caption, and converts single images and
 * lists to and from org.json. The string methods parse text and pass it to the JSON ones; create
 * reads the four keys and toJson writes them.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻详情图
 */
public class NewsImageDetail {

    /**
     * 图片地址
     */
    public String url;

    /**
     * 图片宽
     */
    public int width;

    /**
     * 图片高
     */
    public int height;

    /**
     * 图片文字说明信息
     */
    public String description;

    /**
     * Empty text, malformed JSON and an empty array all give null.
     */
    public static List<NewsImageDetail> createList(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONArray jarr = new JSONArray(jsonString);
            return createList(jarr);
        } catch (Throwable e) {

        }

        return null;
    }

    public static List<NewsImageDetail> createList(JSONArray carr) {
        // Returns null rather than an empty list; non-object elements become null through
        // optJSONObject and are skipped, so [{"url":"a"}, 3] gives one image.
        if (carr == null || carr.length() <= 0) {
            return null;
        }

        List<NewsImageDetail> images = new ArrayList<NewsImageDetail>();

        for (int i = 0; i < carr.length(); ++i) {
            JSONObject jo = carr.optJSONObject(i);
            NewsImageDetail mNewsImageDetail = create(jo);
            if (mNewsImageDetail != null) {
                images.add(mNewsImageDetail);
            }
        }

        return images;
    }

    public static String listToJsonString(List<NewsImageDetail> t) {
        JSONArray jarr = listToJson(t);
        if (jarr != null) {
            return jarr.toString();
        }
        return null;
    }

    public static JSONArray listToJson(List<NewsImageDetail> t) {
        // A null or empty list yields null, and listToJsonString then returns null as well.
        if (t == null || t.size() <= 0) {
            return null;
        }

        JSONArray jArray = new JSONArray();

        for (NewsImageDetail tt : t) {
            JSONObject jo = toJson(tt);
            if (jo != null) {
                jArray.put(jo);
            }
        }

        return jArray;
    }

    public static NewsImageDetail create(String jsonString) {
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


    public static NewsImageDetail create(JSONObject jo) {
        if (jo == null)
            return null;

        NewsImageDetail mNewsImageDetail = new NewsImageDetail();
        // Missing url or description become empty strings, not null.
        mNewsImageDetail.url = jo.optString("url");
        // Missing width and height become 0, so callers cannot tell an unknown size from a zero
        // one.
        mNewsImageDetail.width = jo.optInt("width");
        mNewsImageDetail.height = jo.optInt("height");
        mNewsImageDetail.description = jo.optString("description");

        return mNewsImageDetail;
    }

    /**
     * A null image gives null, which listToJson skips.
     */
    public static JSONObject toJson(NewsImageDetail t) {
        if (t == null) {
            return null;
        }

        JSONObject jo = new JSONObject();

        JsonHelper.putStringJo(jo, "url", t.url);
        JsonHelper.putIntJo(jo, "width", t.width);
        JsonHelper.putIntJo(jo, "height", t.height);
        JsonHelper.putStringJo(jo, "description", t.description);

        return jo;
    }
}
