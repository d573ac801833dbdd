/*
 * Assembles report URLs from news items or scene values and wraps each in a ReportUrl for sending.
 * Two private helpers start every request: newsParams from a TemplateNews and sceneParams from
 * explicit scene numbers. The public builders then add their own keys, and the action-style
 * builders pass through actionUrl, which appends act, func and the optional fields. The many
 * overloads only supply null for trailing optional arguments and delegate to the longest form.
 */
package com.qihoo360.newssdk.protocol.report;

import android.text.TextUtils;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.impl.ReportUrl;
import com.qihoo360.newssdk.protocol.request.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造新闻上报。新闻点击、详情点击上报到点击地址；列表行为（点击、展示）上报到通用统计地址；
 * 运行时行为（不感兴趣等）上报到运行时地址。所有参数都在地址里。
 */
public class ReportFactory {

    /** 新闻本身的参数：地址、频道、场景、本次响应的 sid 与位置 */
    private static RequestParams newsParams(String baseUrl, String netType, TemplateNews t, String type) {
        // Every news report carries the item's URL, channel, sid and list index as pos, together
        // with its scene chain and network type; callers then add builder-specific keys.
        RequestParams p = new RequestParams(baseUrl).addCommon();
        p.add("type", type);
        p.add("url", t.u);
        p.add("c", t.channel);
        p.add("sid", t.sid);
        p.add("pos", t.index);
        p.add("scene", t.scene);
        p.add("sub_scene", t.subscene);
        p.add("refer_scene", t.referScene);
        p.add("refer_subscene", t.referSubscene);
        p.add("stype", t.stype);
        p.add("net", netType);
        return p;
    }

    /**
     * Same shape as newsParams but without item fields, for reports not tied to a single news
     * item.
     */
    private static RequestParams sceneParams(String baseUrl, String netType, int scene, int subscene, int referScene, int referSubscene, String stype, String type) {
        RequestParams p = new RequestParams(baseUrl).addCommon();
        p.add("type", type);
        p.add("scene", scene);
        p.add("sub_scene", subscene);
        p.add("refer_scene", referScene);
        p.add("refer_subscene", referSubscene);
        p.add("stype", stype);
        p.add("net", netType);
        return p;
    }

    /**
     * A null item gives null rather than a report, so callers must check before sending.
     */
    public static ReportBase buildNewsReport(String netType, TemplateNews t, String type, String from) {
        if (t == null) {
            return null;
        }
        RequestParams p = newsParams(SdkConst.getNewsClickReportUrl(), netType, t, type);
        p.add("from", from);
        return new ReportUrl(p.toString());
    }

    public static ReportBase buildNewsDetailReport(String netType, TemplateNews t, String type, String where, String f) {
        // Passes null for both ff and the detail position, so neither key is added.
        return buildNewsDetailReport(netType, t, type, where, null, null, f);
    }

    public static ReportBase buildNewsDetailReport(String netType, TemplateNews t, String type, String where, String pos, String f) {
        // Passes a null ff and keeps only the detail position.
        return buildNewsDetailReport(netType, t, type, where, null, pos, f);
    }

    public static ReportBase buildNewsDetailReport(String netType, TemplateNews t, String type, String where, String ff, String pos, String f) {
        if (t == null) {
            return null;
        }
        RequestParams p = newsParams(SdkConst.getNewsClickReportUrl(), netType, t, type);
        // where and f are always added, whereas ff and detail_pos appear only when non-null.
        p.add("where", where);
        if (ff != null) {
            p.add("ff", ff);
        }
        if (pos != null) {
            p.add("detail_pos", pos);
        }
        p.add("f", f);
        return new ReportUrl(p.toString());
    }

    public static ReportBase buildNewsRuntimeReport(String netType, String where, TemplateNews t, String type, String from) {
        if (t == null) {
            return null;
        }
        // Uses the same item parameters as buildNewsReport but the runtime address, and adds where
        // as well as from.
        RequestParams p = newsParams(SdkConst.getNewsCommonRuntimeReportUrl(), netType, t, type);
        p.add("where", where);
        p.add("from", from);
        return new ReportUrl(p.toString());
    }

    public static ReportBase buildNewsNormalClickReport(String netType, int scene, int subscene, int referScene, int referSubscene, String stype, String type, String act, String func) {
        // The three trailing nulls leave out where, src and chash, since actionUrl skips empty
        // values.
        return buildNewsNormalClickReport(netType, scene, subscene, referScene, referSubscene, stype, type, act, func, null, null, null);
    }

    public static ReportBase buildNewsNormalClickReport(String netType, int scene, int subscene, int referScene, int referSubscene, String stype, String type, String act, String func, String pos, String src, String cHash) {
        // Identical to buildNewsPvUrl except for the base address, which is the common click
        // address.
        RequestParams p = sceneParams(SdkConst.getNewsCommonClickReportUrl(), netType, scene, subscene, referScene, referSubscene, stype, type);
        return new ReportUrl(actionUrl(p, act, func, pos, src, cHash));
    }

    public static ReportBase buildNewsPvUrl(String netType, int scene, int subscene, int referScene, int referSubscene, String stype, String type, String act, String func) {
        return buildNewsPvUrl(netType, scene, subscene, referScene, referSubscene, stype, type, act, func, null, null, null);
    }

    public static ReportBase buildNewsPvUrl(String netType, int scene, int subscene, int referScene, int referSubscene, String stype, String type, String act, String func, String pos, String src) {
        // Adds a null cHash, so no chash key is written.
        return buildNewsPvUrl(netType, scene, subscene, referScene, referSubscene, stype, type, act, func, pos, src, null);
    }

    public static ReportBase buildNewsPvUrl(String netType, int scene, int subscene, int referScene, int referSubscene, String stype, String type, String act, String func, String pos, String src, String cHash) {
        RequestParams p = sceneParams(SdkConst.getNewsCommonPvReportUrl(), netType, scene, subscene, referScene, referSubscene, stype, type);
        return new ReportUrl(actionUrl(p, act, func, pos, src, cHash));
    }

    /**
     * 宿主导出的行为上报；entry 为新闻时带上新闻地址。
     */
    public static ReportBase buildExportReport(String netType, TemplateBase entry, String act, String func, String pos, String srcId) {
        RequestParams p;
        // With an entry, its scene chain and the type export are used, plus url for news items;
        // without one, only the common parameters, type and net are sent.
        if (entry != null) {
            p = sceneParams(SdkConst.getNewsCommonClickReportUrl(), netType, entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, "export");
            if (entry instanceof TemplateNews) {
                p.add("url", ((TemplateNews) entry).u);
            }
        } else {
            p = new RequestParams(SdkConst.getNewsCommonClickReportUrl()).addCommon().add("type", "export").add("net", netType);
        }
        // srcId is sent under the key src.
        return new ReportUrl(actionUrl(p, act, func, pos, srcId, null));
    }

    /** 每个跟踪地址一次上报，空地址跳过 */
    public static List<ReportBase> buildInmobiReprot(List<String> eventUrls) {
        // A null list gives an empty list; null or empty URLs are skipped, so the result may be
        // shorter than the input.
        List<ReportBase> list = new ArrayList<ReportBase>();
        if (eventUrls == null) {
            return list;
        }
        for (String url : eventUrls) {
            if (!TextUtils.isEmpty(url)) {
                list.add(new ReportUrl(url));
            }
        }
        return list;
    }

    /**
     * act、func 之后拼 pos、src、cHash（有值时）。func 可以是 ReportMessageMaker 给出的 "&k=v" 片段，
     * 这时原样接在地址后。
     */
    private static String actionUrl(RequestParams p, String act, String func, String pos, String src, String cHash) {
        // act is always added; pos is written under the key where, not pos.
        p.add("act", act);
        String tail = "";
        // For func "&k=v" no func key is added, and the fragment lands after where, src and chash
        // in the final string. A func without a leading & is sent as the func value.
        if (func != null && func.startsWith("&")) {
            tail = func;
        } else {
            p.add("func", func);
        }
        if (!TextUtils.isEmpty(pos)) {
            p.add("where", pos);
        }
        if (!TextUtils.isEmpty(src)) {
            p.add("src", src);
        }
        if (!TextUtils.isEmpty(cHash)) {
            p.add("chash", cHash);
        }
        return p.toString() + tail;
    }
}
