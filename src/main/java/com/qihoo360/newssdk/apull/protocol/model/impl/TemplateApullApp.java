/*
 * Turns each entry of a server JSON array into an app template whose app_list holds the parsed app
 * items. It copies scene, action and channel data from the originating request and derives a
 * unique id that also becomes the download id. Entries that yield no app items are dropped, and
 * the collected list goes through ApullListFilter. toJson and createFromJsonString form a round
 * trip: the base fields plus app_list, downloadid and the four reported flags are written out and
 * read back, so the flags carry across a serialise and reparse cycle.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.apull.protocol.support.ApullListFilter;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TemplateApullApp extends ApullTemplateBase {
    /**
     * getDefaultAppItem, getItemCount and the unique id derivation in create all read this list.
     */
    public List<ApullAppItem> app_list;
    public String downloadid;
    /**
     * These four flags start false, are written by toJson and restored by createFromJsonString.
     */
    public boolean downloaded_reported = false;
    public boolean installed_reported = false;
    public boolean opened_reported = false;
    public boolean notify_opened_reported = false;

    /**
     * Returns the first app item, or null when the list is null or empty.
     */
    public ApullAppItem getDefaultAppItem() {
        ApullAppItem item = null;
        if (app_list != null && app_list.size() > 0) {
            item = app_list.get(0);
        }
        return item;
    }

    /**
     * A null array yields Collections.emptyList(), which is immutable; a non-null array always
     * yields a new ArrayList. An element that throws JSONException is skipped and the loop
     * continues with the next index.
     */
    public static List<ApullTemplateBase> createList(Context ctx, long requestTs, long responseTs, RequestApull r,
            JSONArray array, String uid) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<ApullTemplateBase> list = new ArrayList<ApullTemplateBase>();
        for (int i = 0; i < array.length(); i++) {
            try {
                TemplateApullApp obj = TemplateApullApp
                        .create(ctx, i, requestTs, responseTs, r, (JSONObject) array.get(i), uid);
                if (obj != null) {
                    list.add(obj);
                }
            } catch (JSONException e) {
            }
        }
        // The filter receives the same list object that is returned, so anything it changes in
        // place is reflected in the result.
        ApullListFilter.listFilter(list);
        return list;
    }

    static TemplateApullApp create(Context ctx, int position, long requestTs, long responseTs, RequestApull r,
            JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateApullApp obj = new TemplateApullApp();
        obj.app_list = ApullAppItem.createList(ctx, r, jo.optJSONArray("app_list"));
        // An entry whose app_list yields no items is rejected with null, which createList skips,
        // so every template from create has at least one app item and the get(0) calls below are
        // reached only with a first element present.
        if (obj.app_list.size() == 0) {
            return null;
        }
        obj.uid = uid;
        obj.apull_sdk_ver = ApullSdkConst.APULL_SDK_VER;
        obj.tt = ApullTemplateConst.TT_APULL_APP;
        obj.index = jo.optInt("seq_id");
        obj.min_capacity = jo.optInt("min_capacity", 1);
        obj.max_capacity = jo.optInt("max_capacity", 10);
        obj.template_title = jo.optString("template_title");
        obj.template_jump = jo.optString("template_jump");
        obj.requestTs = requestTs;
        obj.responseTs = responseTs;
        obj.scene = r.sceneCommData.scene;
        obj.subscene = r.sceneCommData.subscene;
        obj.referScene = r.sceneCommData.referScene;
        obj.referSubscene = r.sceneCommData.referSubscene;
        obj.rootScene = r.sceneCommData.rootScene;
        obj.rootSubscene = r.sceneCommData.rootSubscene;
        obj.customViewWidth = r.sceneCommData.customViewWidth;
        obj.forceIgnorePadding = r.sceneCommData.forceIgnorePadding;
        obj.showBottomDivider = r.sceneCommData.showBottomDivider;
        obj.forceHideIgnoreButton = GlobalControlManager
                .getForceHideIgnoreButtonStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.forceJumpVideoDetail = GlobalControlManager
                .getForceJumpVideoDetailStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(r.sceneCommData.scene,
                r.sceneCommData.subscene);
        obj.forceShowFullscreen = GlobalControlManager
                .getForceShowFullscreenStatus(r.sceneCommData.scene, r.sceneCommData.subscene);

        obj.action = r.action;
        obj.apullAction = r.apullAction;
        obj.channel = r.channel;

        obj.type = jo.optInt("type");
        // When the first item's r_id is 5 or type is 15, 17, 18 or 19, the id is taken from that
        // item: its app_id if non-empty, else its unique_id. Otherwise it is the MD5 of pkgname,
        // version_code and scene joined by string concatenation, so pkgname "a.b", version_code 12
        // and scene 3 hash the string "a.b123".
        if (obj.app_list.get(0).r_id == 5 || obj.type == 17
                || obj.type == 15 || obj.type == 18
                || obj.type == 19) {
            if (!TextUtils.isEmpty(obj.app_list.get(0).app_id)) {
                obj.uniqueid = obj.app_list.get(0).app_id;
            } else {
                obj.uniqueid = obj.app_list.get(0).unique_id;
            }
        } else {
            obj.uniqueid = Md5Util.md5(obj.app_list.get(0).pkgname + obj.app_list.get(0).version_code + r.sceneCommData.scene);
        }
        // After create, downloadid always equals uniqueid; createFromJsonString instead restores
        // it from the stored downloadid key.
        obj.downloadid = obj.uniqueid;

        return obj;
    }

    @Override
    public int getItemCount() {
        if (this.app_list != null) {
            return this.app_list.size();
        }
        return 0;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        if (jo != null) {
            return jo.toString();
        } else {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Base fields go in first, then this type's fields, under the same keys
        // createFromJsonString reads.
        superToJson(jo);
        JsonHelper.putJsonArrayJo(jo, "app_list", ApullAppItem.listToJson(this.app_list));
        JsonHelper.putStringJo(jo, "downloadid", this.downloadid);
        JsonHelper.putBooleanJo(jo, "downloaded_reported", this.downloaded_reported);
        JsonHelper.putBooleanJo(jo, "installed_reported", this.installed_reported);
        JsonHelper.putBooleanJo(jo, "opened_reported", this.opened_reported);
        JsonHelper.putBooleanJo(jo, "notify_opened_reported", this.notify_opened_reported);
        return jo;
    }

    /**
     * Any exception thrown while parsing the string or filling fields makes this return null
     * instead of a partly filled object.
     */
    public static TemplateApullApp createFromJsonString(String jsonString) {
        TemplateApullApp obj = null;
        try {
            JSONObject jo = new JSONObject(jsonString);

            obj = new TemplateApullApp();
            obj.app_list = ApullAppItem.jsonToList(jo.optJSONArray("app_list"));
            obj.superParseJson(jo);
            obj.downloadid = jo.optString("downloadid");
            // optBoolean gives false for a missing key, so stored data without these flags
            // restores them as false.
            obj.downloaded_reported = jo.optBoolean("downloaded_reported");
            obj.installed_reported = jo.optBoolean("installed_reported");
            obj.opened_reported = jo.optBoolean("opened_reported");
            obj.notify_opened_reported = jo.optBoolean("notify_opened_reported");
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }
}
