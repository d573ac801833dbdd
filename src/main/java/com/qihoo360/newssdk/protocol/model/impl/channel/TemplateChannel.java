/*
 * Models a top-level channel, with its id in c and a list of sub-channels under the "subcate" key,
 * and serializes whole channel sets. Single channels parse through create or createFromJson, which
 * read the same keys, and toJson writes them back, handing sub-channels to SubChannel. A channel
 * set is stored as an object whose "channel_list" array holds one object per channel; listToJson
 * and hashMapToJson write that shape and jsonToList and jsonToHashMap read it back. createList
 * with two string arrays builds bare channels that carry only name, id and position.
 */
package com.qihoo360.newssdk.protocol.model.impl.channel;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateChannel {

    public static final String CHANNEL_SAFE_RECORD = "safereport";
    public static final String SAFE_RECORD_URL = "https://shouji.360.cn/safeReport/index.html";
    public String name;                    //频道名
    public String c;                        //频道id
    public String status;
    /**
     * These "" defaults last only for channels built without JSON, since both parsers overwrite
     * them with optString results.
     */
    public String update = "";
    public String ext = "";
    public String u;
    /**
     * Within this class, only createList(names, ids) assigns index; the JSON parsers and toJson
     * leave it untouched, so it is not persisted.
     */
    public int index;
    public List<SubChannel> subChannel_list;

    public static List<TemplateChannel> createList(Context context, JSONArray carr) {

        if (carr == null)
            return Collections.emptyList();

        List<TemplateChannel> news = new ArrayList<TemplateChannel>();
        // Elements that are not JSON objects make getJSONObject throw, and the catch skips them,
        // so an array holding a string and one object yields one channel.
        int _count = carr.length();
        for (int i = 0; i < _count; ++i) {
            JSONObject jo;
            try {
                jo = carr.getJSONObject(i);
                TemplateChannel n = create(context, i, jo);
                if (n != null) {
                    news.add(n);
                }
            } catch (JSONException e) {
                continue;
            }
        }

        return news;
    }

    static TemplateChannel create(Context context, int index, JSONObject jo) {

        if (jo == null)
            return null;

        TemplateChannel mTemplateChannel = new TemplateChannel();
        mTemplateChannel.name = jo.optString("name");
        mTemplateChannel.c = jo.optString("c");
        mTemplateChannel.status = jo.optString("status");
        mTemplateChannel.update = jo.optString("update");
        mTemplateChannel.ext = jo.optString("ext");
        // A missing or non-array "subcate" gives SubChannel.createList a null, which produces an
        // empty list rather than null.
        mTemplateChannel.subChannel_list = SubChannel.createList(jo.optJSONArray("subcate"));
        mTemplateChannel.u = jo.optString("u");

        return mTemplateChannel;
    }

    public String toJsonString() {
        // toJson always returns a new object, so this never yields null.
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        JsonHelper.putStringJo(jo, "name", this.name);
        JsonHelper.putStringJo(jo, "c", this.c);
        JsonHelper.putStringJo(jo, "status", this.status);
        JsonHelper.putStringJo(jo, "update", this.update);
        JsonHelper.putStringJo(jo, "ext", this.ext);
        JsonHelper.putJsonArrayJo(jo, "subcate", SubChannel.listToJson(subChannel_list));
        JsonHelper.putStringJo(jo, "u", this.u);

        return jo;
    }

    public static TemplateChannel createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            return createFromJson(jo);
        } catch (Throwable e) {
            return null;
        }
    }

    /*
     * Json and plain list
     */

    static final TemplateChannel createFromJson(JSONObject jo) {
        // Reads the same keys as create but needs no Context, so it serves the string-based
        // loaders below.
        if (jo == null) {
            return null;
        }

        TemplateChannel mTemplateChannel = new TemplateChannel();
        mTemplateChannel.name = jo.optString("name");
        mTemplateChannel.c = jo.optString("c");
        mTemplateChannel.status = jo.optString("status");
        mTemplateChannel.update = jo.optString("update");
        mTemplateChannel.ext = jo.optString("ext");
        mTemplateChannel.subChannel_list = SubChannel.createList(jo.optJSONArray("subcate"));
        mTemplateChannel.u = jo.optString("u");

        return mTemplateChannel;
    }

    public static final ArrayList<TemplateChannel> createList(String[] names, String[] ids) {

        if (names == null || ids == null) {
            return null;
        }

        // Only pairs present in both arrays are used: three names and two ids give two channels
        // with index 0 and 1.
        int _count = Math.min(names.length, ids.length);
        ArrayList<TemplateChannel> news = new ArrayList<TemplateChannel>();
        for (int i = 0; i < _count; ++i) {
            TemplateChannel mTemplateChannel = new TemplateChannel();
            mTemplateChannel.index = i;
            mTemplateChannel.c = ids[i];
            mTemplateChannel.name = names[i];
            news.add(mTemplateChannel);
        }

        return news;
    }

    public static final JSONObject listToJson(List<TemplateChannel> templates) {

        // The result wraps the array under "channel_list", the key that jsonToList and
        // jsonToHashMap look for.
        JSONObject jsonTemplate = new JSONObject();
        JSONArray jarr = new JSONArray();
        for (TemplateChannel c : templates) {
            jarr.put(c.toJson());
        }
        // A failure here is swallowed and leaves the wrapper without a channel_list.
        try {
            jsonTemplate.put("channel_list", jarr);
        } catch (Throwable e) {
        }

        return jsonTemplate;
    }

    public static final List<TemplateChannel> jsonToList(String jsonTemplate) {
        List<TemplateChannel> mList = new ArrayList<TemplateChannel>();
        // Every exception, from malformed text to a missing "channel_list" handed on as null, is
        // swallowed, so the result is empty or holds the channels read before the failure.
        try {
            JSONObject jo = new JSONObject(jsonTemplate);
            JSONArray jarr = jo.optJSONArray("channel_list");

            List<JSONObject> channelJoList = JsonHelper.JsonArrayToList(jarr);

            for (JSONObject channelJo : channelJoList) {
                TemplateChannel mTemplateChannel = createFromJson(channelJo);
                mList.add(mTemplateChannel);
            }

        } catch (Throwable e) {
        }

        return mList;
    }

    public static final HashMap<String, TemplateChannel> jsonToHashMap(String jsonTemplate) {
        HashMap<String, TemplateChannel> map = new HashMap<String, TemplateChannel>();
        try {
            JSONObject jo = new JSONObject(jsonTemplate);
            JSONArray jarr = jo.optJSONArray("channel_list");

            List<JSONObject> channelJoList = JsonHelper.JsonArrayToList(jarr);

            for (JSONObject channelJo : channelJoList) {
                TemplateChannel mTemplateChannel = createFromJson(channelJo);
                // Channels with an empty id are dropped, and when two share an id the later one in
                // the array replaces the earlier.
                if (mTemplateChannel != null && !TextUtils.isEmpty(mTemplateChannel.c))
                    map.put(mTemplateChannel.c, mTemplateChannel);
            }

        } catch (Throwable e) {
        }

        return map;
    }

    public static JSONObject hashMapToJson(HashMap<String, TemplateChannel> maps) {
        if (maps == null)
            return null;

        JSONObject jTemplate = new JSONObject();
        JSONArray jarr = new JSONArray();

        // HashMap iteration order is unspecified, so the array order need not match the order in
        // which channels were added.
        Set<String> keys = maps.keySet();
        for (String key : keys) {
            TemplateChannel c = maps.get(key);
            if (c != null) {
                jarr.put(c.toJson());
            }
        }
        try {
            jTemplate.put("channel_list", jarr);
        } catch (Throwable e) {
        }

        return jTemplate;
    }

    public static String hashMapToString(HashMap<String, TemplateChannel> maps) {
        JSONObject jsonObject = hashMapToJson(maps);
        // A null map gives "" instead of null, so callers always get a string.
        return (jsonObject == null) ? "" : jsonObject.toString();
    }
}
