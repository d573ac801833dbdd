/*
 * Parses event tracking entries, each an event type with its notification URLs, and writes them
 * back to JSON. It also fills placeholder macros in a single URL. createList and listToJson are
 * the read and write pair used by the item classes; replaceMacros works on one URL at a time.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mv 素材的事件监测：event_type（1 展示 2 点击 3 打开 4 开始下载 5 下载完成 6 安装完成 7 激活 8 不感兴趣）
 * 与对应的 notify_url 列表。
 */
public class EventTrack {
    public int eventType;
    /**
     * Starts empty, so an entry with no notify_url array has an empty list rather than null.
     */
    public List<String> notifyUrls = new ArrayList<String>();

    /**
     * null 数组返回空列表
     */
    public static List<EventTrack> createList(JSONArray ja) {
        List<EventTrack> list = new ArrayList<EventTrack>();
        for (JSONObject jo : JsonHelper.JsonArrayToList(ja)) {
            EventTrack track = new EventTrack();
            // An absent event_type reads as 0.
            track.eventType = jo.optInt("event_type");
            JSONArray urls = jo.optJSONArray("notify_url");
            if (urls != null) {
                for (int i = 0; i < urls.length(); i++) {
                    String url = urls.optString(i);
                    // Empty URLs are dropped here, so they do not survive a round trip through
                    // listToJson.
                    if (!TextUtils.isEmpty(url)) {
                        track.notifyUrls.add(url);
                    }
                }
            }
            list.add(track);
        }
        return list;
    }

    public static JSONArray listToJson(List<EventTrack> list) {
        JSONArray ja = new JSONArray();
        if (list != null) {
            for (EventTrack track : list) {
                JSONObject jo = new JSONObject();
                JsonHelper.putIntJo(jo, "event_type", track.eventType);
                JSONArray urls = new JSONArray();
                for (String url : track.notifyUrls) {
                    urls.put(url);
                }
                JsonHelper.putJsonArrayJo(jo, "notify_url", urls);
                ja.put(jo);
            }
        }
        return ja;
    }

    /**
     * 替换地址里的宏：__IMEI__ 为设备号的 MD5，__MAC__ 为 mid 的 MD5（系统不再给出 MAC），
     * __VIDEO_DURATION__ 在 playTime 大于 0 时为播放秒数
     */
    public static String replaceMacros(String url, int playTime) {
        // String.replace swaps every occurrence of a macro. With playTime 15,
        // "d=__VIDEO_DURATION__" becomes "d=15"; with playTime 0 the macro stays in the URL.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String ret = url;
        if (ret.contains("__IMEI__")) {
            ret = ret.replace("__IMEI__", md5(NewsSDK.getImei()));
        }
        if (ret.contains("__MAC__")) {
            ret = ret.replace("__MAC__", md5(NewsSDK.getMid()));
        }
        if (playTime > 0) {
            ret = ret.replace("__VIDEO_DURATION__", String.valueOf(playTime));
        }
        return ret;
    }

    private static String md5(String text) {
        String ret = com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil.MD5Encode(text);
        // A null digest becomes the empty string, so the macro is still removed from the URL.
        return ret == null ? "" : ret;
    }
}
