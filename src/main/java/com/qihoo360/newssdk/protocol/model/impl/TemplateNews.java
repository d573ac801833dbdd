/*
 * Turns each news item in a server JSON array into a TemplateNews card. createList loops over the
 * array and calls create for each item. create reads the server fields, drops items that have no
 * title or no url, and then stamps on the request's scene data, the global control flags, a card
 * type and an id. toJson writes server fields and client state together, and createFromJsonString
 * reads that output back through the same field reader. copyScene is shared with the related-news
 * and related-video templates.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新闻列表中的一条新闻（tt 3）。服务端字段按原名保存；native_ 开头的是客户端自己的状态。
 * 卡片类型 type 为 1200 加上服务端给的样式号 style（缺省 1）。
 */
public class TemplateNews extends TemplateBase {

    /** 新闻卡片类型的起点，与卡片样式号相加得到 type */
    public static final int TYPE_NEWS_BASE = 1200;

    // 服务端字段
    public String t;            // 标题
    public String u;            // 落地页地址
    public String i;            // 图片地址，多张以 | 分隔
    public String bimg;         // 大图
    public String f;            // 来源
    public String s;            // 摘要
    public String c;            // 新闻所属频道
    public String a;            // 作者
    public String p;            // 发布时间文字
    public long showtime;       // 发布时间，秒
    public String fromicon;
    public String cicon;
    public String source;
    public String content;
    public String description;
    public String subtitle;
    public String subdesc;
    public String filter;
    public String fword;
    public String cmt_num;
    public String zan_num;
    public String cai_num;
    public String ask_num;
    public String pnum;
    public String living;
    public String livedate;
    public String relate_api;
    public String detail_api;
    public String rptid;
    public String rpt;
    public String trans_url;
    public JSONObject zmt;
    public String videoUrl;
    public int playType;        // 1 列表中点击进落地页，其余在列表中播放
    public String adType;
    public String styleCode;
    public String typeCode;
    public String sourceType;
    public String share_source;
    public String rec_kws;
    public String rec_imedias;
    public int text_style;
    public JSONObject display;
    public JSONArray attr;
    public JSONArray scat;
    public JSONArray tag2kws;
    /** 卡片的附加数据（如视频时长 totalTimeStr、播放数 playCnt、文字 text），JSON 对象 */
    public JSONObject ex_data;
    /** 直播等卡片的用户数据（如观看人数 hjnum），JSON 对象 */
    public JSONObject user_info;

    // 本次响应的标识
    public String sid;
    /**
     * These come from the createList arguments, not from the item JSON, and every item of one
     * response gets the same values.
     */
    public String uid;
    /**
     * These are copies of t and u. They are set in create and in createFromJsonString, but toJson
     * never writes them.
     */
    public String title;
    public String url;

    // 客户端状态
    public boolean isClick;
    /**
     * These client-state fields are never read from server items. They only round-trip through
     * toJson and createFromJsonString, starting at false, 0 or null on a freshly parsed item.
     */
    public boolean isFavorite;
    public int native_text_style;
    public int native_parent_type;
    public int native_in_parent_position;
    public String native_parent_uniq_id;
    public String native_jump_type;
    public boolean native_overwrite_jump_type;
    public long native_keep_top_timestamp;
    public String native_card_clicked;
    public String native_relative_news;
    public boolean native_report_recommend;

    /**
     * This array must line up index by index with the values array in toJson, and both currently
     * have 39 entries. Adding a string field means adding it here, in that array at the same
     * position, and in readServerFields.
     */
    private static final String[] SERVER_STRING_KEYS = {"t", "u", "rawurl", "i", "bimg", "f", "s", "c", "a", "p",
            "fromicon", "cicon", "source", "content", "description", "subtitle", "subdesc", "filter", "fword",
            "cmt_num", "zan_num", "cai_num", "ask_num", "pnum", "living", "livedate", "relate_api", "detail_api",
            "rptid", "rpt", "trans_url", "videoUrl", "adType", "styleCode", "typeCode",
            "sourceType", "share_source", "rec_kws", "rec_imedias"};

    /**
     * null 数组得到不可修改的空列表；单项解析失败只跳过该项。index 为在数组中的位置。
     */
    public static List<TemplateBase> createList(Context ctx, long cts, long sts, RequestNews request, JSONArray arr, String sid, String uid) {
        // A null array gives Collections.emptyList(), which cannot be modified, while a non-null
        // array gives a new ArrayList. Callers should not rely on the returned list being
        // modifiable.
        if (arr == null) {
            return Collections.emptyList();
        }
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        for (int j = 0; j < arr.length(); j++) {
            // Entries that are not JSON objects, or that create rejects, are skipped. The index j
            // still counts them, so [valid, "x", valid] produces items with index 0 and 2.
            TemplateNews t = create(ctx, j, cts, sts, request, arr.optJSONObject(j), sid, uid);
            if (t == null) {
                continue;
            }
            if (NetworkRequestBase.DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "template type:" + t.type + " uniqueid:" + t.uniqueid);
            }
            list.add(t);
        }
        return list;
    }

    /**
     * 没有标题或没有地址的项无法展示，返回 null。
     */
    public static TemplateNews create(Context ctx, int pos, long cts, long sts, RequestNews request, JSONObject jo, String sid, String uid) {
        // optJSONObject returns null for entries that are missing or not objects.
        if (jo == null) {
            return null;
        }
        TemplateNews t = new TemplateNews();
        t.readServerFields(jo);
        // optString returns "" for a missing key, so this check drops items with no t or no u.
        // Such items could not be shown, and the id derived from u below would be meaningless.
        if (TextUtils.isEmpty(t.t) || TextUtils.isEmpty(t.u)) {
            return null;
        }
        t.title = t.t;
        t.url = t.u;
        t.sid = sid;
        t.uid = uid;
        t.tt = ApullTemplateConst.TT_NEWS;
        t.index = pos;
        t.requestTs = cts;
        t.responseTs = sts;
        // request and request.sceneCommData are used without null checks and must be non-null.
        copyScene(t, request.sceneCommData);
        t.customViewWidth = request.sceneCommData.customViewWidth;
        t.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
        t.showBottomDivider = request.sceneCommData.showBottomDivider;
        // The global control flags are looked up by scene and subscene, so copyScene must run
        // before these four lines.
        t.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(t.scene, t.subscene);
        t.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(t.scene, t.subscene);
        t.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(t.scene, t.subscene);
        t.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(t.scene, t.subscene);
        t.action = request.action;
        t.channel = request.channel;
        // The card type is the base plus the item's style, which defaults to 1: a missing style
        // gives 1201, and style 3 gives 1203.
        t.type = TYPE_NEWS_BASE + jo.optInt("style", 1);
        // The id is the MD5 of the landing url, so the same url in two responses produces the same
        // uniqueid.
        t.uniqueid = Md5Util.md5(t.u);
        return t;
    }

    /**
     * 把请求的场景（scene、refer、root、stype）写到模板上
     */
    static void copyScene(TemplateBase t, SceneCommData data) {
        t.scene = data.scene;
        t.subscene = data.subscene;
        t.referScene = data.referScene;
        t.referSubscene = data.referSubscene;
        t.rootScene = data.rootScene;
        t.rootSubscene = data.rootSubscene;
        t.stype = data.stype;
    }

    private void readServerFields(JSONObject jo) {
        // Missing keys become "" for strings, 0 for numbers and null for objects and arrays. This
        // reader runs on both server items and toJson output, because toJson writes the same key
        // names.
        t = jo.optString("t");
        u = jo.optString("u");
        rawurl = jo.optString("rawurl");
        i = jo.optString("i");
        bimg = jo.optString("bimg");
        f = jo.optString("f");
        s = jo.optString("s");
        c = jo.optString("c");
        a = jo.optString("a");
        p = jo.optString("p");
        fromicon = jo.optString("fromicon");
        cicon = jo.optString("cicon");
        source = jo.optString("source");
        content = jo.optString("content");
        description = jo.optString("description");
        subtitle = jo.optString("subtitle");
        subdesc = jo.optString("subdesc");
        filter = jo.optString("filter");
        fword = jo.optString("fword");
        cmt_num = jo.optString("cmt_num");
        zan_num = jo.optString("zan_num");
        cai_num = jo.optString("cai_num");
        ask_num = jo.optString("ask_num");
        pnum = jo.optString("pnum");
        living = jo.optString("living");
        livedate = jo.optString("livedate");
        relate_api = jo.optString("relate_api");
        detail_api = jo.optString("detail_api");
        rptid = jo.optString("rptid");
        rpt = jo.optString("rpt");
        trans_url = jo.optString("trans_url");
        zmt = jo.optJSONObject("zmt");
        videoUrl = jo.optString("videoUrl");
        playType = jo.optInt("playType");
        adType = jo.optString("adType");
        styleCode = jo.optString("styleCode");
        typeCode = jo.optString("typeCode");
        sourceType = jo.optString("sourceType");
        share_source = jo.optString("share_source");
        rec_kws = jo.optString("rec_kws");
        rec_imedias = jo.optString("rec_imedias");
        showtime = jo.optLong("showtime");
        text_style = jo.optInt("text_style");
        display = jo.optJSONObject("display");
        attr = jo.optJSONArray("attr");
        scat = jo.optJSONArray("scat");
        tag2kws = jo.optJSONArray("tag2kws");
        ex_data = jo.optJSONObject("ex_data");
        user_info = jo.optJSONObject("user_info");
    }

    /** 附加数据的 JSON 文字，没有时为 null */
    public String getExData() {
        // Returns a fresh serialization on each call, or null when the item had no ex_data object.
        return ex_data == null ? null : ex_data.toString();
    }

    /** 用户数据的 JSON 文字，没有时为 null */
    public String getUserInfoData() {
        return user_info == null ? null : user_info.toString();
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // The base fields are written first, and the keys put after them are this class's own.
        superToJson(jo);
        String[] values = {t, u, rawurl, i, bimg, f, s, c, a, p, fromicon, cicon, source, content, description,
                subtitle, subdesc, filter, fword, cmt_num, zan_num, cai_num, ask_num, pnum, living, livedate,
                relate_api, detail_api, rptid, rpt, trans_url, videoUrl, adType, styleCode, typeCode,
                sourceType, share_source, rec_kws, rec_imedias};
        // Key k is paired with value k, so the order of the two arrays is what keeps each value
        // under its own name.
        for (int k = 0; k < SERVER_STRING_KEYS.length; k++) {
            JsonHelper.putStringJo(jo, SERVER_STRING_KEYS[k], values[k]);
        }
        JsonHelper.putLongJo(jo, "showtime", showtime);
        JsonHelper.putIntJo(jo, "text_style", text_style);
        JsonHelper.putIntJo(jo, "playType", playType);
        JsonHelper.putJsonObjectJo(jo, "zmt", zmt);
        JsonHelper.putJsonObjectJo(jo, "display", display);
        JsonHelper.putJsonArrayJo(jo, "attr", attr);
        JsonHelper.putJsonArrayJo(jo, "scat", scat);
        JsonHelper.putJsonArrayJo(jo, "tag2kws", tag2kws);
        JsonHelper.putJsonObjectJo(jo, "ex_data", ex_data);
        JsonHelper.putJsonObjectJo(jo, "user_info", user_info);
        // sid, uid and the client-state fields are written here, so createFromJsonString can
        // restore them even though readServerFields does not read them.
        JsonHelper.putStringJo(jo, "sid", sid);
        JsonHelper.putStringJo(jo, "uid", uid);
        JsonHelper.putBooleanJo(jo, "isClick", isClick);
        JsonHelper.putBooleanJo(jo, "isFavorite", isFavorite);
        JsonHelper.putIntJo(jo, "native_text_style", native_text_style);
        JsonHelper.putIntJo(jo, "native_parent_type", native_parent_type);
        JsonHelper.putIntJo(jo, "native_in_parent_position", native_in_parent_position);
        JsonHelper.putStringJo(jo, "native_parent_uniq_id", native_parent_uniq_id);
        JsonHelper.putStringJo(jo, "native_jump_type", native_jump_type);
        JsonHelper.putBooleanJo(jo, "native_overwrite_jump_type", native_overwrite_jump_type);
        JsonHelper.putLongJo(jo, "native_keep_top_timestamp", native_keep_top_timestamp);
        JsonHelper.putStringJo(jo, "native_card_clicked", native_card_clicked);
        JsonHelper.putStringJo(jo, "native_relative_news", native_relative_news);
        JsonHelper.putBooleanJo(jo, "native_report_recommend", native_report_recommend);
        return jo;
    }

    /**
     * 从 toJson 的结果恢复；格式错误返回 null。
     */
    public static TemplateNews createFromJsonString(String jsonStr) {
        // Any Throwable during parsing, including malformed JSON, is swallowed, and the method
        // returns null.
        try {
            JSONObject jo = new JSONObject(jsonStr);
            TemplateNews t = new TemplateNews();
            // superParseJson restores the base fields that superToJson wrote, and readServerFields
            // reads the same server keys that toJson put.
            t.superParseJson(jo);
            t.readServerFields(jo);
            // title and url are not stored in the JSON, so they are rebuilt from t and u, as
            // create does.
            t.title = t.t;
            t.url = t.u;
            t.sid = jo.optString("sid");
            t.uid = jo.optString("uid");
            t.isClick = jo.optBoolean("isClick");
            t.isFavorite = jo.optBoolean("isFavorite");
            t.native_text_style = jo.optInt("native_text_style");
            t.native_parent_type = jo.optInt("native_parent_type");
            t.native_in_parent_position = jo.optInt("native_in_parent_position");
            t.native_parent_uniq_id = jo.optString("native_parent_uniq_id");
            t.native_jump_type = jo.optString("native_jump_type");
            t.native_overwrite_jump_type = jo.optBoolean("native_overwrite_jump_type");
            t.native_keep_top_timestamp = jo.optLong("native_keep_top_timestamp");
            t.native_card_clicked = jo.optString("native_card_clicked");
            t.native_relative_news = jo.optString("native_relative_news");
            t.native_report_recommend = jo.optBoolean("native_report_recommend");
            return t;
        } catch (Throwable e) {
        }
        return null;
    }
}
