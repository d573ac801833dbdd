/*
 * Holds one filter entry of three string fields and converts between it and org.json values.
 * createList and JsonStringToList turn an array of objects into Filter instances through create,
 * and ListToJsonString writes them back through toJson. Both parsers return a list, possibly
 * empty, and never null.
 */
package com.qihoo360.newssdk.control.policy;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filter {

    public String id;
    public String file_url;
    public String file_md5;


    static List<Filter> createList(JSONArray jsonArray) {
        List<Filter> list = new ArrayList<Filter>();

        // Any parse error, such as an element that is not an object, is swallowed. Filters read
        // before it stay, so a bad third element leaves a list of two.
        try {
            if(null != jsonArray && jsonArray.length() > 0) {
                for(int i = 0; i < jsonArray.length(); i++) {
                    Filter filter = Filter.create(jsonArray.getJSONObject(i));
                    if(null != filter) {
                        list.add(filter);
                    }
                }
            }
        } catch (Exception e) {
        }

        return list;
    }

    static List<Filter> JsonStringToList(String jsonString) {
        List<Filter> list = new ArrayList<Filter>();

        try {
            // A malformed string makes the constructor throw, and the catch turns that into an
            // empty list.
            JSONArray jArray = new JSONArray(jsonString);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    Filter filter = Filter.create(jArray.getJSONObject(i));
                    if (null != filter) {
                        list.add(filter);
                    }
                }
            }
        } catch (Exception e) {
        }

        return list;
    }

    static String ListToJsonString(List<Filter> filters) {
        // A null or empty list gives null rather than an empty array string.
        if (null != filters && filters.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Filter filter : filters) {
                JSONObject jsonObject = toJson(filter);
                if (null != jsonObject) {
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray.toString();
        }
        return null;
    }

    /**
     * Missing keys become empty strings through optString. The result is never null, so the null
     * checks in the list builders never drop an entry.
     */
    static Filter create(JSONObject jo) {
        Filter filter = new Filter();
        filter.id = jo.optString("id");
        filter.file_url = jo.optString("file_url");
        filter.file_md5 = jo.optString("file_md5");
        return filter;
    }

    static JSONObject toJson(Filter filter) {
        if(null == filter) {
            return null;
        }
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "id", filter.id);
        JsonHelper.putStringJo(jo, "file_url", filter.file_url);
        JsonHelper.putStringJo(jo, "file_md5", filter.file_md5);
        return jo;
    }
}
