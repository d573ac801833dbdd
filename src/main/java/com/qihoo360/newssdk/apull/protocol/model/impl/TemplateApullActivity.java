/*
 * Activity template built from a response. createList turns each JSON object in the items array
 * into one template via create, drops those without activity items, and passes the rest through
 * ApullListFilter. create copies scene data from the RequestApull, reads the force flags from
 * GlobalControlManager for that scene, and derives uniqueid from the first activity. toJson and
 * createFromJsonString round-trip the template using the base-class helpers plus the activity list
 * and skip_reported.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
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

public class TemplateApullActivity extends ApullTemplateBase {
    /**
     * SplashCache reads only the first element: its begin and end times, show_times and
     * position_type, while create hashes its activity_id.
     */
    public List<ApullActivityItem> activity_list;

    // 跳过状态上报
    public boolean skip_reported = false;

    /**
     * Returns an immutable empty list for null items; otherwise a new list that is passed to
     * ApullListFilter.listFilter before being returned. An element whose read throws JSONException
     * is skipped and the loop continues.
     */
    public static List<ApullTemplateBase> createList(Context context, long reqTs, long repTs, RequestApull apull, JSONArray items, String uid) {
        if (items == null) {
            return Collections.emptyList();
        }

        List<ApullTemplateBase> resultList = new ArrayList<>();

        for (int n = 0; n < items.length(); ++n) {
            JSONObject jo;
            try {
                jo = (JSONObject) items.get(n);
                TemplateApullActivity item = create(context, n, reqTs, repTs, apull, jo, uid);
                if (item != null) {
                    resultList.add(item);
                }
            } catch (JSONException ignored) {
            }
        }

        // List过滤
        ApullListFilter.listFilter(resultList);
        return resultList;
    }

    /**
     * apull must be non-null because its sceneCommData, action and channel are read. Returns null
     * for a null object or when activity_list yields no items.
     */
    static TemplateApullActivity create(Context context, int pos, long reqTs, long repTs, RequestApull apull, JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateApullActivity item = new TemplateApullActivity();

        item.activity_list = ApullActivityItem.createList(context, apull, jo.optJSONArray("activity_list"));
        // Checked before any other field is set, so a response entry with no activities never
        // produces a template.
        if (item.activity_list.size() == 0) {
            return null;
        }

        item.uid = uid;
        item.apull_sdk_ver = ApullSdkConst.APULL_SDK_VER;
        item.tt = ApullTemplateConst.TT_APULL_ACTIVITY;
        // Missing seq_id gives 0; this index is what COMPARATOR sorts on.
        item.index = jo.optInt("seq_id");

        item.min_capacity = jo.optInt("min_capacity", 1);
        item.max_capacity = jo.optInt("max_capacity", 10);

        item.template_title = jo.optString("template_title");
        item.template_jump = jo.optString("template_jump");

        item.requestTs = reqTs;
        item.responseTs = repTs;
        item.scene = apull.sceneCommData.scene;
        item.subscene = apull.sceneCommData.subscene;
        item.referScene = apull.sceneCommData.referScene;
        item.referSubscene = apull.sceneCommData.referSubscene;
        item.rootScene = apull.sceneCommData.rootScene;
        item.rootSubscene = apull.sceneCommData.rootSubscene;
        item.customViewWidth = apull.sceneCommData.customViewWidth;
        item.forceIgnorePadding = apull.sceneCommData.forceIgnorePadding;
        item.showBottomDivider = apull.sceneCommData.showBottomDivider;
        item.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(apull.sceneCommData.scene, apull.sceneCommData.subscene);
        item.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(apull.sceneCommData.scene, apull.sceneCommData.subscene);
        item.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(apull.sceneCommData.scene, apull.sceneCommData.subscene);
        item.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(apull.sceneCommData.scene, apull.sceneCommData.subscene);
        item.action = apull.action;
        item.apullAction = apull.apullAction;

        item.channel = apull.channel;
        item.type = jo.optInt("type");
        // The same first activity id always gives the same uniqueid, so within one scene and day
        // SplashCache's splash id and show count are shared by every template of that activity.
        item.uniqueid = Md5Util.md5(item.activity_list.get(0).activity_id);
        return item;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        if (jo != null) {
            return jo.toString();
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        superToJson(jo);

        JsonHelper.putJsonArrayJo(jo, "activity_list", ApullActivityItem.listToJson(activity_list));
        JsonHelper.putBooleanJo(jo, "skip_reported", skip_reported);
        return jo;
    }

    /**
     * Unlike create, this does not reject an empty activity list; any exception, including
     * malformed JSON, returns null instead of propagating.
     */
    public static TemplateApullActivity createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);

            TemplateApullActivity temp = new TemplateApullActivity();
            temp.activity_list = ApullActivityItem.jsonToList(jo.optJSONArray("activity_list"));
            temp.superParseJson(jo);

            temp.skip_reported = jo.optBoolean("skip_reported");

            return temp;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        if (activity_list != null) {
            return activity_list.size();
        } else {
            return 0;
        }
    }
}
