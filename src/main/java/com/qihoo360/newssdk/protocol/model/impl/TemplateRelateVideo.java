/*
 * Builds related-video cards from a full server response instead of a bare array. createList reads
 * the data array together with the response-level page_token and more, and copies both onto every
 * item it keeps. It also stamps on the request's scene data, action, channel, a card type and an
 * id. toJson stores the paging values under their own key names, and createFromJsonString reads
 * them back from those names.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频页的相关视频（tt 4）。响应的 page_token 记在每一项上，供下一页请求使用。
 */
public class TemplateRelateVideo extends TemplateBase {

    public String title;
    public String url;
    public String wapurl;
    public String videoUrl;
    public String image_url;
    public long playcnt;
    public String pub_time;
    public String tag;
    public String content;
    /**
     * Unlike TemplateNews, zmt is read and stored here as a string.
     */
    public String zmt;
    public JSONObject ext;
    /**
     * This is the same value on every item of one response. Stored JSON keeps it under
     * "pageToken", while the response uses "page_token".
     */
    public String pageToken;
    /** 1 表示还有下一页 */
    public int more;

    /**
     * 从完整响应中取 data 数组，没有 data 时为空列表。
     */
    public static List<TemplateBase> createList(Context ctx, long cts, long sts, RequestRelateVideo request, JSONObject json) {
        // json must be non-null, since it is dereferenced at once. When data is missing, the
        // result is an empty but modifiable list, unlike the null case in the other templates.
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        JSONArray arr = json.optJSONArray("data");
        if (arr == null) {
            return list;
        }
        // The paging fields are read once per response. A missing page_token becomes "", and a
        // missing more becomes 0, which means no next page.
        String pageToken = json.optString("page_token");
        int more = json.optInt("more");
        for (int j = 0; j < arr.length(); j++) {
            JSONObject jo = arr.optJSONObject(j);
            // Entries that are not JSON objects are skipped, and the index j still counts them.
            if (jo == null) {
                continue;
            }
            TemplateRelateVideo t = new TemplateRelateVideo();
            t.readServerFields(jo);
            // Only a url is required; a missing title does not drop the item.
            if (TextUtils.isEmpty(t.url)) {
                continue;
            }
            t.pageToken = pageToken;
            t.more = more;
            t.tt = ApullTemplateConst.TT_RELATE_VIDEO;
            t.index = j;
            t.requestTs = cts;
            t.responseTs = sts;
            // request.sceneCommData must be non-null, because copyScene reads it without a check.
            TemplateNews.copyScene(t, request.sceneCommData);
            t.action = request.action;
            t.channel = request.channel;
            // The type is the base plus style, defaulting to 1: style 2 gives 1202.
            t.type = TemplateNews.TYPE_NEWS_BASE + jo.optInt("style", 1);
            // The id is the MD5 of url, so repeated videos share one uniqueid.
            t.uniqueid = Md5Util.md5(t.url);
            list.add(t);
        }
        return list;
    }

    private void readServerFields(JSONObject jo) {
        // Missing strings become "", playcnt becomes 0 and ext becomes null. The paging fields are
        // not item keys, so they are set outside this reader.
        title = jo.optString("title");
        url = jo.optString("url");
        wapurl = jo.optString("wapurl");
        videoUrl = jo.optString("videoUrl");
        image_url = jo.optString("image_url");
        playcnt = jo.optLong("playcnt");
        pub_time = jo.optString("pub_time");
        tag = jo.optString("tag");
        content = jo.optString("content");
        zmt = jo.optString("zmt");
        ext = jo.optJSONObject("ext");
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Base fields come first. The paging values are written under the names "pageToken" and
        // "more", which createFromJsonString reads.
        superToJson(jo);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "url", url);
        JsonHelper.putStringJo(jo, "wapurl", wapurl);
        JsonHelper.putStringJo(jo, "videoUrl", videoUrl);
        JsonHelper.putStringJo(jo, "image_url", image_url);
        JsonHelper.putLongJo(jo, "playcnt", playcnt);
        JsonHelper.putStringJo(jo, "pub_time", pub_time);
        JsonHelper.putStringJo(jo, "tag", tag);
        JsonHelper.putStringJo(jo, "content", content);
        JsonHelper.putStringJo(jo, "zmt", zmt);
        JsonHelper.putJsonObjectJo(jo, "ext", ext);
        JsonHelper.putStringJo(jo, "pageToken", pageToken);
        JsonHelper.putIntJo(jo, "more", more);
        return jo;
    }

    public static TemplateRelateVideo createFromJsonString(String jsonStr) {
        // Any parsing failure returns null. The paging values are read separately because
        // readServerFields does not read them.
        try {
            JSONObject jo = new JSONObject(jsonStr);
            TemplateRelateVideo t = new TemplateRelateVideo();
            t.superParseJson(jo);
            t.readServerFields(jo);
            t.pageToken = jo.optString("pageToken");
            t.more = jo.optInt("more");
            return t;
        } catch (Throwable e) {
        }
        return null;
    }
}
