/*
 * Shared base for templates that hold a list of items. buildList turns each server array element
 * into a template through a Creator. fillCommon copies that element's template fields and the
 * request's scene data into the new template. Each subclass's create parses its own item list
 * first, returns null if that list is empty, and only then calls fillCommon and sets uniqueid.
 * toJsonString serialises through the subclass's toJson.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.apull.protocol.support.ApullListFilter;
import com.qihoo360.newssdk.control.GlobalControlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一组素材组成的模板（mv、资讯、同城、广点通）共用的部分：逐个元素建模板、按请求填公共字段、转字符串。
 */
public abstract class ApullListTemplate extends ApullTemplateBase {

    interface Creator {
        ApullTemplateBase create(JSONObject jo);
    }

    /**
     * null 数组返回不可修改的空列表；读不出或没有素材的元素跳过，最后整体过滤一次
     */
    static List<ApullTemplateBase> buildList(JSONArray array, Creator creator) {
        // As with the item lists, the list returned for a null array is immutable.
        if (array == null) {
            return Collections.emptyList();
        }
        List<ApullTemplateBase> list = new ArrayList<ApullTemplateBase>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // A non-object element raises ClassCastException and a bad index raises
                // JSONException; either one only skips that element.
                ApullTemplateBase obj = creator.create((JSONObject) array.get(i));
                if (obj != null) {
                    list.add(obj);
                }
            } catch (JSONException e) {
            } catch (ClassCastException e) {
            }
        }
        // Runs once over the whole list after every template is built; its effect reaches the
        // caller only through changes made to list itself.
        ApullListFilter.listFilter(list);
        return list;
    }

    /**
     * 按服务端元素 jo 和请求 r 填写模板的公共字段
     */
    void fillCommon(int tt, long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        // r.sceneCommData must be non-null or this throws NullPointerException. The create methods
        // reach this only after their item list parsed to something non-empty.
        this.uid = uid;
        this.apull_sdk_ver = ApullSdkConst.APULL_SDK_VER;
        this.tt = tt;
        this.index = jo.optInt("seq_id");
        // When the server omits them, min_capacity defaults to 1 and max_capacity to 10; index
        // defaults to 0 without seq_id.
        this.min_capacity = jo.optInt("min_capacity", 1);
        this.max_capacity = jo.optInt("max_capacity", 10);
        this.template_title = jo.optString("template_title");
        this.template_jump = jo.optString("template_jump");
        this.requestTs = requestTs;
        this.responseTs = responseTs;
        this.scene = r.sceneCommData.scene;
        this.subscene = r.sceneCommData.subscene;
        this.referScene = r.sceneCommData.referScene;
        this.referSubscene = r.sceneCommData.referSubscene;
        this.rootScene = r.sceneCommData.rootScene;
        this.rootSubscene = r.sceneCommData.rootSubscene;
        this.customViewWidth = r.sceneCommData.customViewWidth;
        this.forceIgnorePadding = r.sceneCommData.forceIgnorePadding;
        this.showBottomDivider = r.sceneCommData.showBottomDivider;
        // The four force flags come from GlobalControlManager for this scene and subscene at parse
        // time, not from the server element.
        this.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        this.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        this.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        this.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        this.action = r.action;
        this.apullAction = r.apullAction;
        this.channel = r.channel;
        this.type = jo.optInt("type");
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        // If toJson returns null, this returns null instead of throwing.
        return jo == null ? null : jo.toString();
    }
}
