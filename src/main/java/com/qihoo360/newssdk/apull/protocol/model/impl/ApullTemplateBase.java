/*
 * Common state and JSON handling for apull templates. Subclasses call superToJson and
 * superParseJson to round-trip the shared fields alongside their own, and createFromJsonString
 * reads the "tt" type code and hands the whole string to the matching subclass factory. Only part
 * of the state is written here: the pv, install, play, ptime and download-start report flags,
 * isIgnored, pv_added, isBigType, isLandScape, fromCache and apkDetailResInfo are left out, so
 * they return to their defaults after a save and reload. COMPARATOR orders templates by index.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApullTemplateBase {
    public String uid;
    public String apull_sdk_ver;
    /**
     * Type code matched against ApullTemplateConst in createFromJsonString to choose the subclass.
     */
    public int tt;
    /**
     * Sort key for COMPARATOR; activity templates take it from the response's seq_id.
     */
    public int index;
    public long requestTs;
    /**
     * Compared with System.currentTimeMillis by SplashCache, which treats video and app templates
     * as showable for 30 minutes from it.
     */
    public long responseTs;
    /**
     * scene and subscene, together with action and channel, form the prefix of the splash id built
     * by SplashCache.
     */
    public int scene;
    public int subscene;
    public int referScene;
    public int referSubscene;
    public int rootScene;
    public int rootSubscene;
    public int customViewWidth;
    public boolean isBigType;
    public boolean isLandScape;
    public boolean forceIgnorePadding;
    public boolean showBottomDivider;
    // 强制隐藏忽略按钮
    public boolean forceHideIgnoreButton;
    // 强制跳转视频详情页
    public boolean forceJumpVideoDetail;
    // 强制前置
    public boolean forceShowOnTop;
    // 强制全屏
    public boolean forceShowFullscreen;
    public int action;
    public int apullAction;

    // 子渠道号
    public String channel;

    public int type;

    /**
     * Last part of the splash id; activity templates fill it with an MD5 of the first activity's
     * id.
     */
    public String uniqueid;

    // 本批次曝光最小素材个数
    public int min_capacity;
    // 本批次曝光最大素材个数上限，请注意：是上限，不一定有这么多！
    public int max_capacity;

    // 标题
    public String template_title;
    // 跳转链接
    public String template_jump;

    /**
     * pv_reported, pv_added and isIgnored are not serialized, so all three read false on a
     * template rebuilt from JSON.
     */
    public boolean pv_reported = false;
    public boolean click_reported = false;
    public boolean pv_added = false;
    public boolean isIgnored = false;

    public boolean auto_opened_reported = false;
    // 安装来源上报
    public boolean installed_from_facturer_reported = false;
    public boolean playAuto_reported = false;
    public boolean play_reported = false;
    public boolean ptime_reported = false;
    public boolean opened_reported = false;
    public boolean canceled_reported = false;
    public boolean paused_reported = false;
    public boolean download_start_reported = false;

    /**
     * Not serialized, so it is false on a template rebuilt from JSON.
     */
    public boolean fromCache;

    protected void superToJson(JSONObject jo) {
        // A null object writes nothing; the JsonHelper put methods do the writing.
        if (jo == null) {
            return;
        }

        JsonHelper.putStringJo(jo, "uid", uid);
        JsonHelper.putStringJo(jo, "apull_sdk_ver", apull_sdk_ver);
        JsonHelper.putIntJo(jo, "tt", tt);
        JsonHelper.putIntJo(jo, "index", index);
        JsonHelper.putLongJo(jo, "requestTs", requestTs);
        JsonHelper.putLongJo(jo, "responseTs", responseTs);
        JsonHelper.putIntJo(jo, "scene", scene);
        JsonHelper.putIntJo(jo, "subscene", subscene);
        JsonHelper.putIntJo(jo, "referScene", referScene);
        JsonHelper.putIntJo(jo, "referSubscene", referSubscene);
        JsonHelper.putIntJo(jo, "rootScene", rootScene);
        JsonHelper.putIntJo(jo, "rootSubscene", rootSubscene);
        JsonHelper.putIntJo(jo, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(jo, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(jo, "showBottomDivider", showBottomDivider);
        JsonHelper.putBooleanJo(jo, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonHelper.putBooleanJo(jo, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonHelper.putBooleanJo(jo, "forceShowOnTop", forceShowOnTop);
        JsonHelper.putBooleanJo(jo, "forceShowFullscreen", forceShowFullscreen);
        JsonHelper.putIntJo(jo, "action", action);
        JsonHelper.putIntJo(jo, "apullAction", apullAction);
        JsonHelper.putStringJo(jo, "channel", channel);
        JsonHelper.putIntJo(jo, "type", type);
        JsonHelper.putStringJo(jo, "uniqueid", uniqueid);

        JsonHelper.putIntJo(jo, "min_capacity", min_capacity);
        JsonHelper.putIntJo(jo, "max_capacity", max_capacity);

        JsonHelper.putStringJo(jo, "template_title", template_title);
        JsonHelper.putStringJo(jo, "template_jump", template_jump);

        // Of the report flags, only these five are saved; the rest start over as false after a
        // reload.
        JsonHelper.putBooleanJo(jo, "click_reported", click_reported);
        JsonHelper.putBooleanJo(jo, "auto_opened_reported", auto_opened_reported);
        JsonHelper.putBooleanJo(jo, "opened_reported", opened_reported);
        JsonHelper.putBooleanJo(jo, "canceled_reported", canceled_reported);
        JsonHelper.putBooleanJo(jo, "paused_reported", paused_reported);
    }

    /**
     * A null object leaves every field untouched. Missing keys fall back to the optX defaults: 0,
     * false, or an empty string, except the two capacities.
     */
    protected void superParseJson(JSONObject jo) {
        if (jo == null) {
            return;
        }

        uid = jo.optString("uid");
        apull_sdk_ver = jo.optString("apull_sdk_ver");
        tt = jo.optInt("tt");
        index = jo.optInt("index");
        requestTs = jo.optLong("requestTs");
        responseTs = jo.optLong("responseTs");
        scene = jo.optInt("scene");
        subscene = jo.optInt("subscene");
        referScene = jo.optInt("referScene");
        referSubscene = jo.optInt("referSubscene");
        rootScene = jo.optInt("rootScene");
        rootSubscene = jo.optInt("rootSubscene");
        customViewWidth = jo.optInt("customViewWidth");
        forceIgnorePadding = jo.optBoolean("forceIgnorePadding");
        showBottomDivider = jo.optBoolean("showBottomDivider");
        forceHideIgnoreButton = jo.optBoolean("forceHideIgnoreButton");
        forceJumpVideoDetail = jo.optBoolean("forceJumpVideoDetail");
        forceShowOnTop = jo.optBoolean("forceShowOnTop");
        forceShowFullscreen = jo.optBoolean("forceShowFullscreen");
        action = jo.optInt("action");
        apullAction = jo.optInt("apullAction");

        channel = jo.optString("channel");

        type = jo.optInt("type");

        uniqueid = jo.optString("uniqueid");

        // Defaults 1 and 10 match those used when activity templates are first built from a
        // response.
        min_capacity = jo.optInt("min_capacity", 1);
        max_capacity = jo.optInt("max_capacity", 10);

        template_title = jo.optString("template_title");
        template_jump = jo.optString("template_jump");

        click_reported = jo.optBoolean("click_reported");
        auto_opened_reported = jo.optBoolean("auto_opened_reported");
        opened_reported = jo.optBoolean("opened_reported");
        canceled_reported = jo.optBoolean("canceled_reported");
        paused_reported = jo.optBoolean("paused_reported");
    }

    /**
     * Ascending by index; templates with equal index compare as equal, so a stable sort such as
     * Collections.sort keeps their existing order.
     */
    public static final Comparator<ApullTemplateBase> COMPARATOR = new Comparator<ApullTemplateBase>() {
        @Override
        public int compare(ApullTemplateBase t1, ApullTemplateBase t2) {
            return t1.index - t2.index;
        }
    };

    public abstract String toJsonString();

    public abstract JSONObject toJson();

    public static ApullTemplateBase createFromJsonString(String jsonString) {
        // Null or empty input returns null without attempting to parse.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        ApullTemplateBase base = null;
        try {
            // The string is parsed here only to read tt; each subclass factory parses the same
            // string again.
            JSONObject jo = new JSONObject(jsonString);
            // A missing tt reads as 0, and any code without a branch below, such as TT_NEWS,
            // TT_ADX_SPLASH or TT_GDT_SPLASH, leaves base null.
            int tt = jo.optInt("tt");
            if (tt == ApullTemplateConst.TT_APULL_APP) {
                base = TemplateApullApp.createFromJsonString(jsonString);
            } else if (tt == ApullTemplateConst.TT_APULL_MV) {
                base = TemplateApullMv.createFromJsonString(jsonString);
            } else if (tt == ApullTemplateConst.TT_APULL_ACTIVITY) {
                base = TemplateApullActivity.createFromJsonString(jsonString);
            } else if (tt == ApullTemplateConst.TT_APULL_NEWS) {
                base = TemplateApullNews.createFromJsonString(jsonString);
            } else if (tt == ApullTemplateConst.TT_APULL_TC) {
                base = TemplateApullTongCheng.createFromJsonString(jsonString);
            } else if (tt == ApullTemplateConst.TT_APULL_IMB) {
                base = TemplateApullInmobi.createFromJson(jsonString);
            } else if (tt == ApullTemplateConst.TT_GDT) {
                base = TemplateGdt.createFromJsonString(jsonString);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and null is returned; a subclass factory can also return
            // null on its own.
            Log.e("TemplateFactory", "" + e);
        }
        return base;
    }

    public abstract int getItemCount();

    /**
     * Copies only the scene fields, view width, padding and divider flags into a new object; the
     * force flags are not copied.
     */
    public SceneCommData getSceneCommData() {
        SceneCommData commData = new SceneCommData();
        commData.scene = scene;
        commData.subscene = subscene;
        commData.referScene = referScene;
        commData.referSubscene = referSubscene;
        commData.rootScene = rootScene;
        commData.rootSubscene = rootSubscene;
        commData.customViewWidth = customViewWidth;
        commData.forceIgnorePadding = forceIgnorePadding;
        commData.showBottomDivider = showBottomDivider;
        return commData;
    }
    /**
     * Set after creation through the setter and not serialized by superToJson.
     */
    public ApkDetailResInfo apkDetailResInfo;
    public void setApkDetailResInfo(ApkDetailResInfo apkDetailResInfo){
        this.apkDetailResInfo = apkDetailResInfo;
    }

}
