/*
 * Holds one tracking entry, a numeric type and a list of URLs, and converts entries and lists to
 * and from org.json. The string entry points parse text and pass it to the JSONArray or JSONObject
 * versions. create is the single place that reads an entry object and toJson the single place that
 * writes one.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件上报模型
 */
public class EventTrack {

    /**
     * 上报类型共有两个。1表示曝光，2表示点击
     */
    public int type;

    /**
     * 地址列表
     */
    public List<String> urls;

    public EventTrack() {
        this.urls = new ArrayList<String>();
    }

    /**
     * Empty or unparseable text yields null, as does any array that createList rejects.
     */
    public static List<EventTrack> createList(String jsonString) {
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

    public static List<EventTrack> createList(JSONArray carr) {
        // Returns null, not an empty list, for a missing or empty array.
        if (carr == null || carr.length() <= 0) {
            return null;
        }

        List<EventTrack> tracks = new ArrayList<EventTrack>();

        for (int i = 0; i < carr.length(); ++i) {
            // Elements that are not objects come back as null from optJSONObject, and create
            // passes that null on to be dropped below.
            JSONObject jo = carr.optJSONObject(i);
            EventTrack mEventTrack = create(jo);
            if (mEventTrack != null) {
                tracks.add(mEventTrack);
            }
        }

        return tracks;
    }

    public static String listToJsonString(List<EventTrack> t) {
        JSONArray jarr = listToJson(t);
        if (jarr != null) {
            return jarr.toString();
        }
        return null;
    }

    public static JSONArray listToJson(List<EventTrack> t) {
        if (t == null || t.size() <= 0) {
            return null;
        }

        JSONArray jArray = new JSONArray();

        for (EventTrack tt : t) {
            JSONObject jo = toJson(tt);
            if (jo != null) {
                jArray.put(jo);
            }
        }

        return jArray;
    }

    public static EventTrack create(String jsonString) {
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

    public static final int SHOW = 1;
    public static final int CLICK = 2;

    public static EventTrack create(JSONObject jo) {
        if (jo == null)
            return null;

        EventTrack mEventTrack = new EventTrack();
        // A missing type becomes 0, which is neither SHOW nor CLICK.
        mEventTrack.type = jo.optInt("type");

        JSONArray urlsArray = jo.optJSONArray("urls");
        if (urlsArray != null && urlsArray.length() > 0) {
            for (int i = 0; i < urlsArray.length(); ++i) {
                // optString turns each element into text, so a numeric element is kept as its text
                // form.
                String url = urlsArray.optString(i);
                if (url != null) {
                    mEventTrack.urls.add(url);
                }
            }
        }

        return mEventTrack;
    }

    public static JSONObject toJson(EventTrack t) {
        if (t == null) {
            return null;
        }

        JSONObject jo = new JSONObject();

        JsonHelper.putIntJo(jo, "type", t.type);

        JSONArray jUrls = new JSONArray();

        // Empty URLs are dropped on output, and the "urls" array is built even when no URL
        // remains.
        if (t.urls != null && t.urls.size() > 0) {
            for (String url : t.urls) {
                if (!TextUtils.isEmpty(url))
                    jUrls.put(url);
            }
        }
        JsonHelper.putJsonArrayJo(jo, "urls", jUrls);

        return jo;
    }
}
