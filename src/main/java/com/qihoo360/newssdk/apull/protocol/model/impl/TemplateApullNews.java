package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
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
 * 资讯类广告模板：一组资讯素材。
 */
public class TemplateApullNews extends ApullTemplateBase {
    public List<ApullNewsItem> news_list;
    // 置顶时间，0 为不置顶
    public long native_keep_top_timestamp;

    /**
     * 第一个素材，列表为空时为 null
     */
    public ApullNewsItem getDefaultItem() {
        if (news_list != null && news_list.size() > 0) {
            return news_list.get(0);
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
                TemplateApullNews obj = create(ctx, requestTs, responseTs, r, (JSONObject) array.get(i), uid);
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

    static TemplateApullNews create(Context ctx, long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateApullNews obj = new TemplateApullNews();
        obj.news_list = ApullNewsItem.createList(ctx, r, jo.optJSONArray("news_list"));
        if (obj.news_list == null || obj.news_list.size() == 0) {
            return null;
        }
        obj.uid = uid;
        obj.apull_sdk_ver = "1.2.2";
        obj.tt = ApullTemplateConst.TT_APULL_NEWS;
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
        // 第一条资讯的 news_id、unique_id 加场景的 MD5
        obj.uniqueid = Md5Util.md5(obj.news_list.get(0).news_id + obj.news_list.get(0).unique_id + r.sceneCommData.scene);
        return obj;
    }

    @Override
    public int getItemCount() {
        return news_list == null ? 0 : news_list.size();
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
        JsonHelper.putJsonArrayJo(jo, "news_list", ApullNewsItem.listToJson(news_list));
        JsonHelper.putLongJo(jo, "native_keep_top_timestamp", native_keep_top_timestamp);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容；任何异常返回 null
     */
    public static TemplateApullNews createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            TemplateApullNews obj = new TemplateApullNews();
            obj.superParseJson(jo);
            obj.news_list = ApullNewsItem.jsonToList(jo.optJSONArray("news_list"));
            obj.native_keep_top_timestamp = jo.optLong("native_keep_top_timestamp");
            return obj;
        } catch (Exception e) {
            return null;
        }
    }
}
