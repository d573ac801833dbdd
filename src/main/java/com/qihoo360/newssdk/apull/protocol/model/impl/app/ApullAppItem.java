/*
 * Models a promoted app entry: server fields describing the app and its ad, plus local download,
 * install and video-report state kept on the same object. create builds an item from server JSON
 * and checks whether the package is already installed, which can mark the item installed or drop
 * it; createList applies this to a whole array. toJson writes server fields and local state
 * together, and createFromJson reads both back, so a stored item keeps its progress and report
 * flags. parseServerFields is the one place server keys are read, and both creation paths share
 * it.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.app;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullItemBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.EventTrack;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广应用：服务端字段，加上下载、安装等本地状态。
 */
public class ApullAppItem extends ApullItemBase {
    public String app_id;
    public String app_name;
    public String app_name_patch;
    public String pkgname;
    public String version;
    public String version_code;
    public long size;  // 安装包大小（字节）
    public String download;  // 下载次数
    public String download_desc;
    public String short_desc;
    public String short_desc_patch;
    public String long_desc;
    public String ad_title;
    public String ad_desc;
    public String ad_extra_info;
    public String auto_extra_info_ui;
    public String button_text;
    public String button_text_patch;
    public String banner;
    public String image_url;
    public String large_image_url;
    public String file_url;  // 下载地址
    public String extension;
    public int filter_type;  // 已安装时：0 标为已安装，1 过滤
    public int form_type;
    public int iType;
    /**
     * Starts at -1, and parseServerFields also defaults it to -1, so an absent key keeps -1 rather
     * than 0 like the other ints.
     */
    public int location_x = -1;
    public int banner_click;
    public int vp_type;  // 0 自动播放 1 手动播放
    /**
     * Never null after parsing, because EventTrack.createList always returns a list, empty for a
     * missing array.
     */
    public List<EventTrack> event_track;

    // 以下为本地状态，不来自服务端
    public int status = ApullConst.STATUS_TYPE_DOWNLOAD;  // 下载状态：1 未下载（可开始），12 已安装
    public int progress;  // 0~100
    public String filePath;  // 下载后的文件路径
    public boolean auto_opened_in_ui;
    /**
     * These three flags are written by toJson and restored by createFromJson, so each video stage
     * stays marked as reported across a reload.
     */
    public boolean isVideoStartReported;
    public boolean isVideoMiddleReported;
    public boolean isVideoCompleteReported;

    /**
     * Reads every server key with an opt getter, so a missing key gives an empty string, 0, or -1
     * for location_x, instead of an exception. The "i_type" key fills iType.
     */
    private static void parseServerFields(ApullAppItem item, JSONObject jo) {
        item.parseBaseFields(jo);
        item.app_id = jo.optString("app_id");
        item.app_name = jo.optString("app_name");
        item.app_name_patch = jo.optString("app_name_patch");
        item.pkgname = jo.optString("pkgname");
        item.version = jo.optString("version");
        item.version_code = jo.optString("version_code");
        item.size = jo.optLong("size");
        item.download = jo.optString("download");
        item.download_desc = jo.optString("download_desc");
        item.short_desc = jo.optString("short_desc");
        item.short_desc_patch = jo.optString("short_desc_patch");
        item.long_desc = jo.optString("long_desc");
        item.ad_title = jo.optString("ad_title");
        item.ad_desc = jo.optString("ad_desc");
        item.ad_extra_info = jo.optString("ad_extra_info");
        item.auto_extra_info_ui = jo.optString("auto_extra_info_ui");
        item.button_text = jo.optString("button_text");
        item.button_text_patch = jo.optString("button_text_patch");
        item.banner = jo.optString("banner");
        item.image_url = jo.optString("image_url");
        item.large_image_url = jo.optString("large_image_url");
        item.file_url = jo.optString("file_url");
        item.extension = jo.optString("extension");
        item.filter_type = jo.optInt("filter_type");
        item.form_type = jo.optInt("form_type");
        item.iType = jo.optInt("i_type");
        item.location_x = jo.optInt("location_x", -1);
        item.banner_click = jo.optInt("banner_click");
        item.vp_type = jo.optInt("vp_type");
        // Each event_track element becomes an EventTrack holding only its non-empty notify_url
        // entries.
        item.event_track = EventTrack.createList(jo.optJSONArray("event_track"));
    }

    /**
     * null 数组返回不可修改的空列表；解析失败或被过滤的元素跳过
     */
    public static List<ApullAppItem> createList(Context context, RequestApull request, JSONArray ja) {
        // Each element goes through create with the same context, so the installed-package check
        // runs per element and dropped entries are skipped.
        return buildList(ja, jo -> create(context, request, jo));
    }

    /**
     * request is not read; context is used only for the installed-package lookup.
     */
    public static ApullAppItem create(Context context, RequestApull request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ApullAppItem item = new ApullAppItem();
        parseServerFields(item, jo);
        // 已安装：filter_type 0 标为已安装，1 过滤掉
        if (!TextUtils.isEmpty(item.pkgname) && PackageUtil.isPkgInstalled(context, item.pkgname)) {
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
        // Server fields go under the keys parseServerFields reads, with iType under "i_type", so
        // createFromJson can rebuild them; local state follows under its own field names.
        putBaseFields(jo);
        JsonHelper.putStringJo(jo, "app_id", app_id);
        JsonHelper.putStringJo(jo, "app_name", app_name);
        JsonHelper.putStringJo(jo, "app_name_patch", app_name_patch);
        JsonHelper.putStringJo(jo, "pkgname", pkgname);
        JsonHelper.putStringJo(jo, "version", version);
        JsonHelper.putStringJo(jo, "version_code", version_code);
        JsonHelper.putLongJo(jo, "size", size);
        JsonHelper.putStringJo(jo, "download", download);
        JsonHelper.putStringJo(jo, "download_desc", download_desc);
        JsonHelper.putStringJo(jo, "short_desc", short_desc);
        JsonHelper.putStringJo(jo, "short_desc_patch", short_desc_patch);
        JsonHelper.putStringJo(jo, "long_desc", long_desc);
        JsonHelper.putStringJo(jo, "ad_title", ad_title);
        JsonHelper.putStringJo(jo, "ad_desc", ad_desc);
        JsonHelper.putStringJo(jo, "ad_extra_info", ad_extra_info);
        JsonHelper.putStringJo(jo, "auto_extra_info_ui", auto_extra_info_ui);
        JsonHelper.putStringJo(jo, "button_text", button_text);
        JsonHelper.putStringJo(jo, "button_text_patch", button_text_patch);
        JsonHelper.putStringJo(jo, "banner", banner);
        JsonHelper.putStringJo(jo, "image_url", image_url);
        JsonHelper.putStringJo(jo, "large_image_url", large_image_url);
        JsonHelper.putStringJo(jo, "file_url", file_url);
        JsonHelper.putStringJo(jo, "extension", extension);
        JsonHelper.putIntJo(jo, "filter_type", filter_type);
        JsonHelper.putIntJo(jo, "form_type", form_type);
        JsonHelper.putIntJo(jo, "i_type", iType);
        JsonHelper.putIntJo(jo, "location_x", location_x);
        JsonHelper.putIntJo(jo, "banner_click", banner_click);
        JsonHelper.putIntJo(jo, "vp_type", vp_type);
        // A null event_track writes an empty array, which reads back as an empty list.
        JsonHelper.putJsonArrayJo(jo, "event_track", EventTrack.listToJson(event_track));
        JsonHelper.putIntJo(jo, "status", status);
        JsonHelper.putIntJo(jo, "progress", progress);
        JsonHelper.putStringJo(jo, "filePath", filePath);
        JsonHelper.putBooleanJo(jo, "auto_opened_in_ui", auto_opened_in_ui);
        JsonHelper.putBooleanJo(jo, "isVideoStartReported", isVideoStartReported);
        JsonHelper.putBooleanJo(jo, "isVideoMiddleReported", isVideoMiddleReported);
        JsonHelper.putBooleanJo(jo, "isVideoCompleteReported", isVideoCompleteReported);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容（含本地状态）；异常时返回 null
     */
    public static ApullAppItem createFromJson(JSONObject jo) {
        try {
            ApullAppItem item = new ApullAppItem();
            parseServerFields(item, jo);
            // Local state is read only here, not in create. Absent keys give 0, false or the empty
            // string, so a stored item without a "status" key comes back with status 0.
            item.status = jo.optInt("status");
            item.progress = jo.optInt("progress");
            item.filePath = jo.optString("filePath");
            item.auto_opened_in_ui = jo.optBoolean("auto_opened_in_ui");
            item.isVideoStartReported = jo.optBoolean("isVideoStartReported");
            item.isVideoMiddleReported = jo.optBoolean("isVideoMiddleReported");
            item.isVideoCompleteReported = jo.optBoolean("isVideoCompleteReported");
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * null 数组返回空列表；读不回来的元素跳过
     */
    public static List<ApullAppItem> jsonToList(JSONArray ja) {
        // Uses createFromJson, so no installed-package check is made on stored items.
        return readList(ja, ApullAppItem::createFromJson);
    }
}
