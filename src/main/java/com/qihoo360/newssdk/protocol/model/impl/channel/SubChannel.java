/*
 * Holds one sub-channel record of four string fields and converts it to and from org.json objects.
 * Parsing goes through create, which the list and string entry points both call. toJson feeds
 * toJsonString and listToJson, so the same four keys (name, c, status and logo) are used in both
 * directions.
 */
package com.qihoo360.newssdk.protocol.model.impl.channel;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubChannel {
    
    public String name;                    //频道名
    public String c;                    //频道id
    public String status;
    public String logo;


    public SubChannel() {
    }
    
    /**
     * A null array yields the shared immutable empty list, while a non-null one yields a new
     * ArrayList, so callers must not add to the result without checking.
     */
    public static List<SubChannel> createList(JSONArray carr) {
        
        if (carr == null)
            return Collections.emptyList();
        
        List<SubChannel> news = new ArrayList<SubChannel>();
        
        List<JSONObject> _jarr = JsonHelper.JsonArrayToList(carr);
        for (JSONObject jo : _jarr) {
            SubChannel n = create(jo);
            if (n != null) {
                news.add(n);
            }
        }
        
        return news;
    }
    
    public static SubChannel create(JSONObject jo) {
        
        // optString gives an empty string for a missing key, so an empty object still produces a
        // channel with all four fields set to "".
        if (jo == null)
            return null;
        
        SubChannel mSubChannel = new SubChannel();
        mSubChannel.name = jo.optString("name");
        mSubChannel.c = jo.optString("c");
        mSubChannel.status = jo.optString("status");
        mSubChannel.logo = jo.optString("logo");
        return mSubChannel;
    }

    /**
     * Any failure, including a null or malformed string, is caught and turned into null.
     */
    public static SubChannel createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            return create(jo);
        } catch (Throwable e) {
            return null;
        }
    }
    
    public String toJsonString() {
        JSONObject jo = toJson();
        if (jo != null) {
            return jo.toString();
        }
        return null;
    }
    
    public JSONObject toJson() {
        
        JSONObject jo = new JSONObject();
        
        JsonHelper.putStringJo(jo, "name", this.name);
        JsonHelper.putStringJo(jo, "c", this.c);
        JsonHelper.putStringJo(jo, "status", this.status);
        JsonHelper.putStringJo(jo, "logo", this.logo);
        
        return jo;
    }
    
    public static JSONArray listToJson(List<SubChannel> templates) {
        // Returns null rather than an empty array for a null or empty list.
        if (templates == null || templates.size() <= 0) {
            return null;
        }
        
        JSONArray jarr = new JSONArray();
        
        for (SubChannel c : templates) {
            jarr.put(c.toJson());
        }
        
        return jarr;
    }
}
