/*
 * Parses video playback tracking from JSON and writes it back in the same layout. create turns
 * each tshowtrack entry into a second count with its URLs and copies the five stage URL lists.
 * toJson produces the matching layout, and the helpers toList and toJa convert between JSON arrays
 * and string lists.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放监测：开始、暂停、继续、完成、退出各一组地址，以及按播放秒数展示的 tshowtrack。
 */
public class VideoTrack {
    /**
     * Initialized empty, so a parsed track never has a null tshowtrack.
     */
    public List<TShowTrack> tshowtrack = new ArrayList<TShowTrack>();
    public List<String> start_tracks;
    public List<String> pause_tracks;
    public List<String> conti_tracks;
    public List<String> exit_tracks;
    public List<String> comp_tracks;

    /**
     * 播放到第 t 秒时上报的地址
     */
    public static class TShowTrack {
        public int t;
        public List<String> url = new ArrayList<String>();
    }

    public static VideoTrack create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        VideoTrack track = new VideoTrack();
        // "tshowtrack": [{"7": [url, ...]}, {"10": [...]}]
        for (JSONObject one : JsonHelper.JsonArrayToList(jo.optJSONArray("tshowtrack"))) {
            // Every key in an element becomes its own TShowTrack, so {"7":[...],"10":[...]} in one
            // object yields two entries, in the order keys() returns them.
            Iterator<String> keys = one.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    TShowTrack show = new TShowTrack();
                    // A key such as "abc" throws here and is skipped; the other keys in the same
                    // object are still read.
                    show.t = Integer.parseInt(key);
                    show.url = toList(one.optJSONArray(key));
                    track.tshowtrack.add(show);
                } catch (NumberFormatException e) {
                    // 秒数不是数字的项跳过
                }
            }
        }
        // Missing stage arrays become empty lists, not null.
        track.start_tracks = toList(jo.optJSONArray("start_tracks"));
        track.pause_tracks = toList(jo.optJSONArray("pause_tracks"));
        track.conti_tracks = toList(jo.optJSONArray("conti_tracks"));
        track.exit_tracks = toList(jo.optJSONArray("exit_tracks"));
        track.comp_tracks = toList(jo.optJSONArray("comp_tracks"));
        return track;
    }

    public static JSONObject toJson(VideoTrack track) {
        if (track == null) {
            return null;
        }
        JSONObject jo = new JSONObject();
        JSONArray shows = new JSONArray();
        for (TShowTrack show : track.tshowtrack) {
            JSONObject one = new JSONObject();
            // Each TShowTrack is written as its own one-key object, so two keys that shared one
            // object are written back as two objects.
            JsonHelper.putJsonArrayJo(one, String.valueOf(show.t), toJa(show.url));
            shows.put(one);
        }
        JsonHelper.putJsonArrayJo(jo, "tshowtrack", shows);
        JsonHelper.putJsonArrayJo(jo, "start_tracks", toJa(track.start_tracks));
        JsonHelper.putJsonArrayJo(jo, "pause_tracks", toJa(track.pause_tracks));
        JsonHelper.putJsonArrayJo(jo, "conti_tracks", toJa(track.conti_tracks));
        JsonHelper.putJsonArrayJo(jo, "exit_tracks", toJa(track.exit_tracks));
        JsonHelper.putJsonArrayJo(jo, "comp_tracks", toJa(track.comp_tracks));
        return jo;
    }

    private static List<String> toList(JSONArray ja) {
        List<String> list = new ArrayList<String>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                // Unlike EventTrack, empty strings are kept here.
                list.add(ja.optString(i));
            }
        }
        return list;
    }

    private static JSONArray toJa(List<String> list) {
        JSONArray ja = new JSONArray();
        // A null list gives an empty array.
        if (list != null) {
            for (String s : list) {
                ja.put(s);
            }
        }
        return ja;
    }
}
