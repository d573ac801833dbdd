/*
 * Parses a related-image item for an image-gallery page and serializes it to JSON and back. create
 * reads five server fields and keeps the item only if it has a url. It then sets the tt value,
 * index, timestamps, a card type and an id. toJson and createFromJsonString use the same key names
 * as readServerFields, so one reader serves both paths.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestSimple;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONObject;

/**
 * 图集页的相关图集（tt 7）。detail_api 为图集详情接口地址。
 */
public class TemplateRelateImage extends TemplateBase {

    public String title;
    public String url;
    public String img;
    public String detail_api;
    public int pnum;

    /** 没有对象或没有地址时返回 null */
    public static TemplateRelateImage create(Context ctx, int pos, long cts, long sts, RequestSimple request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        TemplateRelateImage t = new TemplateRelateImage();
        t.readServerFields(jo);
        // Only the url is required; unlike TemplateNews, an empty title is kept.
        if (TextUtils.isEmpty(t.url)) {
            return null;
        }
        // No scene data, action or channel is copied from the request, so those base fields keep
        // the values a new instance starts with.
        t.tt = ApullTemplateConst.TT_RELATE_IMAGE;
        t.index = pos;
        t.requestTs = cts;
        t.responseTs = sts;
        // The card type uses the news base plus style, defaulting to 1: a missing style gives
        // 1201.
        t.type = TemplateNews.TYPE_NEWS_BASE + jo.optInt("style", 1);
        // The id is the MD5 of url, so two items with the same url share a uniqueid.
        t.uniqueid = Md5Util.md5(t.url);
        return t;
    }

    private void readServerFields(JSONObject jo) {
        // Missing string keys become "", and a missing pnum becomes 0.
        title = jo.optString("title");
        url = jo.optString("url");
        img = jo.optString("img");
        detail_api = jo.optString("detail_api");
        pnum = jo.optInt("pnum");
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        // superToJson runs first, so this class's keys are added after the base fields.
        JSONObject jo = new JSONObject();
        superToJson(jo);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "url", url);
        JsonHelper.putStringJo(jo, "img", img);
        JsonHelper.putStringJo(jo, "detail_api", detail_api);
        JsonHelper.putIntJo(jo, "pnum", pnum);
        return jo;
    }

    public static TemplateRelateImage createFromJsonString(String jsonStr) {
        // Any parsing failure returns null. Base fields are restored first, then the five fields
        // written by toJson.
        try {
            JSONObject jo = new JSONObject(jsonStr);
            TemplateRelateImage t = new TemplateRelateImage();
            t.superParseJson(jo);
            t.readServerFields(jo);
            return t;
        } catch (Throwable e) {
        }
        return null;
    }
}
