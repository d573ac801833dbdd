/*
 * Models ad configuration parsed from JSON: each LocalAd holds scene, subscene, channel, action
 * and policy type, plus a list of AdItem entries. Parsing runs createList, then
 * create(JSONObject), then AdItem.createList, which keeps only items with a positive policy and
 * sorts them highest policy first. Serialization runs the other way through toJson and ListToJson.
 * Each AdItem writes back the very JSONObject it was parsed from, so keys other than policy
 * survive a round trip unchanged.
 */
package com.qihoo360.newssdk.apull.control.defaultad.model;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalAd {

    public static final int POLICY_TYPE_WIGHT = 0x01;
    public static final int POLICY_TYPE_PRIORITY = 0x02;

    public int scene;
    public int subscene;
    public String channel;
    public int action;
    public int policy_type;
    public List<AdItem> ads;

    /**
     * The list is allocated before any parsing, so the result is never null. If an element is not
     * a JSON object, getJSONObject throws and the exception is swallowed; the ads parsed before
     * that element are kept and the rest are dropped. A null or empty array gives an empty list.
     */
    public static List<LocalAd> createList(JSONArray jsonListArray) {
        List<LocalAd> list = null;
        try {
            list = new ArrayList<>();

            if (jsonListArray != null && jsonListArray.length() > 0) {
                int size = jsonListArray.length();
                for (int index = 0 ; index < size ; index ++) {
                    LocalAd localAd = create(jsonListArray.getJSONObject(index));
                    if(localAd != null) {
                        list.add(localAd);
                    }
                }
            }
        } catch (Exception e) {
            // Nothing
        }
        return list;
    }

    /**
     * Returns null when building the JSONObject throws, for example on malformed text; otherwise
     * it delegates to create(JSONObject).
     */
    public static LocalAd create(String jsonString) {
        LocalAd localAd = null;
        try {
            localAd = create(new JSONObject(jsonString));
        } catch (Exception e) {
            // Nothing
        }
        return localAd;
    }

    /**
     * Missing keys take optInt/optString defaults (0, or an empty string), so any JSON object
     * yields a LocalAd; ads becomes an empty list when "ads" is absent.
     */
    public static LocalAd create(JSONObject jsonObject) {
        LocalAd localAd = new LocalAd();
        localAd.scene = jsonObject.optInt("scene");
        localAd.subscene = jsonObject.optInt("subscene");
        localAd.channel = jsonObject.optString("channel");
        localAd.action = jsonObject.optInt("action");
        localAd.policy_type = jsonObject.optInt("policy_type");
        localAd.ads = AdItem.createList(jsonObject.optJSONArray("ads"));
        return localAd;
    }

    public static String toJsonString(LocalAd localAd) {
        String str = null;
        JSONObject json = toJson(localAd);
        if(json != null) {
            str = json.toString();
        }
        return str;
    }

    /**
     * Returns null for a null ad. The "ads" value comes from ListToJson, which is null when the ad
     * list is null or empty.
     */
    public static JSONObject toJson(LocalAd localAd) {
        JSONObject jsonObject = null;
        if(localAd != null) {
            jsonObject = new JSONObject();
            JsonHelper.putIntJo(jsonObject, "scene", localAd.scene);
            JsonHelper.putIntJo(jsonObject, "subscene", localAd.subscene);
            JsonHelper.putStringJo(jsonObject, "channel", localAd.channel);
            JsonHelper.putIntJo(jsonObject, "action", localAd.action);
            JsonHelper.putIntJo(jsonObject, "policy_type", localAd.policy_type);
            JsonHelper.putJsonArrayJo(jsonObject, "ads", AdItem.ListToJson(localAd.ads));
        }
        return jsonObject;
    }

    /**
     * One ad candidate. The raw JSON is kept in adItem; create fills only policy and adItem from
     * it.
     */
    public static class AdItem {
        public int policy;
        public int range_begin;
        public int range_end;
        public JSONObject adItem;

        /**
         * Shared comparator used by createList to order items by descending policy.
         */
        static final Comparator<AdItem> COMPARATOR = new AdItemPolicyComparator();

        /**
         * Works like LocalAd.createList: the list is never null, and a bad element stops parsing
         * while keeping earlier items. Sorting happens after the catch, so even a partial list
         * comes back ordered. For example, policies 1, 5, 3 come out as 5, 3, 1.
         */
        static List<AdItem> createList(JSONArray jsonListArray) {
            List<AdItem> list = null;
            try {
                list = new ArrayList<>();

                if (jsonListArray != null && jsonListArray.length() > 0) {
                    int size = jsonListArray.length();
                    for (int index = 0 ; index < size ; index ++) {
                        AdItem item = create(jsonListArray.getJSONObject(index));
                        if(item != null) {
                            list.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                // Nothing
            }
            // Collections.sort is stable, so items with equal policy keep their order from the
            // JSON array.
            Collections.sort(list, COMPARATOR);
            return list;
        }

        /**
         * Returns null rather than an empty array when the list is null or empty.
         */
        static JSONArray ListToJson(List<AdItem> list) {
            JSONArray jsonArray = null;
            if(list != null && list.size() > 0){
                jsonArray = new JSONArray();
                for (AdItem item : list) {
                    JSONObject jo = toJson(item);
                    if(jo != null) {
                        jsonArray.put(jo);
                    }
                }
            }
            return jsonArray;
        }

        /**
         * A missing or non-positive "policy" (optInt gives 0) drops the item by returning null.
         * For example, {"policy":0} is rejected and {"policy":2} is kept.
         */
        static AdItem create(JSONObject jsonObject) {
            AdItem item = null;

            int p = jsonObject.optInt("policy");

            if(p > 0) {
                item = new AdItem();
                item.policy = jsonObject.optInt("policy");
                item.adItem = jsonObject;
            }

            return item;
        }

        /**
         * Returns the stored source object itself, not a copy, so changes to the returned JSON
         * show up in the item.
         */
        static JSONObject toJson(AdItem item) {
            if(item == null) return null;
            return item.adItem;
        }
    }
}
