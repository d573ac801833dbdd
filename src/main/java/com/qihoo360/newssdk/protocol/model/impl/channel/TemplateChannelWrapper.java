/*
 * Parses channel entries of a different shape, where each has a numeric id plus red_dot, seq and
 * status strings, and keeps the name and id in a nested TemplateChannel. jsonToList unwraps the
 * "channel_list" array and passes it to createList, which calls create for each element; toJson
 * and listToJson write the same shape back.
 */
package com.qihoo360.newssdk.protocol.model.impl.channel;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateChannelWrapper {

    public TemplateChannel mTemplateChannel;
    public int id;//频道id
    public String redDot;
    public String status;
    public String seq;//顺序

    public static List<TemplateChannelWrapper> createList(JSONArray carr) {

        if (carr == null)
            return Collections.emptyList();

        List<TemplateChannelWrapper> news = new ArrayList<TemplateChannelWrapper>();
        JSONObject jo;
        int _count = carr.length();
        for (int i = 0; i < _count; ++i) {
            try {
                // A non-object element throws JSONException here; the stack trace is printed and
                // the loop moves on to the next element.
                jo = carr.getJSONObject(i);
                TemplateChannelWrapper n = create(jo);
                if (n != null) {
                    news.add(n);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return news;
    }

    private static TemplateChannelWrapper create(JSONObject jo) {

        if (jo == null)
            return null;

        TemplateChannelWrapper mTemplateChannelWrapper = new TemplateChannelWrapper();
        TemplateChannel mTemplateChannel = new TemplateChannel();
        mTemplateChannel.name = jo.optString("name");
        // The nested channel's c is the decimal text of id, so id 12 gives "12" and a missing id
        // gives "0".
        mTemplateChannel.c = jo.optInt("id") + "";
        mTemplateChannelWrapper.mTemplateChannel = mTemplateChannel;

        mTemplateChannelWrapper.id = jo.optInt("id");
        mTemplateChannelWrapper.redDot = jo.optString("red_dot");
        mTemplateChannelWrapper.seq = jo.optString("seq");
        mTemplateChannelWrapper.status = jo.optString("status");
        return mTemplateChannelWrapper;
    }

    public static JSONObject listToJson(List<TemplateChannelWrapper> templates) {

        JSONObject jTemplate = new JSONObject();
        JSONArray jarr = new JSONArray();
        for (TemplateChannelWrapper c : templates) {
            jarr.put(c.toJson());
        }
        try {
            jTemplate.put("channel_list", jarr);
        } catch (Throwable e) {
        }

        return jTemplate;
    }

    public static List<TemplateChannelWrapper> jsonToList(String jsonTemplate) {
        List<TemplateChannelWrapper> mList = new ArrayList<TemplateChannelWrapper>();
        try {
            JSONObject jo = new JSONObject(jsonTemplate);
            JSONArray jarr = jo.optJSONArray("channel_list");
            // When "channel_list" is missing this returns the immutable empty list from
            // createList; only a parse failure falls through to the new mutable list below.
            return createList(jarr);

        } catch (Throwable e) {
        }

        return mList;
    }

    public JSONObject toJson() {

        JSONObject jo = new JSONObject();

        // Requires mTemplateChannel to be set, as create does; only its name is written, since the
        // id comes from this.id.
        JsonHelper.putStringJo(jo, "name", this.mTemplateChannel.name);
        JsonHelper.putIntJo(jo, "id", this.id);
        JsonHelper.putStringJo(jo, "status", this.status);
        JsonHelper.putStringJo(jo, "red_dot", this.redDot);
        JsonHelper.putStringJo(jo, "seq", this.seq);

        return jo;
    }
}
