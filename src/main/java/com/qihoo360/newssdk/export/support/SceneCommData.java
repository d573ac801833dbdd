/*
 * Carries the scene identifiers and list display settings that pages and requests pass around.
 * getNewSceneData derives the data for a deeper page: it records the current scene as the refer
 * scene and fixes the root scene once. createApullSceneData derives the data for an ad request.
 * Both start from copy, a field-by-field clone. toJson and createFromJsonString turn the object
 * into JSON text and back, and missing keys fall back to the same defaults as the field
 * initializers.
 */
package com.qihoo360.newssdk.export.support;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.constant.DefineConst;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 一次请求或一个页面的场景数据：场景、来源场景、根场景和列表的显示设置。
 */
public class SceneCommData {

    public int scene;
    public int subscene;
    /**
     * Filled by getNewSceneData with the scene and subscene of the object it was derived from.
     */
    public int referScene;
    public int referSubscene;
    /**
     * Both root fields at zero mean unset. getNewSceneData then fills them from the current scene,
     * and once set they pass unchanged to deeper levels.
     */
    public int rootScene;
    public int rootSubscene;

    public int customViewWidth;
    public boolean forceIgnorePadding;
    public boolean showBottomDivider;
    /**
     * createApullSceneData clears this, and a JSON string without the key restores the default
     * true.
     */
    public boolean enablePullToRefresh = true;
    public String stype;

    public boolean isPortal;
    public boolean isVideoPage;
    public boolean supportReturnHome;
    /**
     * Not written by toJson, so an object rebuilt by createFromJsonString always has the default
     * true.
     */
    public boolean firstEntered = true;
    public boolean forceRequestFirst = DefineConst.FORCE_REQUEST_FIRST;
    public boolean notUseCache;
    public int dividerStyle;
    /** 自动刷新阈值，秒 */
    public int autoRefreshTime = DefineConst.AUTO_REFRESH_TIME;
    /** 本地缓存清理阈值，秒 */
    public int cleanCacheTime = DefineConst.CLEAN_CACHE_TIME;

    /** 首次进入时等待各数据源的毫秒数 */
    public int timeToWaitFirst = DefineConst.REQUEST_TIME_OUT_DEFAULT;
    /** 手动刷新时等待各数据源的毫秒数 */
    public int timeToWaitRefresh = DefineConst.REQUEST_TIME_OUT_INUI;

    /**
     * 策略请求在首个数据源返回后再等待其它数据源的时间：首次进入用 timeToWaitFirst，
     * 下拉、上拉用 timeToWaitRefresh，结果限制在 MIN_TIMEOUT 与 REQUEST_MAX_TIME_OUT 之间。
     */
    public int getTimeToWait(int action) {
        // Only REQUEST_FIRST uses timeToWaitFirst; every other action value uses
        // timeToWaitRefresh.
        int time = action == DefineConst.REQUEST_FIRST ? timeToWaitFirst : timeToWaitRefresh;
        if (time < DefineConst.MIN_TIMEOUT) {
            time = DefineConst.MIN_TIMEOUT;
        }
        // The upper bound is checked last, so if MIN_TIMEOUT exceeded REQUEST_MAX_TIME_OUT the
        // result would be REQUEST_MAX_TIME_OUT.
        if (time > DefineConst.REQUEST_MAX_TIME_OUT) {
            time = DefineConst.REQUEST_MAX_TIME_OUT;
        }
        return time;
    }

    /**
     * 广告请求用的场景数据：场景和子场景不变（策略按它们找回请求），复制其余字段，
     * 不开启下拉刷新。
     */
    public static SceneCommData createApullSceneData(SceneCommData src) {
        SceneCommData scd = copy(src);
        scd.enablePullToRefresh = false;
        return scd;
    }

    /**
     * 从当前场景进入下一级页面时的场景数据：场景不变，来源场景记为当前场景，根场景沿用，
     * 首次进入重新计算。
     */
    public static SceneCommData getNewSceneData(SceneCommData src) {
        // Example: a src with scene 5, subscene 2 and both roots 0 gives refer 5 and 2 and root 5
        // and 2. Deriving again from that result gives the same refer and root values, because
        // scene itself is never changed here.
        SceneCommData scd = copy(src);
        scd.referScene = src.scene;
        scd.referSubscene = src.subscene;
        if (scd.rootScene == 0 && scd.rootSubscene == 0) {
            scd.rootScene = src.scene;
            scd.rootSubscene = src.subscene;
        }
        scd.firstEntered = true;
        return scd;
    }

    /**
     * Copies all 22 fields one by one and shares the stype string. A null src yields an object
     * holding the field defaults. A field added to the class must also be added here, in toJson
     * and in createFromJsonString.
     */
    private static SceneCommData copy(SceneCommData src) {
        SceneCommData scd = new SceneCommData();
        if (src == null) {
            return scd;
        }
        scd.scene = src.scene;
        scd.subscene = src.subscene;
        scd.referScene = src.referScene;
        scd.referSubscene = src.referSubscene;
        scd.rootScene = src.rootScene;
        scd.rootSubscene = src.rootSubscene;
        scd.customViewWidth = src.customViewWidth;
        scd.forceIgnorePadding = src.forceIgnorePadding;
        scd.showBottomDivider = src.showBottomDivider;
        scd.enablePullToRefresh = src.enablePullToRefresh;
        scd.stype = src.stype;
        scd.isPortal = src.isPortal;
        scd.isVideoPage = src.isVideoPage;
        scd.supportReturnHome = src.supportReturnHome;
        scd.firstEntered = src.firstEntered;
        scd.forceRequestFirst = src.forceRequestFirst;
        scd.notUseCache = src.notUseCache;
        scd.dividerStyle = src.dividerStyle;
        scd.autoRefreshTime = src.autoRefreshTime;
        scd.cleanCacheTime = src.cleanCacheTime;
        scd.timeToWaitFirst = src.timeToWaitFirst;
        scd.timeToWaitRefresh = src.timeToWaitRefresh;
        return scd;
    }

    /**
     * Writes every field except firstEntered under a key equal to its field name, which is the
     * format createFromJsonString reads back.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putIntJo(jo, "scene", scene);
        JsonHelper.putIntJo(jo, "subscene", subscene);
        JsonHelper.putIntJo(jo, "referScene", referScene);
        JsonHelper.putIntJo(jo, "referSubscene", referSubscene);
        JsonHelper.putIntJo(jo, "rootScene", rootScene);
        JsonHelper.putIntJo(jo, "rootSubscene", rootSubscene);
        JsonHelper.putIntJo(jo, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(jo, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(jo, "showBottomDivider", showBottomDivider);
        JsonHelper.putBooleanJo(jo, "enablePullToRefresh", enablePullToRefresh);
        JsonHelper.putStringJo(jo, "stype", stype);
        JsonHelper.putBooleanJo(jo, "isPortal", isPortal);
        JsonHelper.putBooleanJo(jo, "isVideoPage", isVideoPage);
        JsonHelper.putBooleanJo(jo, "supportReturnHome", supportReturnHome);
        JsonHelper.putBooleanJo(jo, "forceRequestFirst", forceRequestFirst);
        JsonHelper.putBooleanJo(jo, "notUseCache", notUseCache);
        JsonHelper.putIntJo(jo, "dividerStyle", dividerStyle);
        JsonHelper.putIntJo(jo, "autoRefreshTime", autoRefreshTime);
        JsonHelper.putIntJo(jo, "cleanCacheTime", cleanCacheTime);
        JsonHelper.putIntJo(jo, "timeToWaitFirst", timeToWaitFirst);
        JsonHelper.putIntJo(jo, "timeToWaitRefresh", timeToWaitRefresh);
        return jo;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * 空串或格式错误返回 null；缺少的键取默认值。
     */
    public static SceneCommData createFromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(jsonString);
            SceneCommData scd = new SceneCommData();
            scd.scene = jo.optInt("scene");
            scd.subscene = jo.optInt("subscene");
            scd.referScene = jo.optInt("referScene");
            scd.referSubscene = jo.optInt("referSubscene");
            scd.rootScene = jo.optInt("rootScene");
            scd.rootSubscene = jo.optInt("rootSubscene");
            scd.customViewWidth = jo.optInt("customViewWidth");
            scd.forceIgnorePadding = jo.optBoolean("forceIgnorePadding");
            scd.showBottomDivider = jo.optBoolean("showBottomDivider");
            // Keys read with an explicit default match the field initializers, so a missing key
            // gives the same value as a new object.
            scd.enablePullToRefresh = jo.optBoolean("enablePullToRefresh", true);
            // A missing stype becomes an empty string, not null, because optString defaults to
            // empty.
            scd.stype = jo.optString("stype");
            scd.isPortal = jo.optBoolean("isPortal");
            scd.isVideoPage = jo.optBoolean("isVideoPage");
            scd.supportReturnHome = jo.optBoolean("supportReturnHome");
            scd.forceRequestFirst = jo.optBoolean("forceRequestFirst", DefineConst.FORCE_REQUEST_FIRST);
            scd.notUseCache = jo.optBoolean("notUseCache");
            scd.dividerStyle = jo.optInt("dividerStyle");
            scd.autoRefreshTime = jo.optInt("autoRefreshTime", DefineConst.AUTO_REFRESH_TIME);
            scd.cleanCacheTime = jo.optInt("cleanCacheTime", DefineConst.CLEAN_CACHE_TIME);
            scd.timeToWaitFirst = jo.optInt("timeToWaitFirst", DefineConst.REQUEST_TIME_OUT_DEFAULT);
            scd.timeToWaitRefresh = jo.optInt("timeToWaitRefresh", DefineConst.REQUEST_TIME_OUT_INUI);
            return scd;
        } catch (Exception e) {
            return null;
        }
    }
}
