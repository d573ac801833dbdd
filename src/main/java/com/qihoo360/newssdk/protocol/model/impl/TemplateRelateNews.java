/*
 * Builds related-news cards for an article page from a server JSON array and serializes them to
 * JSON and back. createList creates each item inline, drops entries that are not objects or that
 * lack t or u, and stamps on the request's scene data, action, channel, a fixed card type and an
 * id. readServerFields also sets title and url from t and u, so they are rebuilt both when parsing
 * a response and when restoring from toJson output, even though toJson does not write them.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文章页的相关新闻（tt 11），由 ContainerRelateNews（模版类型 27）显示。b_id 为推荐位编号。
 */
public class TemplateRelateNews extends TemplateBase {

    /** ContainerDefine 的类型 27：ContainerRelateNews */
    public static final int TYPE_RELATE_NEWS = TemplateNews.TYPE_NEWS_BASE + 27;

    /**
     * These hold the server's keys under the same names, and each one is read with optString,
     * optJSONObject or optInt.
     */
    public String t;
    public String u;
    public String i;
    public String f;
    public String p;
    public String relate_api;
    public String rpt;
    public String rptid;
    public String trans_url;
    public JSONObject zmt;
    public int b_id;
    /**
     * Derived copies of t and u that readServerFields sets; toJson does not write them.
     */
    public String title;
    public String url;

    public static List<TemplateBase> createList(Context ctx, long cts, long sts, RequestRelateNews request, JSONArray arr) {
        // A null array gives an unmodifiable empty list, while otherwise the result is a new
        // ArrayList.
        if (arr == null) {
            return Collections.emptyList();
        }
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        for (int j = 0; j < arr.length(); j++) {
            JSONObject jo = arr.optJSONObject(j);
            // Entries that are not JSON objects are skipped, but index keeps the array position,
            // so indexes can have gaps.
            if (jo == null) {
                continue;
            }
            TemplateRelateNews t = new TemplateRelateNews();
            t.readServerFields(jo);
            // Items with an empty or missing title or url are dropped, as TemplateNews does.
            if (TextUtils.isEmpty(t.t) || TextUtils.isEmpty(t.u)) {
                continue;
            }
            t.tt = ApullTemplateConst.TT_RELATE_NEWS;
            t.index = j;
            t.requestTs = cts;
            t.responseTs = sts;
            // request.sceneCommData must be non-null, because copyScene reads it without a check.
            TemplateNews.copyScene(t, request.sceneCommData);
            t.action = request.action;
            t.channel = request.channel;
            // Every related-news item gets type 1227 (1200 plus 27), whatever style the server
            // sends.
            t.type = TYPE_RELATE_NEWS;
            // The id is the MD5 of u, so a related item with the same url as a feed item gets the
            // same uniqueid.
            t.uniqueid = Md5Util.md5(t.u);
            list.add(t);
        }
        return list;
    }

    private void readServerFields(JSONObject jo) {
        // Missing strings become "", b_id becomes 0 and zmt becomes null.
        t = jo.optString("t");
        u = jo.optString("u");
        i = jo.optString("i");
        f = jo.optString("f");
        p = jo.optString("p");
        rawurl = jo.optString("rawurl");
        relate_api = jo.optString("relate_api");
        rpt = jo.optString("rpt");
        rptid = jo.optString("rptid");
        trans_url = jo.optString("trans_url");
        zmt = jo.optJSONObject("zmt");
        b_id = jo.optInt("b_id");
        // title and url are set here, not in createList, so createFromJsonString also gets them.
        title = t;
        url = u;
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // superToJson writes the base fields first. The keys below match readServerFields, so a
        // stored item can be read back by createFromJsonString.
        superToJson(jo);
        JsonHelper.putStringJo(jo, "t", t);
        JsonHelper.putStringJo(jo, "u", u);
        JsonHelper.putStringJo(jo, "i", i);
        JsonHelper.putStringJo(jo, "f", f);
        JsonHelper.putStringJo(jo, "p", p);
        JsonHelper.putStringJo(jo, "rawurl", rawurl);
        JsonHelper.putStringJo(jo, "relate_api", relate_api);
        JsonHelper.putStringJo(jo, "rpt", rpt);
        JsonHelper.putStringJo(jo, "rptid", rptid);
        JsonHelper.putStringJo(jo, "trans_url", trans_url);
        JsonHelper.putJsonObjectJo(jo, "zmt", zmt);
        JsonHelper.putIntJo(jo, "b_id", b_id);
        return jo;
    }

    public static TemplateRelateNews createFromJsonString(String jsonStr) {
        // Any parsing failure returns null, and a success restores the base fields and then the
        // item fields.
        try {
            JSONObject jo = new JSONObject(jsonStr);
            TemplateRelateNews t = new TemplateRelateNews();
            t.superParseJson(jo);
            t.readServerFields(jo);
            return t;
        } catch (Throwable e) {
        }
        return null;
    }
}
