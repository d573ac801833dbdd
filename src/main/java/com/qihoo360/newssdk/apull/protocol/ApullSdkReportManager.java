/*
 * Sends SSP event reports for locally served (sdk) ads. Each public method picks a fixed event
 * name and passes the template to the single private report step. That step asks
 * ApullReportFactory for an sdk report built from the current network type, the template, the
 * event name and optional extra JSON. It starts a ReportNetworkSspSdk request only when a report
 * comes back. The app, mv and generic variants share event names, so for one template
 * reportApullSspAppPv and reportApullSspMvPv make the same call. Only the ignore events carry
 * extras, built from the reason list.
 */
package com.qihoo360.newssdk.apull.protocol;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkSspSdk;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportFactory;
import com.qihoo360.newssdk.utils.NetUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 本地（sdk）广告的 ssp 上报：与 ApullReportManager 的同名上报对应，走 sdk 上报地址。
 */
public class ApullSdkReportManager {

    /**
     * Every event method down to the ignore ones passes null extras, so the report holds only what
     * the factory derives from the template.
     */
    public static void reportApullSspAppPv(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "pv", null);
    }

    public static void reportApullSspAppClick(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "click", null);
    }

    public static void reportApullSspAppCanceled(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "canceled", null);
    }

    public static void reportApullSspAppPaused(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "paused", null);
    }

    public static void reportApullSspAppDownloaded(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "downloaded", null);
    }

    public static void reportApullSspAppInstalled(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "installed", null);
    }

    public static void reportApullSspAppOpened(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "opened", null);
    }

    public static void reportApullSspAppAutoOpened(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "auto_opened", null);
    }

    public static void reportApullSspAppDetail(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "app_detail", null);
    }

    /**
     * The mv methods use the same event names as the app methods, so for the same template each
     * produces exactly the same report call as its app counterpart.
     */
    public static void reportApullSspMvPv(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "pv", null);
    }

    public static void reportApullSspMvClick(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "click", null);
    }

    /**
     * "skip" is sent only from this mv method; no app or generic variant uses it.
     */
    public static void reportApullSspMvSkip(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "skip", null);
    }

    public static void reportApullSspMvCanceled(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "canceled", null);
    }

    public static void reportApullSspMvPaused(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "paused", null);
    }

    public static void reportApullSspMvDownloaded(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "downloaded", null);
    }

    public static void reportApullSspMvOpened(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "opened", null);
    }

    public static void reportApullSspMvAutoOpened(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "auto_opened", null);
    }

    /**
     * This method and the generic ones below repeat names already used above, for example
     * "app_detail" and "pv", with null extras.
     */
    public static void reportApullSspDetail(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "app_detail", null);
    }

    public static void reportApullSspPv(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "pv", null);
    }

    public static void reportApullSspClick(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "click", null);
    }

    public static void reportApullSspPaused(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "paused", null);
    }

    public static void reportApullSspAutoOpened(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "auto_opened", null);
    }

    public static void reportApullSspOpened(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "opened", null);
    }

    public static void reportApullSspCanceled(Context ctx, ApullTemplateBase template) {
        report(ctx, template, "canceled", null);
    }

    /**
     * The reason list is turned into the exts JSON by ApullReportManager.conventReasonsToJson;
     * what a null or empty list yields is decided there.
     */
    public static void reportApullSspAppIgnore(Context ctx, ApullTemplateBase template, List<String> ignore_reasons_list) {
        report(ctx, template, "ignore", ApullReportManager.conventReasonsToJson(ignore_reasons_list));
    }

    public static void reportApullSspMvIgnore(Context ctx, ApullTemplateBase template, List<String> ignore_reasons_list) {
        report(ctx, template, "ignore", ApullReportManager.conventReasonsToJson(ignore_reasons_list));
    }

    /**
     * dotType is the event name and exts may be null. The network type is read when the event is
     * reported, so it reflects the connection at that moment, not when the ad was loaded.
     */
    private static void report(Context ctx, ApullTemplateBase template, String dotType, JSONObject exts) {
        final ApullReportBase sdkReport = ApullReportFactory.buildApullSdkReport(NetUtil.getNetTypeString(ctx), template, dotType, exts);
        // When the factory returns null, nothing is sent and the caller gets no error or other
        // signal.
        if (null != sdkReport) {
            // A new network object is created for each event; none is kept or reused between
            // reports.
            new ReportNetworkSspSdk(ctx, sdkReport).fetch();
        }
    }
}
