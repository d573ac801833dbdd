/*
 * Holds the fields that feed templates share (report flags, scene data, request and response
 * timestamps, layout options) and the JSON handling they use. createFromJsonString reads the tt
 * value and passes the whole string to the matching concrete parser, falling back to
 * TemplateApullProxy for any tt it does not list. Subclasses build their own JSON and call
 * superToJson to add the shared fields, and call superParseJson to read them back; both use the
 * same key set. getSceneCommData copies the scene-related subset into a fresh SceneCommData.
 */
package com.qihoo360.newssdk.protocol.model;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateImage;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateBase {
    // 唯一的父节点，都是TemplateBase，用于保存部分公共信息和方法，避免重复代码

    public boolean pv_reported = false;
    /**
     * These flags, together with fromCache and rawurl, are runtime state only: superToJson never
     * writes them and superParseJson never reads them.
     */
    public boolean click_reported = false;
    public boolean pv_added = false;
    public boolean isIgnored = false;
    public boolean playAuto_reported = false;
    public boolean play_reported = false;
    public boolean ptime_reported = false;

    /**
     * The type tag createFromJsonString dispatches on, stored under the key tt.
     */
    public int tt;
    public boolean fromCache;

    public int scene;
    public int subscene;

    public int referScene;
    public int referSubscene;

    public int rootScene;
    public int rootSubscene;

    /**
     * 客户端按照index的数值大小，排序（升序）
     */
    public int index;
    public long requestTs;
    public long responseTs;

    public int customViewWidth;
    public boolean forceIgnorePadding;
    public boolean showBottomDivider;
    public String stype;

    public boolean forceHideIgnoreButton;
    public boolean forceJumpVideoDetail;
    public boolean forceShowOnTop;
    public boolean forceShowFullscreen;
    public int action;
    public String channel;

    public int type;
    public String uniqueid;
    public String areaTitle;
    public String rawurl;       // 原文地址（新闻类模板由各自的 json 填写）

    static final public Comparator<TemplateBase> COMPARATOR = new Comparator<TemplateBase>() {
        @Override
        public int compare(TemplateBase lhs, TemplateBase rhs) {
            // Ascending by index through subtraction: indexes 3 and 5 give -2, so the template
            // with 3 sorts first; this holds while the difference of two indexes fits in an int.
            return lhs.index - rhs.index;
        }
    };

    /**
     * Returns null for null or empty input, for a JSON parse error, and for the TT_TT_NEWS type;
     * otherwise it returns whatever the chosen parser returns, which may itself be null.
     */
    static public TemplateBase createFromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        TemplateBase result = null;
        try {
            JSONObject jo = new JSONObject(jsonString);
            // A missing or non-numeric tt reads as 0 and is then matched like any other value.
            int tt = jo.optInt("tt");
            if (tt == ApullTemplateConst.TT_NEWS) {
                result = TemplateNews.createFromJsonString(jsonString);

            } else if (tt == ApullTemplateConst.TT_RELATE_VIDEO) {
                result = TemplateRelateVideo.createFromJsonString(jsonString);

            } else if (tt == ApullTemplateConst.TT_MEDIA) {
                result = TemplateMedia.createFromJsonString(jsonString);

            } else if (tt == ApullTemplateConst.TT_RELATE_IMAGE) {
                result = TemplateRelateImage.createFromJsonString(jsonString);

            } else if (tt == ApullTemplateConst.TT_RELATE_NEWS) {
                result = TemplateRelateNews.createFromJsonString(jsonString);

            } else if (tt == ApullTemplateConst.TT_TT_NEWS) {
                // This tt is matched but builds no template, so the caller gets null.
                result = null;

            } else if (tt == ApullTemplateConst.TT_WEATHER) {
                result = TemplateWeather.createFromJsonString(jsonString);

            } else {
                // Every tt not listed above is treated as an Apull template; that parser returns
                // null when the wrapped template cannot be built.
                result = TemplateApullProxy.createFromJsonString(jsonString);
            }

        } catch (JSONException e) {
            // Only JSONException is caught here; other exception types thrown by the parsers are
            // not handled in this method.
            Log.e("TemplateFactory", "" + e);
        }
        return result;
    }

    /**
     * Lets callers reach the wrapped Apull template without a cast; every non-proxy template
     * returns null.
     */
    public ApullTemplateBase getApullTemplateBase() {
        if (this instanceof TemplateApullProxy) {
            return ((TemplateApullProxy) this).getApullTemplate();
        } else {
            return null;
        }
    }

    abstract public String toJsonString();

    abstract public JSONObject toJson();

    /**
     * Subclasses call this with the JSON they built; a null object makes it a no-op.
     */
    protected void superToJson(JSONObject json) {
        if (json == null) {
            return;
        }

        JsonHelper.putIntJo(json, "tt", tt);
        JsonHelper.putIntJo(json, "index", index);
        JsonHelper.putLongJo(json, "requestTs", requestTs);
        JsonHelper.putLongJo(json, "responseTs", responseTs);

        JsonHelper.putIntJo(json, "scene", scene);
        JsonHelper.putIntJo(json, "subscene", subscene);
        JsonHelper.putIntJo(json, "referScene", referScene);
        JsonHelper.putIntJo(json, "referSubscene", referSubscene);
        JsonHelper.putIntJo(json, "rootScene", rootScene);
        JsonHelper.putIntJo(json, "rootSubscene", rootSubscene);

        JsonHelper.putIntJo(json, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(json, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(json, "showBottomDivider", showBottomDivider);
        JsonHelper.putStringJo(json, "stype", stype);

        JsonHelper.putBooleanJo(json, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonHelper.putBooleanJo(json, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonHelper.putBooleanJo(json, "forceShowOnTop", forceShowOnTop);
        JsonHelper.putBooleanJo(json, "forceShowFullscreen", forceShowFullscreen);
        JsonHelper.putIntJo(json, "action", action);
        JsonHelper.putStringJo(json, "channel", channel);

        JsonHelper.putIntJo(json, "type", type);
        JsonHelper.putStringJo(json, "uniqueid", uniqueid);
        JsonHelper.putStringJo(json, "areaTitle", areaTitle);
    }

    /**
     * Uses the opt getters, so a missing key sets the field to 0, false or an empty string instead
     * of keeping its earlier value; that is why the proxy's call after syncData replaces the
     * synced values.
     */
    protected void superParseJson(JSONObject json) {
        if (json == null) {
            return;
        }

        tt = json.optInt("tt");
        index = json.optInt("index");
        requestTs = json.optLong("requestTs");
        responseTs = json.optLong("responseTs");

        scene = json.optInt("scene");
        subscene = json.optInt("subscene");
        referScene = json.optInt("referScene");
        referSubscene = json.optInt("referSubscene");
        rootScene = json.optInt("rootScene");
        rootSubscene = json.optInt("rootSubscene");

        customViewWidth = json.optInt("customViewWidth");
        forceIgnorePadding = json.optBoolean("forceIgnorePadding");
        showBottomDivider = json.optBoolean("showBottomDivider");
        stype = json.optString("stype");

        forceHideIgnoreButton = json.optBoolean("forceHideIgnoreButton");
        forceJumpVideoDetail = json.optBoolean("forceJumpVideoDetail");
        forceShowOnTop = json.optBoolean("forceShowOnTop");
        forceShowFullscreen = json.optBoolean("forceShowFullscreen");
        action = json.optInt("action");
        channel = json.optString("channel");

        type = json.optInt("type");
        uniqueid = json.optString("uniqueid");
        areaTitle = json.optString("areaTitle");
    }

    /**
     * 从模板中提取出场景相关的公共数据部分
     */
    public SceneCommData getSceneCommData() {
        // Builds a new object on each call; enablePullToRefresh is set to false whatever the
        // template holds.
        SceneCommData comm = new SceneCommData();
        comm.scene = scene;
        comm.subscene = subscene;

        comm.referScene = referScene;
        comm.referSubscene = referSubscene;
        comm.rootScene = rootScene;
        comm.rootSubscene = rootSubscene;

        comm.customViewWidth = customViewWidth;
        comm.forceIgnorePadding = forceIgnorePadding;
        comm.showBottomDivider = showBottomDivider;
        comm.enablePullToRefresh = false;
        comm.stype = stype;

        return comm;
    }
}
