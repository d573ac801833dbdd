/*
 * Sends fire-and-forget reports for news clicks, page views, ignores, exports and third-party
 * events. Each public entry point gets its scene fields by unpacking a TemplateBase or
 * SceneCommData, or takes them as arguments. It then asks ReportFactory to build a ReportBase with
 * the current network type string from NetUtil. When the factory returns non-null, the report is
 * sent through a new NetworkSimpleHttpGet tagged NEWS_SDK_NEWS_REPORT. No method returns a result
 * or reports failure to its caller.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.network.impl.NetworkSimpleHttpGet;
import com.qihoo360.newssdk.protocol.report.ReportBase;
import com.qihoo360.newssdk.protocol.report.ReportFactory;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.utils.NetUtil;

import java.util.List;

public class ReportManager {

    /**
     * Only TemplateNews entries are reported; any other TemplateBase subtype is dropped without a
     * request.
     */
    public static void reportClick(Context context, TemplateBase entry, String from) {
        if (entry == null) {
            return;
        }
        if (entry instanceof TemplateNews) {
            reportNewsClick(context, (TemplateNews) entry, from);
        }
    }

    /**
     * No explicit null check is needed because instanceof is false for null, so a null entry sends
     * nothing. The from list is collapsed into one string by ReportMessageMaker.reportCombine, and
     * only when the entry qualifies.
     */
    public static void reportIgnore(Context context, String where, TemplateBase entry, List<String> from) {
        if (entry instanceof TemplateNews) {
            reportNewsClickRuntime(context, where, (TemplateNews) entry, ReportMessageMaker.reportCombine(from));
        }
    }

    /**
     * Copies the five scene fields (scene, subscene, referScene, referSubscene and stype) from the
     * template and forwards them to the eight-argument private reportNewsNormalClick.
     */
    public static void reportNewsNormalClickByTem(Context context, TemplateBase entry, String act, String func) {
        if (entry == null) {
            return;
        }
        reportNewsNormalClick(context, entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, act, func);
    }

    /**
     * Same as the TemplateBase variant above, but reads the scene fields from a SceneCommData.
     */
    public static void reportNewsNormalClickBySceneCo(Context context, SceneCommData entry, String act, String func) {
        if (entry == null) {
            return;
        }
        reportNewsNormalClick(context, entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, act, func);
    }

    /**
     * Reaches the eleven-argument reportNewsNormalClick with an empty string in its pos slot,
     * current_fcid in its src slot and cHash last.
     */
    public static void reportNewsNormalClickByTem(Context context, TemplateBase entry, String act, String func, String current_fcid, String cHash) {
        if (entry == null) {
            return;
        }
        reportNewsNormalClick(context, entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, act, func, "", current_fcid, cHash);
    }

    /**
     * Both the pos and src slots get empty strings here; only cHash is carried through.
     */
    public static void reportNewsNormalClickBySceneCo(Context context, SceneCommData entry, String act, String func, String cHash) {
        if (entry == null) {
            return;
        }
        reportNewsNormalClick(context, entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, act, func, "", "", cHash);
    }

    /**
     * where fills the pos slot and current_fcid fills the src slot of the eleven-argument
     * reportNewsNormalClick.
     */
    public static void reportNewsNormalClickBySceneCo(Context context, SceneCommData entry, String act, String func, String where, String current_fcid, String cHash) {
        if (entry == null) {
            return;
        }
        reportNewsNormalClick(context, entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, act, func, where, current_fcid, cHash);
    }

    /**
     * Template counterpart of the previous overload, with the same mapping of where, current_fcid
     * and cHash.
     */
    public static void reportNewsNormalClickByTem(Context context, TemplateBase entry, String act, String func, String where, String current_fcid, String cHash) {
        if (entry == null) {
            return;
        }
        reportNewsNormalClick(context, entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, act, func, where, current_fcid, cHash);
    }

    /**
     * Builds a detail report with the fixed action click; where and f pass straight to
     * buildNewsDetailReport.
     */
    public static void reportNewsClickDetail(Context context, TemplateNews entry, String where, String f) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsDetailReport(NetUtil.getNetTypeString(context), entry, "click", where, f);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Adds pos between where and f in the call to buildNewsDetailReport.
     */
    public static void reportNewsClickDetail(Context context, TemplateNews entry, String where, String pos, String f) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsDetailReport(NetUtil.getNetTypeString(context), entry, "click", where, pos, f);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Six-argument detail form: ff and pos sit between where and f, in that order.
     */
    public static void reportNewsClickDetail(Context context, TemplateNews entry, String where, String ff, String pos, String f) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsDetailReport(NetUtil.getNetTypeString(context), entry, "click", where, ff, pos, f);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Makes the same factory call and sends the same request as the six-argument
     * reportNewsClickDetail.
     */
    public static void reportNewsClickPos(Context context, TemplateNews entry, String where, String ff, String pos, String f) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsDetailReport(NetUtil.getNetTypeString(context), entry, "click", where, ff, pos, f);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Page-view report with the fixed type show; action and func follow the scene fields taken
     * from the template.
     */
    public static void reportNewsPvUrlByTem(Context context, TemplateBase entry, String action, String func) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsPvUrl(NetUtil.getNetTypeString(context), entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, "show", action, func);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Adds pos and src after func in the buildNewsPvUrl call.
     */
    public static void reportNewsPvUrlByTem(Context context, TemplateBase entry, String action, String func, String pos, String src) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsPvUrl(NetUtil.getNetTypeString(context), entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, "show", action, func, pos, src);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Adds cHash as the last value, after pos and src.
     */
    public static void reportNewsPvUrlByTem(Context context, TemplateBase entry, String action, String func, String pos, String src, String cHash) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsPvUrl(NetUtil.getNetTypeString(context), entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, "show", action, func, pos, src, cHash);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Same page-view report as the previous overload, with the scene fields read from a
     * SceneCommData.
     */
    public static void reportNewsPvUrlBySceneCo(Context context, SceneCommData entry, String action, String func, String pos, String src, String cHash) {
        if (entry == null) {
            return;
        }
        ReportBase report_entity = ReportFactory.buildNewsPvUrl(NetUtil.getNetTypeString(context), entry.scene, entry.subscene, entry.referScene, entry.referSubscene, entry.stype, "show", action, func, pos, src, cHash);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Takes the scene values as arguments, so there is no entry to null-check and every call
     * reaches the factory.
     */
    public static void reportNewsPvUrl(Context context, int scene, int subscene, int ref_scene, int ref_subscene, String stype, String action, String func, String pos, String src) {
        ReportBase report_entity = ReportFactory.buildNewsPvUrl(NetUtil.getNetTypeString(context), scene, subscene, ref_scene, ref_subscene, stype, "show", action, func, pos, src);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * cHash variant of the argument-based page-view report above.
     */
    public static void reportNewsPvUrl(Context context, int scene, int subscene, int ref_scene, int ref_subscene, String stype, String action, String func, String pos, String src, String cHash) {
        ReportBase report_entity = ReportFactory.buildNewsPvUrl(NetUtil.getNetTypeString(context), scene, subscene, ref_scene, ref_subscene, stype, "show", action, func, pos, src, cHash);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Needs no Context: the factory returns a list of reports, and the whole list goes to one
     * NetworkSimpleHttpGet that is fetched once. A null or empty list sends nothing.
     */
    public static void reportInmobiEvents(List<String> eventIds) {
        List<ReportBase> list = ReportFactory.buildInmobiReprot(eventIds);
        if (list != null && list.size() > 0) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet("NEWS_SDK_NEWS_REPORT", list);
            get.fetch();
        }
    }

    private static void reportNewsClick(Context context, TemplateNews entry, String from) {
        if (entry == null) {
            return;
        }
        // Builds a news report with the fixed action click and the caller's from value.
        ReportBase report_entity = ReportFactory.buildNewsReport(NetUtil.getNetTypeString(context), entry, "click", from);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Eight-argument form reached by the short By* overloads; the report type is fixed to click.
     */
    private static void reportNewsNormalClick(Context context, int scene, int subscene, int ref_scene, int ref_subscene, String stype, String act, String func) {
        ReportBase report_entity = ReportFactory.buildNewsNormalClickReport(NetUtil.getNetTypeString(context), scene, subscene, ref_scene, ref_subscene, stype, "click", act, func);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * Being public, this can also be called directly with raw scene values. The By* overloads
     * route either where or an empty string into pos, and either current_fcid or an empty string
     * into src.
     */
    public static void reportNewsNormalClick(Context context, int scene, int subscene, int ref_scene, int ref_subscene, String stype, String act, String func, String pos, String src, String cHash) {
        ReportBase report_entity = ReportFactory.buildNewsNormalClickReport(NetUtil.getNetTypeString(context), scene, subscene, ref_scene, ref_subscene, stype, "click", act, func, pos, src, cHash);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    /**
     * There is no null check on entry; reportIgnore reaches this only after an instanceof test,
     * which rules out null.
     */
    private static void reportNewsClickRuntime(Context context, String where, TemplateNews entry, String from) {
        ReportBase report_entity = ReportFactory.buildNewsRuntimeReport(NetUtil.getNetTypeString(context), where, entry, "click", from);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }

    public static void reportExport(Context context, TemplateBase entry, String act, String func, String pos, String src_id) {
        // Logs at verbose level before building the report, labelling pos as where and src_id as
        // ext. The title is read only for TemplateNews and NO is printed otherwise, so a null
        // entry still logs.
        Log.v("reportExport",
                "###  act = " + act + ", "
                        + "func = " + func + ", "
                        + "where = " + pos + ", "
                        + "ext = " + src_id + ", "
                        + "title = " + (entry instanceof TemplateNews ? ((TemplateNews) entry).t : "NO"));
        // entry is not null-checked here and is passed as it is to buildExportReport.
        ReportBase report_entity = ReportFactory.buildExportReport(NetUtil.getNetTypeString(context), entry, act, func, pos, src_id);
        if (report_entity != null) {
            NetworkSimpleHttpGet get = new NetworkSimpleHttpGet(context, "NEWS_SDK_NEWS_REPORT", report_entity);
            get.fetch();
        }
    }
}
