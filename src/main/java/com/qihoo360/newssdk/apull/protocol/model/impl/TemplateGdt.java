package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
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

/**
 * 广点通广告模板：一组服务端下发的广点通素材。
 */
public class TemplateGdt extends ApullTemplateBase {
    public List<ApullGdtItem> gdtItemList;
    public String downloadid;

    /**
     * 第一个素材，列表为空时为 null
     */
    public ApullGdtItem getDefaultItem() {
        if (gdtItemList != null && gdtItemList.size() > 0) {
            return gdtItemList.get(0);
        }
        return null;
    }

    /**
     * null 数组返回不可修改的空列表；读不出或没有素材的元素跳过，最后整体过滤一次
     */
    public static List<ApullTemplateBase> createList(Context ctx, long requestTs, long responseTs, RequestApull r,
            JSONArray array, String uid) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<ApullTemplateBase> list = new ArrayList<ApullTemplateBase>();
        for (int i = 0; i < array.length(); i++) {
            try {
                TemplateGdt obj = create(ctx, requestTs, responseTs, r, (JSONObject) array.get(i), uid);
                if (obj != null) {
                    list.add(obj);
                }
            } catch (JSONException e) {
            } catch (ClassCastException e) {
            }
        }
        ApullListFilter.listFilter(list);
        return list;
    }

    static TemplateGdt create(Context ctx, long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateGdt obj = new TemplateGdt();
        obj.gdtItemList = ApullGdtItem.createList(ctx, r, jo.optJSONArray("gdt_list"));
        if (obj.gdtItemList == null || obj.gdtItemList.size() == 0) {
            return null;
        }
        obj.uid = uid;
        obj.apull_sdk_ver = "1.2.2";
        obj.tt = ApullTemplateConst.TT_GDT;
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
        obj.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.action = r.action;
        obj.apullAction = r.apullAction;
        obj.channel = r.channel;
        obj.type = jo.optInt("type");
        // 第一个素材的 ad_id、unique_id 加场景的 MD5
        obj.uniqueid = Md5Util.md5(obj.gdtItemList.get(0).ad_id + obj.gdtItemList.get(0).unique_id + r.sceneCommData.scene);
        obj.downloadid = obj.uniqueid;
        return obj;
    }

    @Override
    public int getItemCount() {
        return gdtItemList == null ? 0 : gdtItemList.size();
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        return jo == null ? null : jo.toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        superToJson(jo);
        JsonHelper.putJsonArrayJo(jo, "gdt_list", ApullGdtItem.listToJson(gdtItemList));
        JsonHelper.putStringJo(jo, "downloadid", downloadid);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容；任何异常返回 null
     */
    public static TemplateGdt createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            TemplateGdt obj = new TemplateGdt();
            obj.superParseJson(jo);
            obj.gdtItemList = ApullGdtItem.jsonToList(jo.optJSONArray("gdt_list"));
            obj.downloadid = jo.optString("downloadid");
            return obj;
        } catch (Exception e) {
            return null;
        }
    }
}
