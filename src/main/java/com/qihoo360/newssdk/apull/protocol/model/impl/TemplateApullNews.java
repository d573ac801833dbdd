/*
 * Template for news ads. create parses news_list from one server element and drops the element
 * when the list is empty. It then fills the common fields and derives uniqueid from the first item
 * and the scene. toJson and createFromJsonString round-trip the item list and the keep-on-top
 * timestamp.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯类广告模板：一组资讯素材。
 */
public class TemplateApullNews extends ApullListTemplate {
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

    public static List<ApullTemplateBase> createList(Context ctx, long requestTs, long responseTs, RequestApull r,
            JSONArray array, String uid) {
        return buildList(array, jo -> create(ctx, requestTs, responseTs, r, jo, uid));
    }

    static TemplateApullNews create(Context ctx, long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateApullNews obj = new TemplateApullNews();
        // The same request and context are passed to the item parser for every news entry.
        obj.news_list = ApullNewsItem.createList(ctx, r, jo.optJSONArray("news_list"));
        // An element with no usable news items yields no template, so buildList skips it.
        if (obj.news_list == null || obj.news_list.size() == 0) {
            return null;
        }
        obj.fillCommon(ApullTemplateConst.TT_APULL_NEWS, requestTs, responseTs, r, jo, uid);
        // 第一条资讯的 news_id、unique_id 加场景的 MD5
        obj.uniqueid = Md5Util.md5(obj.news_list.get(0).news_id + obj.news_list.get(0).unique_id + r.sceneCommData.scene);
        // Unlike the mv and GDT templates, no downloadid is derived here.
        return obj;
    }

    @Override
    public int getItemCount() {
        return news_list == null ? 0 : news_list.size();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        superToJson(jo);
        JsonHelper.putJsonArrayJo(jo, "news_list", ApullNewsItem.listToJson(news_list));
        // create never sets this field, so it is 0 unless assigned elsewhere before serialising.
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
            // Base fields, including uniqueid, are restored as saved, not recomputed.
            obj.superParseJson(jo);
            obj.news_list = ApullNewsItem.jsonToList(jo.optJSONArray("news_list"));
            // A missing value restores as 0.
            obj.native_keep_top_timestamp = jo.optLong("native_keep_top_timestamp");
            return obj;
        } catch (Exception e) {
            return null;
        }
    }
}
