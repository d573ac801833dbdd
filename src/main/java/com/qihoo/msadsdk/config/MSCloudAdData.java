/*
 * Parses one JSON ad configuration into source-to-key maps for three priority tiers, per-style
 * overrides of those maps, and per-style source and stub data. The constructor runs init, which
 * fills the global tier maps and the style data first and the per-style override maps last. After
 * that, getSourcesForStyle and isSourceMatchPriority check a style's override map before the
 * global one, and getSourcesForStyle splits traffic between the high and low tiers by a random
 * draw against a percent. The other getters read the parsed style data for stubs, intervals,
 * counts and source keys.
 */
package com.qihoo.msadsdk.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.MSExtVar;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSCloudAdData {
    /**
     * Static, so it is shared by every instance: the last config parsed with a "priority" object
     * sets it for all. It is read only when a style has no percent of its own in mScenePriPercent.
     */
    private static int priPercent;

    /**
     * Set from "type.custom" in init; false when the "type" object or its flag is missing.
     */
    public boolean custom =false;

    /**
     * Global high-tier map from source string to key, built from top-level "high_keys".
     */
    private ConcurrentHashMap<String, String> mAdHighKeys;
    /**
     * Global map built from top-level "keys"; the code treats it as the low tier (priority 2).
     */
    private ConcurrentHashMap<String, String> mAdLowKeys;
    /**
     * Global map built from top-level "low_keys"; the code treats it as a third tier (priority 3).
     */
    private ConcurrentHashMap<String, String> mAdLow1Keys;

    /**
     * Recreated by initSceneKeys for this instance only, so each config keeps its own per-style
     * percents.
     */
    private ConcurrentHashMap<String,Integer> mScenePriPercent;
    /**
     * Per-style override of mAdHighKeys, keyed by the style string under "scene_keys". A style
     * present here, even with an empty map, never falls back to the global map.
     */
    private ConcurrentHashMap<String,ConcurrentHashMap<String, String>> mSceneAdHighKeys;
    /**
     * Per-style map from source to an integer percent, from "high_keys_percent". It is read only
     * through getHighKeyPercent.
     */
    private ConcurrentHashMap<String,ConcurrentHashMap<String, Integer>> mSceneAdHighKeysPercent;
    /**
     * Per-style override of mAdLowKeys, from the scene's "keys" object.
     */
    private ConcurrentHashMap<String,ConcurrentHashMap<String, String>> mSceneAdLowKeys;
    /**
     * Per-style override of mAdLow1Keys, from the scene's "low_keys" object.
     */
    private ConcurrentHashMap<String,ConcurrentHashMap<String, String>> mSceneAdLow1Keys;

    /**
     * Parsed "styles" entries keyed by the raw JSON key. Lookups use style.toString(), so a style
     * is found only when the two strings match. Only entries with at least one recognized source
     * are stored.
     */
    private ConcurrentHashMap<String, StyleDataItem> mAdStylesData;

    /**
     * Ready only with at least one high or low (priority 2) key and at least one stored style. The
     * low1 tier alone is not enough.
     */
    boolean isDataReady() {
        return ((mAdHighKeys != null && mAdHighKeys.size() > 0) || (mAdLowKeys != null && mAdLowKeys.size() > 0)) && (mAdStylesData != null && mAdStylesData.size() > 0);
    }

    ConcurrentHashMap<String, Integer> getHighKeyPercent(ADStyle style) {
        ConcurrentHashMap<String, Integer> adHighKeysPercent = null;
        // Returns null when the style has no "scene_keys" entry. It returns an empty map when the
        // entry exists without "high_keys_percent".
        if (mSceneAdHighKeysPercent != null && style != null) {
            adHighKeysPercent = mSceneAdHighKeysPercent.get(style.toString());
        }
        return adHighKeysPercent;
    }

    /**
     * Finds the source's key in the global tiers only, in the order high, then low, then low1. An
     * empty or missing value in one tier falls through to the next, and null comes back when no
     * tier has the source. The per-style overrides are not consulted here.
     */
    String getSourcesKey(@NonNull MSSource source) {
        ConcurrentHashMap<String, String> adHighKeys = mAdHighKeys;
        ConcurrentHashMap<String, String> adLowKeys = mAdLowKeys;
        ConcurrentHashMap<String, String> adLow1Keys = mAdLow1Keys;

        String appId = null;
        if (adHighKeys != null && adHighKeys.size() > 0) {
            appId = adHighKeys.get(source.toString());
        }
        if (TextUtils.isEmpty(appId)) {
            if (adLowKeys != null && adLowKeys.size() > 0) {
                appId = adLowKeys.get(source.toString());
            }
        }
        if(TextUtils.isEmpty(appId)){
            if(adLow1Keys != null && adLow1Keys.size() > 0){
                appId = adLow1Keys.get(source.toString());
            }
        }
        if (MSAdPlugin.sDEBUG){
            Log.d("Dispatch","get App id "+ appId + " adHighKeys " + adHighKeys + "  adLowKeys " + adLowKeys + "  adLow1Keys " + adLow1Keys);}
        return appId;
    }

    // priorityType: 1 = high keys, 2 = low keys, 3 = low1 keys, anything else = high or low keys
    boolean isSourceMatchPriority(ADStyle style, @NonNull MSSource source, int priorityType) {
        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","isSourceMatchPriority");}
        // Each branch uses the style's override map if "scene_keys" defined that style, and the
        // global map otherwise. The result only says whether the source is listed; the key's value
        // is not checked.
        if (priorityType == 1) {
            ConcurrentHashMap<String, String> highhmaps = mSceneAdHighKeys.get(style.toString());
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","isSourceMatchPriority highmaps " + highhmaps);}
            if (highhmaps == null) {
                highhmaps = mAdHighKeys;
            }
            return highhmaps.containsKey(source.toString());
        } else if (priorityType == 2) {
            ConcurrentHashMap<String, String> lowhmaps = mSceneAdLowKeys.get(style.toString());
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","isSourceMatchPriority lowhmaps " + lowhmaps);}
            if (lowhmaps == null) {
                lowhmaps = mAdLowKeys;
            }
            return lowhmaps.containsKey(source.toString());
        }
        else if (priorityType == 3) {
            ConcurrentHashMap<String, String> low1maps = mSceneAdLow1Keys.get(style.toString());
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","isSourceMatchPriority low1maps " + low1maps);}
            if (low1maps == null) {
                low1maps = mAdLow1Keys;
            }
            return low1maps.containsKey(source.toString());
        }
        else {
            // Any other priorityType accepts a source listed in either the high or the low map.
            // The low1 tier is not considered here.
            ConcurrentHashMap<String, String> highhmaps = mSceneAdHighKeys.get(style.toString());
            ConcurrentHashMap<String, String> lowhmaps = mSceneAdLowKeys.get(style.toString());
            if (highhmaps == null) {
                highhmaps = mAdHighKeys;
            }
            if (lowhmaps == null) {
                lowhmaps = mAdLowKeys;
            }
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","isSourceMatchPriority highmaps " + highhmaps + "lowhmaps " + lowhmaps);}
            if (highhmaps.containsKey(source.toString()) || lowhmaps.containsKey(source.toString())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns null when no style data was parsed for this style. Otherwise it returns an array,
     * possibly empty. Sources keep the order of the style's "stubs" keys, filtered by the chosen
     * tier map, by Wi-Fi-only status and, when isNative is set, by native support.
     */
    @Nullable
    MSSource[] getSourcesForStyle(@NonNull ADStyle style, boolean isNative, int normalPriority, boolean allowOnLyWifiSource) {
        MSSource[] sources = null;
        String lowerStyleString = style.toString();

        if (mAdStylesData != null) {
            StyleDataItem styleDataItem = mAdStylesData.get(lowerStyleString);
            if (styleDataItem != null) {
                ConcurrentHashMap<String, String> adHighKeys =mSceneAdHighKeys.get(lowerStyleString);
                if (MSAdPlugin.sDEBUG){Log.d("Dispatch","getSourcesForStyle " + lowerStyleString + " adHighKeys " + adHighKeys + " mAdHighKeys " + mAdHighKeys);}
                // Falls back to the global map only when the style has no "scene_keys" entry at
                // all. This holds for all three tiers.
                if(adHighKeys == null){
                    adHighKeys =mAdHighKeys;
                }
                ConcurrentHashMap<String, String> adLowKeys = mSceneAdLowKeys.get(lowerStyleString);
                if (MSAdPlugin.sDEBUG){Log.d("Dispatch","getSourcesForStyle " + lowerStyleString + " adLowKeys " + adLowKeys + " mAdLowKeys " + mAdLowKeys);}
                if(adLowKeys == null){
                    adLowKeys = mAdLowKeys;
                }

                ConcurrentHashMap<String, String> adLow1Keys = mSceneAdLow1Keys.get(lowerStyleString);
                if (MSAdPlugin.sDEBUG){Log.d("Dispatch","getSourcesForStyle " + lowerStyleString + " adLow1Keys " + adLow1Keys + " mAdLow1Keys " + mAdLow1Keys);}
                if(adLow1Keys == null){
                    adLow1Keys = mAdLow1Keys;
                }

                ArrayList<MSSource> sourcesList = new ArrayList<>(styleDataItem.mSources.size());
                // 1: pick high or low keys by percent, falling back to the other set
                if (normalPriority == 1) {
                    // rand.nextInt(100) yields 0..99, so percent is the share of draws that try
                    // the high tier first. With percent 30 and a draw of 42, 42 is not below 30,
                    // so the low tier is tried. If it yields nothing, the second branch below
                    // tries the high tier. A percent of 0 always tries low first, and 100 or more
                    // always tries high first.
                    Random rand = new Random();
                    int randomResult = rand.nextInt(100);
                    LogUtils.LogD("randomResult = " + randomResult + ", priPercent = " + priPercent);
                    // A style-level "priority.percent" wins over the static priPercent. A style
                    // whose scene has no "priority" object uses the static value.
                    Integer percent = mScenePriPercent.get(lowerStyleString);
                    if(percent == null){
                        percent = priPercent;
                    }
                    if (randomResult < percent) {
                        getSuitedAd(adHighKeys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                    } else {
                        getSuitedAd(adLowKeys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                    }

                    // The second pass uses the opposite test from the first, so it queries the
                    // tier not yet tried. sourcesList is still empty here, so no source is added
                    // twice.
                    if((sourcesList == null || sourcesList.size() == 0 )){
                        if (randomResult >= percent) {
                            getSuitedAd(adHighKeys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                        } else {
                            getSuitedAd(adLowKeys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                        }
                    }
                } else if (normalPriority == 3) {
                    getSuitedAd(adLow1Keys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                    if((sourcesList == null || sourcesList.size() == 0 )){
                        getSuitedAd(adHighKeys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                    }
                }
                else if (normalPriority == 2) {
                    getSuitedAd(adLowKeys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                    if((sourcesList == null || sourcesList.size() == 0 )){
                        getSuitedAd(adHighKeys, sourcesList, isNative, allowOnLyWifiSource, styleDataItem.mSources);
                    }
                }
                else {
                    for (MSSource source : styleDataItem.mSources) {
                        if (!allowOnLyWifiSource && source.onlyWifi()) {
                            continue;
                        }
                        if (isNative) {
                            if (source.isNative()) {
                                sourcesList.add(source);
                            }
                        } else {
                            sourcesList.add(source);
                        }
                    }
                }

                sources = sourcesList.toArray(new MSSource[sourcesList.size()]);
            }
        }

        return sources;
    }

    /**
     * Appends to tempList, without clearing it, each source from mSources that is listed in
     * adKeysList and passes the same Wi-Fi and native filters. Any exception is printed and
     * swallowed, and sources added before it stay in tempList.
     */
    public void getSuitedAd(ConcurrentHashMap<String, String> adKeysList, ArrayList<MSSource> tempList, boolean isNative, boolean allowOnLyWifiSource, ArrayList<MSSource> mSources) {
        try {
            for (MSSource source : mSources) {
                if (!allowOnLyWifiSource && source.onlyWifi()) {
                    continue;
                }
                if (adKeysList.containsKey(source.toString())) {
                    if (isNative) {
                        if (source.isNative()) {
                            tempList.add(source);
                        }
                    } else {
                        tempList.add(source);
                    }
                }

            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }

    }

    /**
     * True when at least one stub configured for this style and source has its "is" flag set. It
     * is false when the style or the source has no stubs.
     */
    boolean isInterstitial(@NonNull MSSource source, @NonNull ADStyle style) {
        boolean isInterstitial = false;

        ArrayList<AdStub> stubs = getStubsForStyle(style, source);
        if (stubs != null && stubs.size() > 0) {
            for (AdStub stub : stubs) {
                if (stub.interstitial) {
                    isInterstitial = true;
                    break;
                }
            }
        }

        return isInterstitial;
    }

    /**
     * Returns 0 when the style was not parsed. Otherwise it returns the value StyleDataItem.init
     * chose, which may come from MSExtVar for splash and exit styles.
     */
    int getIntervalForStyle(@NonNull ADStyle style) {
        int interval = 0;

        String lowerStyleString = style.toString();

        if (mAdStylesData != null) {
            StyleDataItem styleDataItem = mAdStylesData.get(lowerStyleString);
            if (styleDataItem != null) {
                interval = styleDataItem.mInterval;
            }
        }

        return interval;
    }

    /**
     * Returns 0 for an unknown style. A parsed style without "count" gets 10 from
     * StyleDataItem.init.
     */
    int getCountForStyle(@NonNull ADStyle style) {
        int count = 0;

        String lowerStyleString = style.toString();

        if (mAdStylesData != null) {
            StyleDataItem styleDataItem = mAdStylesData.get(lowerStyleString);
            if (styleDataItem != null) {
                count = styleDataItem.mCount;
            }
        }

        return count;
    }


    /**
     * Returns the stored list itself, not a copy, or null when the style or the source has no
     * stubs.
     */
    ArrayList<AdStub> getStubsForStyle(@NonNull ADStyle style, @NonNull MSSource source) {
        ArrayList<AdStub> stubList = null;

        String lowerStyleString = style.toString();
        if (mAdStylesData != null) {

            StyleDataItem styleDataItem = mAdStylesData.get(lowerStyleString);
            if (styleDataItem != null) {
                ArrayList<AdStub> styleAdStubs = styleDataItem.getStubsForSource(source);
                if (styleAdStubs != null)
                    stubList = styleAdStubs;
            }
        }

        return stubList;
    }

    /**
     * Scans every style and source and returns the first stub whose id matches, ignoring case.
     * ConcurrentHashMap iteration order is unspecified, so if two styles share an id, which stub
     * is returned is not fixed. Returns null when nothing matches.
     */
    AdStub getStubForStubId(String stubId) {
        AdStub stubForStubId = null;
        Set<String> adStyles;
        if (mAdStylesData != null) {

            adStyles = mAdStylesData.keySet();
            for (String adStyle : adStyles) {
                StyleDataItem styleDataItem = mAdStylesData.get(adStyle);
                if (styleDataItem != null && styleDataItem.mStubs != null) {
                    Set<String> stubSources = styleDataItem.mStubs.keySet();
                    for (String stubSource : stubSources) {
                        List<AdStub> adStubList = styleDataItem.mStubs.get(stubSource);
                        // Lists in mStubs are never null, because StyleDataItem.init stores only
                        // non-null results of getStubs.
                        for (AdStub adStub : adStubList) {
                            if (adStub.stubId.equalsIgnoreCase(stubId)) {
                                stubForStubId = adStub;
                                return stubForStubId;
                            }
                        }
                    }
                }
            }
        }
        return stubForStubId;
    }
    MSCloudAdData(@NonNull JSONObject jsonObject) {
        init(jsonObject);
    }

    /**
     * The scene override maps are built last. initSceneKeys also builds this instance's per-style
     * percents.
     */
    private void init(@NonNull JSONObject jsonObject) {
        // priPercent is written only when "priority" is present, so otherwise the value left by an
        // earlier config remains.
        JSONObject priority = jsonObject.optJSONObject("priority");
        if (priority != null) {
            priPercent = priority.optInt("percent");
        }
        JSONObject typeObj = jsonObject.optJSONObject("type");
        if(typeObj != null){
            custom = typeObj.optBoolean("custom");
        }
        initHighKeys(jsonObject);

        initSourceKeys(jsonObject);

        initSourceLowKeys(jsonObject);

        initStyles(jsonObject);

        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","init mAdHighKeys " + mAdHighKeys );}
        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","init mAdLowKeys " + mAdLowKeys );}
        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","init mAdLow1Keys " + mAdLow1Keys);}
        initSceneKeys(jsonObject);
    }

    /**
     * All five scene maps are recreated even when "scene_keys" is absent. Lookups then return
     * null, and callers fall back to the global maps. Each style object in "scene_keys" always
     * gets high, percent, low and low1 entries, empty if their objects are missing. A percent
     * entry is added only when it has its own "priority" object.
     */
    private void initSceneKeys(@NonNull JSONObject jsonObject) {
        mSceneAdHighKeys = new ConcurrentHashMap<>();
        mSceneAdHighKeysPercent = new ConcurrentHashMap<>();
        mSceneAdLowKeys = new ConcurrentHashMap<>();
        mSceneAdLow1Keys = new ConcurrentHashMap<>();
        mScenePriPercent = new ConcurrentHashMap<>();
        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys jsonObject " + jsonObject);}
        JSONObject sceneObject = jsonObject.optJSONObject("scene_keys");
        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys sceneObject "+ sceneObject);}
        if (sceneObject != null) {
            Iterator<String> iterator = sceneObject.keys();
            while (iterator != null && iterator.hasNext()) {
                String keystyle = iterator.next();
                if (!TextUtils.isEmpty(keystyle)) {
                    JSONObject secondjsonObject = sceneObject.optJSONObject(keystyle);
                    if (secondjsonObject != null) {
                        ConcurrentHashMap<String, String> highMap = new ConcurrentHashMap<>();
                        JSONObject high_obj = secondjsonObject.optJSONObject("high_keys");
                        if (high_obj != null) {
                            Iterator<String> iterator1 = high_obj.keys();
                            while (iterator1 != null && iterator1.hasNext()) {
                                String key = iterator1.next();
                                if (!TextUtils.isEmpty(key)) {
                                    String valueStr = high_obj.optString(key);
                                    if (valueStr != null) {
                                        highMap.put(key, valueStr);
                                    }
                                }
                            }
                        }

                        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys key " + keystyle + " highMap " + highMap);}
                        mSceneAdHighKeys.put(keystyle, highMap);

                        ConcurrentHashMap<String, Integer> highMapPercent = new ConcurrentHashMap<>();
                        JSONObject high_objpercent = secondjsonObject.optJSONObject("high_keys_percent");
                        if (high_objpercent != null) {
                            Iterator<String> iterator1 = high_objpercent.keys();
                            while (iterator1 != null && iterator1.hasNext()) {
                                String key = iterator1.next();
                                if (!TextUtils.isEmpty(key)) {
                                    // optInt yields 0 for a value that is missing or not numeric,
                                    // so such a source is stored with a percent of 0.
                                    Integer percent = high_objpercent.optInt(key);
                                    highMapPercent.put(key, percent);
                                }
                            }
                        }
                        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys key " + keystyle + " highPercentMap " + highMapPercent);}
                        mSceneAdHighKeysPercent.put(keystyle, highMapPercent);

                        ConcurrentHashMap<String, String> lowMap = new ConcurrentHashMap<>();
                        // The scene's "keys" object fills the low (priority 2) map, mirroring
                        // top-level "keys" in initSourceKeys.
                        JSONObject keys_obj = secondjsonObject.optJSONObject("keys");
                        if (keys_obj != null) {
                            Iterator<String> iterator1 = keys_obj.keys();
                            while (iterator1 != null && iterator1.hasNext()) {
                                String key = iterator1.next();
                                if (!TextUtils.isEmpty(key)) {
                                    String valueStr = keys_obj.optString(key);
                                    if (valueStr != null) {
                                        lowMap.put(key, valueStr);
                                    }
                                }
                            }
                        }
                        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys key " + keystyle + " lowMap " + lowMap);}
                        mSceneAdLowKeys.put(keystyle, lowMap);

                        ConcurrentHashMap<String, String> low1Map = new ConcurrentHashMap<>();
                        // The scene's "low_keys" object fills the low1 (priority 3) map, mirroring
                        // initSourceLowKeys.
                        JSONObject keys_obj1 = secondjsonObject.optJSONObject("low_keys");
                        if (keys_obj1 != null) {
                            Iterator<String> iterator1 = keys_obj1.keys();
                            while (iterator1 != null && iterator1.hasNext()) {
                                String key = iterator1.next();
                                if (!TextUtils.isEmpty(key)) {
                                    String valueStr = keys_obj1.optString(key);
                                    if (valueStr != null) {
                                        low1Map.put(key, valueStr);
                                    }
                                }
                            }
                        }

                        if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys low1key " + keystyle + " low1Map " + low1Map);}
                        mSceneAdLow1Keys.put(keystyle, low1Map);

                        JSONObject priority = secondjsonObject.optJSONObject("priority");
                        if (priority != null) {
                            mScenePriPercent.put(keystyle,priority.optInt("percent"));
                        }
                    }
                }
            }
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys SceneHighkeys " + mSceneAdHighKeys );}
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys mSceneAdLowKeys " + mSceneAdLowKeys );}
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys mSceneAdLow1Keys " + mSceneAdLow1Keys );}
            if (MSAdPlugin.sDEBUG){Log.d("Dispatch","initSceneKeys mScenePriPercent " + mScenePriPercent );}
        }
    }

    /**
     * Rebuilds mAdHighKeys from "high_keys", skipping empty names. optString turns non-string
     * values into their string form, so each listed source gets a non-null value.
     */
    private void initHighKeys(JSONObject jsonObject){

        mAdHighKeys = new ConcurrentHashMap<>();
        JSONObject keys_obj = jsonObject.optJSONObject("high_keys");
        if (keys_obj != null) {
            Iterator<String> iterator = keys_obj.keys();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    String valueStr = keys_obj.optString(key);
                    if (valueStr != null) {
                        mAdHighKeys.put(key, valueStr);
                    }
                }
            }
        }

    }

    /**
     * Builds the low (priority 2) map from top-level "keys" in the same way as initHighKeys,
     * logging each pair.
     */
    private void initSourceKeys(JSONObject jsonObject) {
        mAdLowKeys = new ConcurrentHashMap<>();
        JSONObject keys_obj = jsonObject.optJSONObject("keys");
        if (keys_obj != null) {
            Iterator<String> iterator = keys_obj.keys();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    String valueStr = keys_obj.optString(key);
                    if (valueStr != null) {
                        LogUtils.LogD("key = " + key + ", valueStr = " + valueStr);
                        mAdLowKeys.put(key, valueStr);
                    }
                }
            }
        }
    }

    /**
     * Builds the low1 (priority 3) map from top-level "low_keys" in the same way.
     */
    private void initSourceLowKeys(JSONObject jsonObject) {
        mAdLow1Keys = new ConcurrentHashMap<>();
        JSONObject keys_obj = jsonObject.optJSONObject("low_keys");
        if (keys_obj != null) {
            Iterator<String> iterator = keys_obj.keys();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    String valueStr = keys_obj.optString(key);
                    if (valueStr != null) {
                        LogUtils.LogD("lowkey = " + key + ", valueStr = " + valueStr);
                        mAdLow1Keys.put(key, valueStr);
                    }
                }
            }
        }
    }

    /**
     * Parses each "styles" entry into a StyleDataItem. Items with no recognized source, or whose
     * style name is not recognized, are dropped, so isDataReady and the getters never see them.
     */
    private void initStyles(JSONObject jsonObject) {
        mAdStylesData = new ConcurrentHashMap<>();
        JSONObject styles_obj = jsonObject.optJSONObject("styles");
        if (styles_obj != null) {
            Iterator<String> iterator = styles_obj.keys();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    JSONObject styleJsonObject = styles_obj.optJSONObject(key);
                    if (styleJsonObject != null) {
                        StyleDataItem item = new StyleDataItem(key, styleJsonObject);
                        if (item.isValid()) {
                            mAdStylesData.put(key, item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-style data: the recognized sources in JSON key order, their stub lists keyed by the raw
     * source key, and the style's interval and count. It is filled only from its constructor.
     */
    private class StyleDataItem {
        private ArrayList<MSSource> mSources;
        private HashMap<String, ArrayList<AdStub>> mStubs;
        private ADStyle mStyle;
        private int mInterval;
        private int mCount;

        /**
         * When the style string is not recognized, init is skipped, mSources stays null, and
         * isValid returns false.
         */
        StyleDataItem(@NonNull String styleString, @NonNull JSONObject jsonObject) {
            mStyle = ADStyle.getStyleForString(styleString);
            if (mStyle != null) {
                init(jsonObject);
            }
        }

        /**
         * Looks up by source.toString(). A stub list is found only when that string equals the raw
         * JSON key stored by init.
         */
        synchronized ArrayList<AdStub> getStubsForSource(@NonNull MSSource source) {
            ArrayList<AdStub> stubs = null;

            if (mStubs != null) {
                String sourceString = source.toString();
                if (sourceString != null) {
                    stubs = mStubs.get(sourceString);
                }
            }

            return stubs;
        }

        private void init(@NonNull JSONObject jsonObject) {
            JSONObject stubs_obj = jsonObject.optJSONObject("stubs");
            if (stubs_obj != null) {
                mSources = new ArrayList<>();

                Iterator<String> iterator = stubs_obj.keys();
                while (iterator != null && iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        MSSource source = MSSource.getSourceFromString(key);
                        if (source != null) {
                            // A recognized source is recorded even when its value is not an array,
                            // so it can still be selected by getSourcesForStyle while having no
                            // stubs.
                            mSources.add(source);

                            JSONArray sourceArray = stubs_obj.optJSONArray(key);
                            if (sourceArray != null) {
                                if (mStubs == null) {
                                    mStubs = new HashMap<>();
                                }

                                ArrayList<AdStub> adStubs = getStubs(sourceArray, source);
                                if (adStubs != null) {
                                    mStubs.put(key, adStubs);
                                }

                            }
                        }
                    }
                }
            }
            // For splash and exit styles, a positive MSExtVar.getAdInterval() overrides the JSON
            // "interval". For example, 30 from MSExtVar beats a JSON 60. A value of 0 or less
            // falls back to the JSON value, which defaults to 0.
            if ((mStyle == ADStyle.STYLE_SPLASH || mStyle == ADStyle.STYLE_EXIT) && MSExtVar.getAdInterval() > 0) {
                mInterval = MSExtVar.getAdInterval();
            } else {
                mInterval = jsonObject.optInt("interval", 0);
            }
            mCount = jsonObject.optInt("count", 10);
        }

        /**
         * Builds one AdStub for each object element, skipping entries that are not objects.
         * Defaults: count 5, start "08:00", end "24:00", interval 0, ratio 100, subId "0". The
         * source and the enclosing style are copied onto every stub.
         */
        private ArrayList<AdStub> getStubs(@NonNull JSONArray jsonArray, @NonNull MSSource source) {
            ArrayList<AdStub> adStubs = new ArrayList<>();

            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsoStub = jsonArray.optJSONObject(i);
                if (jsoStub != null) {
                    AdStub adStub = new AdStub();

                    adStub.count = jsoStub.optInt("c", 5);
                    adStub.stubId = jsoStub.optString("id");
                    if (adStub.stubId != null) {
                        adStub.start = jsoStub.optString("s", "08:00");
                        adStub.end = jsoStub.optString("e", "24:00");
                        adStub.interval = jsoStub.optInt("i", 0);
                        LogUtils.LogD("interval = " + adStub.interval);
                        adStub.interstitial = jsoStub.optBoolean("is");
                        adStub.ratio = jsoStub.optInt("r", 100);
                        adStub.source = source;
                        adStub.style = mStyle;

                        JSONArray sizes = jsoStub.optJSONArray("sizes");
                        // Only size pairs whose width and height are both positive are kept; a
                        // missing "w" or "h" defaults to -1 and is dropped. adStub.sizes stays
                        // unset when no pair survives.
                        if (sizes != null && sizes.length() > 0) {
                            List<Pair<Integer, Integer>> sizeList = new ArrayList<>(sizes.length());
                            for (int t = 0; t < sizes.length(); t++) {
                                JSONObject jsoSize = sizes.optJSONObject(t);
                                if (jsoSize != null) {
                                    int width = jsoSize.optInt("w", -1);
                                    int height = jsoSize.optInt("h", -1);

                                    if (width > 0 && height > 0) {
                                        sizeList.add(new android.util.Pair<>(width, height));
                                    }
                                }
                            }

                            if (sizeList.size() > 0) {
                                adStub.sizes = sizeList;
                            }
                        }
                        adStub.subId = jsoStub.optString("subid", "0");
                        adStub.channel = jsoStub.optString("channel");
                        adStubs.add(adStub);
                    }
                }
            }

            return adStubs;
        }

        /**
         * Valid only when "stubs" listed at least one recognized source, whether or not it had
         * stubs.
         */
        boolean isValid() {
            return mSources != null && mSources.size() > 0;
        }
    }
}
