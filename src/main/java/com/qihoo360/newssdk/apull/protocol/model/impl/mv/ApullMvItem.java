/*
 * Models an mv ad entry: flat server fields, the nested adm material, the interaction target,
 * event and video tracking, plus local download state. create parses server JSON through
 * parseServerFields and applies an installed-package filter keyed on package_name. createFromJson
 * restores an item written by toJson, including local state. Each nested part has its own create
 * and toJson pair, and the getters read through them with a null check at each level.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullItemBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mv 广告素材：服务端字段、素材（adm）、监测地址，加上下载等本地状态。
 */
public class ApullMvItem extends ApullItemBase {
    public String app_name;
    /**
     * Read from and written to the "pkgname" key.
     */
    public String package_name;
    public String deeplink_pkgname;
    public String adspace_id;
    public String banner_id;
    public String second_category;
    public String ad_extra_info;
    public String auto_extra_info_ui;
    public int adm_type;  // 3 视频
    public int filter_type;
    public int interaction_type;  // 2 跳转 3 下载
    public int open_type;  // 0、1 内置浏览器 2 系统浏览器
    public int banner_click;
    public int vp_type;
    public int iType;
    /**
     * Starts at -1, and parsing also defaults it to -1, so an absent key keeps -1.
     */
    public int location_x = -1;
    public long package_size;
    public Adm adm;
    /**
     * interaction_object and video_track are null when their key is absent or is not a JSON
     * object; event_track is never null.
     */
    public InteractionObject interaction_object;
    public List<EventTrack> event_track;
    public VideoTrack video_track;

    // 以下为本地状态，不来自服务端
    public int status = ApullConst.STATUS_TYPE_DOWNLOAD;  // 下载状态：1 未下载（可开始），12 已安装
    public int progress;  // 0~100
    public String filePath;  // 下载后的文件路径
    public boolean auto_opened_in_ui;

    /**
     * 点击后的去向：跳转地址、深度链接
     */
    public static class InteractionObject {
        public String url;
        public String deeplink;
        public String to;

        /**
         * Missing keys give empty strings. A null jo returns null, so the parent field stays null.
         */
        public static InteractionObject create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            InteractionObject obj = new InteractionObject();
            obj.url = jo.optString("url");
            obj.deeplink = jo.optString("deeplink");
            obj.to = jo.optString("to");
            return obj;
        }

        /**
         * Returns null for a null object, matching create.
         */
        public static JSONObject toJson(InteractionObject obj) {
            if (obj == null) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "url", obj.url);
            JsonHelper.putStringJo(jo, "deeplink", obj.deeplink);
            JsonHelper.putStringJo(jo, "to", obj.to);
            return jo;
        }
    }

    /**
     * app_name 为空时用素材标题
     */
    public String getAppNameOrTitle() {
        // Falls back to adm._native.title.text only when app_name is empty and every level down to
        // title exists. Otherwise it returns app_name as is, which may be empty or null.
        if (!TextUtils.isEmpty(app_name)) {
            return app_name;
        }
        if (adm != null && adm._native != null && adm._native.title != null) {
            return adm._native.title.text;
        }
        return app_name;
    }

    /**
     * 素材大图地址，没有时为 null
     */
    public String getImageUrl() {
        // Returns img.url only when adm, its _native part and img are all present.
        if (adm != null && adm._native != null && adm._native.img != null) {
            return adm._native.img.url;
        }
        return null;
    }

    /**
     * 按播放秒数的展示监测，没有时为 null
     */
    public List<VideoTrack.TShowTrack> getTShowtrack() {
        // Null when no video_track was parsed. Otherwise returns the list filled by
        // VideoTrack.create, which is empty if the server sent no tshowtrack.
        return video_track == null ? null : video_track.tshowtrack;
    }

    /**
     * 安装后是否在界面里自动打开（带自动打开参数时）
     */
    public boolean isAutoOpenUi() {
        return !TextUtils.isEmpty(auto_extra_info_ui);
    }

    /**
     * Every key is read with an opt getter, so missing strings become empty, ints become 0
     * (location_x becomes -1), and package_size becomes 0.
     */
    private static void parseServerFields(ApullMvItem item, JSONObject jo) {
        item.parseBaseFields(jo);
        item.app_name = jo.optString("app_name");
        item.package_name = jo.optString("pkgname");
        item.deeplink_pkgname = jo.optString("deeplink_pkgname");
        item.adspace_id = jo.optString("adspace_id");
        item.banner_id = jo.optString("banner_id");
        item.second_category = jo.optString("second_category");
        item.ad_extra_info = jo.optString("ad_extra_info");
        item.auto_extra_info_ui = jo.optString("auto_extra_info_ui");
        item.adm_type = jo.optInt("adm_type");
        item.filter_type = jo.optInt("filter_type");
        item.interaction_type = jo.optInt("interaction_type");
        item.open_type = jo.optInt("open_type");
        item.banner_click = jo.optInt("banner_click");
        item.vp_type = jo.optInt("vp_type");
        item.iType = jo.optInt("i_type");
        item.location_x = jo.optInt("location_x", -1);
        item.package_size = jo.optLong("package_size");
        item.adm = Adm.create(jo.optJSONObject("adm"));
        item.interaction_object = InteractionObject.create(jo.optJSONObject("interaction_object"));
        item.event_track = EventTrack.createList(jo.optJSONArray("event_track"));
        item.video_track = VideoTrack.create(jo.optJSONObject("video_track"));
    }

    /**
     * null 数组返回不可修改的空列表；解析失败或被过滤的元素跳过
     */
    public static List<ApullMvItem> createList(Context context, RequestApull request, JSONArray ja) {
        // Each element goes through create with the same context, so the installed-package check
        // runs per element.
        return buildList(ja, jo -> create(context, request, jo));
    }

    /**
     * request is not read; context is used only for the installed-package lookup.
     */
    public static ApullMvItem create(Context context, RequestApull request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ApullMvItem item = new ApullMvItem();
        parseServerFields(item, jo);
        // 已安装：filter_type 0 标为已安装，1 过滤掉
        if (!TextUtils.isEmpty(item.package_name) && PackageUtil.isPkgInstalled(context, item.package_name)) {
            if (item.filter_type == 0) {
                item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            } else if (item.filter_type == 1) {
                return null;
            }
        }
        return item;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Keys mirror parseServerFields, including "pkgname" for package_name and "i_type" for
        // iType; nested parts are written by their own toJson.
        putBaseFields(jo);
        JsonHelper.putStringJo(jo, "app_name", app_name);
        JsonHelper.putStringJo(jo, "pkgname", package_name);
        JsonHelper.putStringJo(jo, "deeplink_pkgname", deeplink_pkgname);
        JsonHelper.putStringJo(jo, "adspace_id", adspace_id);
        JsonHelper.putStringJo(jo, "banner_id", banner_id);
        JsonHelper.putStringJo(jo, "second_category", second_category);
        JsonHelper.putStringJo(jo, "ad_extra_info", ad_extra_info);
        JsonHelper.putStringJo(jo, "auto_extra_info_ui", auto_extra_info_ui);
        JsonHelper.putIntJo(jo, "adm_type", adm_type);
        JsonHelper.putIntJo(jo, "filter_type", filter_type);
        JsonHelper.putIntJo(jo, "interaction_type", interaction_type);
        JsonHelper.putIntJo(jo, "open_type", open_type);
        JsonHelper.putIntJo(jo, "banner_click", banner_click);
        JsonHelper.putIntJo(jo, "vp_type", vp_type);
        JsonHelper.putIntJo(jo, "i_type", iType);
        JsonHelper.putIntJo(jo, "location_x", location_x);
        JsonHelper.putLongJo(jo, "package_size", package_size);
        JsonHelper.putJsonObjectJo(jo, "adm", Adm.toJson(adm));
        JsonHelper.putJsonObjectJo(jo, "interaction_object", InteractionObject.toJson(interaction_object));
        JsonHelper.putJsonArrayJo(jo, "event_track", EventTrack.listToJson(event_track));
        JsonHelper.putJsonObjectJo(jo, "video_track", VideoTrack.toJson(video_track));
        // Local state follows the server fields, so createFromJson can read both from one object.
        JsonHelper.putIntJo(jo, "status", status);
        JsonHelper.putIntJo(jo, "progress", progress);
        JsonHelper.putStringJo(jo, "filePath", filePath);
        JsonHelper.putBooleanJo(jo, "auto_opened_in_ui", auto_opened_in_ui);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容（含本地状态）；异常时返回 null
     */
    public static ApullMvItem createFromJson(JSONObject jo) {
        try {
            ApullMvItem item = new ApullMvItem();
            parseServerFields(item, jo);
            // Local state is read only on this path; absent keys give 0, false or the empty
            // string.
            item.status = jo.optInt("status");
            item.progress = jo.optInt("progress");
            item.filePath = jo.optString("filePath");
            item.auto_opened_in_ui = jo.optBoolean("auto_opened_in_ui");
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null 数组返回空列表；读不回来的元素跳过
     */
    public static List<ApullMvItem> jsonToList(JSONArray ja) {
        // Stored items are rebuilt with createFromJson, so no installed-package check is made.
        return readList(ja, ApullMvItem::createFromJson);
    }
}
