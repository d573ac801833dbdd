/*
 * Template for mv ads. create parses mv_list from one server element, drops the element if the
 * list is empty, fills the common fields, and derives a uniqueid that also serves as downloadid.
 * toJson and createFromJsonString round-trip the item list, downloadid and the two reported flags.
 * handleAdjumpClick sends two click reports, then opens the first item's interaction URL or,
 * failing that, launches its package.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mv 广告模板：一组 mv 素材（视频、图文）。
 */
public class TemplateApullMv extends ApullListTemplate {
    public List<ApullMvItem> mv_list;
    /**
     * Set equal to uniqueid in create and stored separately, so a restored template keeps it.
     */
    public String downloadid;
    /**
     * Here these flags are only written by toJson and read back by createFromJsonString; missing
     * values restore as false.
     */
    public boolean downloaded_reported = false;
    public boolean installed_reported = false;

    /**
     * 第一个素材，列表为空时为 null
     */
    public ApullMvItem getDefaultItem() {
        if (mv_list != null && mv_list.size() > 0) {
            return mv_list.get(0);
        }
        return null;
    }

    public static List<ApullTemplateBase> createList(Context ctx, long requestTs, long responseTs, RequestApull r,
            JSONArray array, String uid) {
        // The lambda captures the same request, timestamps and uid for every element, so all
        // templates from one array share them.
        return buildList(array, jo -> create(ctx, requestTs, responseTs, r, jo, uid));
    }

    static TemplateApullMv create(Context ctx, long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateApullMv obj = new TemplateApullMv();
        obj.mv_list = ApullMvItem.createList(ctx, r, jo.optJSONArray("mv_list"));
        // An element with no usable mv items yields no template; buildList then simply skips it.
        if (obj.mv_list == null || obj.mv_list.size() == 0) {
            return null;
        }
        obj.fillCommon(ApullTemplateConst.TT_APULL_MV, requestTs, responseTs, r, jo, uid);
        // 同一素材在同一场景下 id 不变：第一个素材的 unique_id 加场景的 MD5
        obj.uniqueid = Md5Util.md5(obj.mv_list.get(0).unique_id + r.sceneCommData.scene);
        // For example, after the MD5 above, downloadid and uniqueid hold the same string.
        obj.downloadid = obj.uniqueid;
        return obj;
    }

    @Override
    public int getItemCount() {
        return mv_list == null ? 0 : mv_list.size();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Base-class fields are written into jo first, then the mv-specific fields.
        superToJson(jo);
        JsonHelper.putJsonArrayJo(jo, "mv_list", ApullMvItem.listToJson(mv_list));
        JsonHelper.putStringJo(jo, "downloadid", downloadid);
        JsonHelper.putBooleanJo(jo, "downloaded_reported", downloaded_reported);
        JsonHelper.putBooleanJo(jo, "installed_reported", installed_reported);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容；任何异常返回 null
     */
    public static TemplateApullMv createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            TemplateApullMv obj = new TemplateApullMv();
            // uniqueid is restored from the saved JSON rather than recomputed, because there is no
            // request here to supply the scene.
            obj.superParseJson(jo);
            obj.mv_list = ApullMvItem.jsonToList(jo.optJSONArray("mv_list"));
            obj.downloadid = jo.optString("downloadid");
            obj.downloaded_reported = jo.optBoolean("downloaded_reported");
            obj.installed_reported = jo.optBoolean("installed_reported");
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 点击 mv 广告：上报点击（playTime 为当前播放秒数），interaction_type 2 时按 open_type 打开地址，
     * 没有打开地址时拉起应用
     */
    public static void handleAdjumpClick(Context context, TemplateApullMv template, int playTime) {
        if (context == null || template == null) {
            return;
        }
        ApullMvItem item = template.getDefaultItem();
        if (item == null) {
            return;
        }
        // Both click reports are sent before any navigation, even when neither branch below opens
        // anything.
        ApullReportManager.reportApullSspMvClick(context, template);
        ApullReportManager.reportApullMvClick(context, template, playTime);
        boolean isAdJumpSuc = false;
        // Only interaction_type 2 with a non-empty URL counts as a jump. The flag is set before
        // the switch, so open_type values outside 0 to 2, or a failed start, still suppress the
        // app launch below.
        if (item.interaction_type == 2 && item.interaction_object != null && !TextUtils.isEmpty(item.interaction_object.url)) {
            isAdJumpSuc = true;
            switch (item.open_type) {
                case 0:
                case 1:
                    // open_type 0 and 1 open the in-app ad web view for this URL and template.
                    ApullActionJump.actionJumpAdWebviewWithTemplate(context, item.interaction_object.url, template);
                    break;
                case 2:
                    try {
                        // open_type 2 hands the URL to the system with ACTION_VIEW. NEW_TASK is
                        // needed because context may not be an Activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setData(Uri.parse(item.interaction_object.url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
        // Used only when no jump was taken and the item names a package to launch.
        if (!isAdJumpSuc && !TextUtils.isEmpty(item.package_name)) {
            try {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity; the exception that follows is swallowed, so the click then
                // does nothing more.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(item.package_name);
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launch);
            } catch (Exception e) {
            }
        }
    }
}
