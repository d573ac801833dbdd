/*
 * Routes ad-template report events to the network senders. Each public method takes a template,
 * and usually a Context used for the network-type string and passed on to the sender. It builds an
 * ApullReportBase through ApullReportFactory with an event name such as "pv", "click" or "ignore".
 * When the factory returns non-null, it starts a ReportNetworkSsp, ReportNetworkDj,
 * ReportNetworkMv or ReportNetworkNews fetch. Many SSP methods first call isLocalAdTemplate and
 * send local templates to ApullSdkReportManager instead. Flags on the template (pv_reported,
 * click_reported, opened_reported, auto_opened_reported, installed_from_facturer_reported) are
 * read and set here, so the guarded methods send only while their flag is unset.
 */
package com.qihoo360.newssdk.apull.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.cloudsafe.utils.ZipUtil;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.network.NetworkSimpleHttpGet;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkDF;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkDj;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkGDT;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkGXB;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkMv;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkNews;
import com.qihoo360.newssdk.apull.protocol.network.impl.ReportNetworkSsp;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportFactory;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static; the only state it reads or changes lives on the
 * template objects passed in.
 */
public class ApullReportManager {

    /**
     * Sends the page-view reports for a template once, choosing the senders by its concrete type,
     * and returns true only when this call did the sending. A null template, or one whose
     * pv_reported is already true, returns false with nothing sent. The instanceof chain is tested
     * in order, so a template matching an earlier branch never reaches a later one.
     */
    public static boolean reportApullPvAll(Context ctx, ApullTemplateBase template) {
        boolean pv_reported_new = false;

        if (null != template && !template.pv_reported) {
            // The flag is set before any sender runs, so it stays true even if a factory below
            // returns null and nothing goes out; a second call for the same object then returns
            // false.
            template.pv_reported = true;

            // App templates get both the SSP page view and the Dj page view; the Dj one only sends
            // when app_list holds items with a Dj source id.
            if (template instanceof TemplateApullApp) {
                ApullReportManager.reportApullSspAppPv(ctx, (TemplateApullApp) template);
                ApullReportManager.reportApullDjAppPv(ctx, (TemplateApullApp) template);
            } else if (template instanceof TemplateApullMv) {
                // Mv templates pair the SSP page view with the per-item Mv page view, which is
                // built from every entry of mv_list.
                ApullReportManager.reportApullSspMvPv(ctx, (TemplateApullMv) template);
                ApullReportManager.reportApullMvPv(ctx, (TemplateApullMv) template);
            } else if (template instanceof TemplateApullNews) {
                // News templates likewise get the SSP page view followed by the per-item news page
                // view.
                ApullReportManager.reportApullSspNewsPv(ctx, (TemplateApullNews) template);
                ApullReportManager.reportApullNewsPv(ctx, (TemplateApullNews) template);
            } else if (template instanceof TemplateApullActivity) {
                // Activity page views also fire the GXB and DF senders, from inside
                // reportApullSspActivityPv.
                ApullReportManager.reportApullSspActivityPv(ctx, (TemplateApullActivity) template);
            } else if (template instanceof TemplateApullTongCheng) {
                ApullReportManager.reportApullSspTongChengPv(ctx, (TemplateApullTongCheng) template);
            } else if (template instanceof TemplateGdt) {
                // TemplateGdt goes through the generic reportApullSspPv, which accepts any
                // ApullTemplateBase, and then through the GDT sender with REPORTTYPE.PV.
                ApullReportManager.reportApullSspPv(ctx, template);
                ApullReportManager.reportApullGDT((TemplateGdt) template, ReportNetworkGDT.REPORTTYPE.PV);
            } else if (template instanceof TemplateApullInmobi) {
                // The TemplateApullInmobi branch sends only the SSP page view, with no
                // local-template check.
                ApullReportManager.reportInmobiPv(ctx, (TemplateApullInmobi) template);
            } else {
                // Unknown template types undo the flag so that a later call can still report, and
                // the method returns false without sending anything.
                template.pv_reported = false;
                return pv_reported_new;
            }
            
            pv_reported_new = true;
        }
        
        return pv_reported_new;
    }
    
    /**
     * app ssp 上报
     */
    
    public static void reportApullSspAppPv(Context ctx, TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppPv(ctx, app_template);
        } else {
            // The network type is read again on every call, so the report carries the connection
            // type at the moment the event fires.
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "pv", null);
    
            // The factory may return null; nothing is then sent and no error is raised to the
            // caller.
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Same local-or-SSP routing as reportApullSspAppPv with the event "click"; there is no
     * once-only guard, so every call sends again.
     */
    public static void reportApullSspAppClick(Context ctx, TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppClick(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "click", null);
    
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "canceled" event for an app template, local templates going to
     * ApullSdkReportManager.
     */
    public static void reportApullSspAppCanceled(Context ctx, final TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppCanceled(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "canceled", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "paused" event for an app template through the same local-or-SSP choice.
     */
    public static void reportApullSspAppPaused(Context ctx, final TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppPaused(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "paused", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Overload of the same name for Mv templates: the local check looks at the first mv_list item
     * instead of app_list, and the event name stays "paused".
     */
    public static void reportApullSspAppPaused(Context ctx, final TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspAppPaused(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "paused", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "downloaded" event for an app template; no flag prevents repeated sends.
     */
    public static void reportApullSspAppDownloaded(Context ctx, TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppDownloaded(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "downloaded", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "installed" event for an app template through the local-or-SSP choice.
     */
    public static void reportApullSspAppInstalled(Context ctx, final TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppInstalled(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "installed", null);
    
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "opened" event for an app template; unlike reportApullSspMvOpened and
     * reportApullSspOpened it has no opened_reported guard.
     */
    public static void reportApullSspAppOpened(Context ctx, TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppOpened(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "opened", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Mv overload of the "opened" report, with no opened_reported guard either, unlike
     * reportApullSspMvOpened.
     */
    public static void reportApullSspAppOpened(Context ctx, TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspAppOpened(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "opened", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }

    /**
     * Sends any REPORTDOT event: its toString gives the event name and data travels as the extra
     * JSON. There is no local-template branch, so templates that isLocalAdTemplate would flag
     * still go through ReportNetworkSsp. reportdot must be non-null, since toString is called on
     * it directly.
     */
    public static void reportApullSSpDotEvent(final Context ctx, final ApullTemplateBase template, REPORTDOT reportdot, JSONObject data) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, template, reportdot.toString(), data);
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Event names for the dot reports; each constant carries the exact string sent, for example
     * ADPLAY3S sends "adPlay_3s". Constant names and strings differ in places (DOWNLAODSTART sends
     * "downloadstart"), so anything matching on the server side sees the string, not the name.
     */
    public enum REPORTDOT {
        ADPLAYSTART("adPlay_start"), ADPLAYTIME("adPlay_time"), ADPLAY3S("adPlay_3s"), VIDEOAD_DETAIL("videoad_detail"), PV("pv"),
        DOWNLAODSTART("downloadstart"), DOWNLOADFINISH("downloadfinish"), INSTALLFINISH("installfinish")
        ;

        /**
         * Wire string returned by toString, set once by the constructor.
         */
        private String dot = "";

        REPORTDOT(String dot) {
            this.dot = dot;
        }

        /**
         * Overridden so callers can pass the constant's toString() straight to ApullReportFactory
         * as the event name.
         */
        @Override
        public String toString() {
            return dot.toString();
        }
    }

    /**
     * Routes the "auto_opened" event for an app template; unlike the Mv and generic variants there
     * is no auto_opened_reported guard here.
     */
    public static void reportApullSspAppAutoOpened(Context ctx, final TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppAutoOpened(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "auto_opened", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "app_detail" event for an app template through the local-or-SSP choice.
     */
    public static void reportApullSspAppDetail(Context ctx, final TemplateApullApp app_template) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppDetail(ctx, app_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "app_detail", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Mv overload sending "app_detail", checked against the first mv_list item for the local
     * route.
     */
    public static void reportApullSspAppDetail(Context ctx, final TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspAppDetail(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "app_detail", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Local templates get the raw reasons list, while the SSP path gets it as JSON from
     * conventReasonsToJson; a null or empty list turns into null data.
     */
    public static void reportApullSspAppIgnore(Context ctx, TemplateApullApp app_template, List<String> ignore_reasons_list) {
        if (isLocalAdTemplate(app_template)) {
            ApullSdkReportManager.reportApullSspAppIgnore(ctx, app_template, ignore_reasons_list);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "ignore", conventReasonsToJson(ignore_reasons_list));
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * app dj 上报
     */
    
    public static void reportApullDjAppPv(Context ctx, TemplateApullApp app_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullAppItem> dj_online_report_list = new ArrayList<ApullAppItem>();
        
        if (null != app_template && null != app_template.app_list && app_template.app_list.size() > 0) {
            for (ApullAppItem app_item : app_template.app_list) {
                // Every non-matching item is skipped; the loop keeps scanning rather than stopping
                // at the first mismatch.
                if (app_item.r_id != ApullConst.SOURCE_DJ
                        && app_item.r_id != ApullConst.SOURCE_DJ_REWARD) {
                    continue;
                }

                dj_online_report_list.add(app_item);
            }
        }
        
        // The size check keeps the factory from ever being called with an empty list.
        if (dj_online_report_list.size() > 0) {
            final ApullReportBase djReport = ApullReportFactory.buildApullDjReport(net_type, app_template, dj_online_report_list);

            if (null != djReport) {
                // The event name goes to the ReportNetworkDj constructor rather than to the
                // factory, unlike the SSP path.
                new ReportNetworkDj(ctx, djReport, "pv").fetch();
            }
        }
    }
    
    /**
     * Same Dj filtering as reportApullDjAppPv, but sends the event "click"; nothing is sent when
     * no item has a Dj source id.
     */
    public static void reportApullDjAppClick(Context ctx, TemplateApullApp app_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullAppItem> dj_online_report_list = new ArrayList<ApullAppItem>();
        
        if (null != app_template && null != app_template.app_list && app_template.app_list.size() > 0) {
            for (ApullAppItem app_item : app_template.app_list) {
                if (app_item.r_id != ApullConst.SOURCE_DJ
                        && app_item.r_id != ApullConst.SOURCE_DJ_REWARD) {
                    continue;
                }

                dj_online_report_list.add(app_item);
            }
        }

        if (dj_online_report_list.size() > 0) {
            final ApullReportBase djReport = ApullReportFactory.buildApullDjReport(net_type, app_template, dj_online_report_list);

            if (null != djReport) {
                new ReportNetworkDj(ctx, djReport, "click").fetch();
            }
        }
    }
    
    /**
     * mv ssp 上报
     */
    
    public static void reportApullSspMvPv(Context ctx, TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspMvPv(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "pv", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Sends the SSP click for an Mv template only while click_reported is false; later calls do
     * nothing. The flag is set and the template handed to ApullTemplateCacheUtil.refresh before
     * routing, so this happens even if no report ends up being built.
     */
    public static void reportApullSspMvClick(Context ctx, TemplateApullMv mv_template) {
        if (null != mv_template && !mv_template.click_reported) {
            mv_template.click_reported = true;
            ApullTemplateCacheUtil.refresh(mv_template);

            if (isLocalAdTemplate(mv_template)) {
                ApullSdkReportManager.reportApullSspMvClick(ctx, mv_template);
            } else {
                final String net_type = NetUtil.getNetTypeString(ctx);
                final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "click", null);

                if (null != sspReport) {
                    new ReportNetworkSsp(ctx, sspReport).fetch();
                }
            }
        }
    }
    
    /**
     * Routes the "skip" event for an Mv template through the local-or-SSP choice.
     */
    public static void reportApullSspMvSkip(Context ctx, TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspMvSkip(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "skip", null);
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "canceled" event for an Mv template.
     */
    public static void reportApullSspMvCanceled(Context ctx, TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspMvCanceled(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "canceled", null);
            
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "paused" event for an Mv template; it behaves like the Mv overload of
     * reportApullSspAppPaused.
     */
    public static void reportApullSspMvPaused(Context ctx, TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspMvPaused(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "paused", null);
            
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }
    
    /**
     * Routes the "downloaded" event for an Mv template.
     */
    public static void reportApullSspMvDownloaded(Context ctx, TemplateApullMv mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspMvDownloaded(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "downloaded", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }

    /**
     * GDT installs go straight to ReportNetworkSsp with no local-template check and no once-only
     * flag.
     */
    public static void reportApullSspGdtInstalled(Context ctx, TemplateGdt dTemplate) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, dTemplate, "installed", null);
        
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * GDT downloads follow the same direct SSP path as reportApullSspGdtInstalled.
     */
    public static void reportApullSspGdtDownloaded(Context ctx, TemplateGdt dTemplate) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, dTemplate, "downloaded", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * GDT 下载开始：ssp 上报 "begin_download"，并按转化地址上报下载开始
     */
    public static void reportApullSspGdtActionBegin(Context ctx, TemplateGdt dTemplate) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, dTemplate, "begin_download", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
        // The GDT start report is sent whether or not the SSP report above was built;
        // reportApullGDT itself does nothing for a null template.
        reportApullGDT(dTemplate, ReportNetworkGDT.REPORTTYPE.DOWNLAODSTART);
    }
    
    /**
     * Unlike the other Mv SSP methods, installs are never routed to ApullSdkReportManager; every
     * call goes through the factory and ReportNetworkSsp.
     */
    public static void reportApullSspMvInstalled(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "installed", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * Sends "opened" only while opened_reported is false. It sets the flag and refreshes the
     * cached template first, then picks the local or SSP route.
     */
    public static void reportApullSspMvOpened(Context ctx, TemplateApullMv mv_template) {
        if (null != mv_template && !mv_template.opened_reported) {
            mv_template.opened_reported = true;
            ApullTemplateCacheUtil.refresh(mv_template);

            if (isLocalAdTemplate(mv_template)) {
                ApullSdkReportManager.reportApullSspMvOpened(ctx, mv_template);
            } else {
                final String net_type = NetUtil.getNetTypeString(ctx);
                final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "opened", null);

                if (null != sspReport) {
                    new ReportNetworkSsp(ctx, sspReport).fetch();
                }
            }
        }
    }
    
    /**
     * Sends "auto_opened" only while auto_opened_reported is false, setting the flag and
     * refreshing the cache before routing.
     */
    public static void reportApullSspMvAutoOpened(Context ctx, TemplateApullMv mv_template) {
        if (null != mv_template && !mv_template.auto_opened_reported) {
            mv_template.auto_opened_reported = true;
            ApullTemplateCacheUtil.refresh(mv_template);

            if (isLocalAdTemplate(mv_template)) {
                ApullSdkReportManager.reportApullSspMvAutoOpened(ctx, mv_template);
            } else {
                final String net_type = NetUtil.getNetTypeString(ctx);
                final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "auto_opened", null);


                if (null != sspReport) {
                    new ReportNetworkSsp(ctx, sspReport).fetch();
                }
            }
        }
    }
    
    /**
     * Accepts any template type; isLocalAdTemplate only recognises app and Mv templates, so other
     * types always take the SSP path.
     */
    public static void reportApullSspDetail(Context ctx, ApullTemplateBase mv_template) {
    	if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspDetail(ctx, mv_template);
        } else {
    		final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "app_detail", null);
    
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }

    /**
     * For non-local templates the SSP ignore is followed by the per-item Mv ignore report with the
     * same reasons; local templates only get the ApullSdkReportManager call.
     */
    public static void reportApullSspMvIgnore(Context ctx, TemplateApullMv mv_template, List<String> ignore_reasons_list) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspMvIgnore(ctx, mv_template, ignore_reasons_list);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "ignore", conventReasonsToJson(ignore_reasons_list));
            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
            // Runs even when sspReport was null, because reportApullMvIgnore builds its own report
            // from mv_list.
            ApullReportManager.reportApullMvIgnore(ctx, mv_template, ignore_reasons_list);
        }
    }

    /**
     * mv 上报
     */
    
    public static void reportApullMvPv(Context ctx, TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();
        
        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }
        
        // The factory is only asked for a report when at least one item was copied.
        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "pv").fetch();
            }
        }
    }

    /**
     * inmobi 上报
     */
    public static void reportInmobiClick(Context ctx, TemplateApullInmobi inmobi_template) {
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(NetUtil.getNetTypeString(ctx), inmobi_template, "click", null);
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Reached from reportApullPvAll, where pv_reported keeps it to one send per template.
     */
    public static void reportInmobiPv(Context ctx, TemplateApullInmobi inmobi_template) {
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(NetUtil.getNetTypeString(ctx), inmobi_template, "pv", null);
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Turns a list of strings into reports via ApullReportFactory.buildInmobiReprot and sends them
     * all with one NetworkSimpleHttpGet. A null or empty result sends nothing, and no Context is
     * needed on this path.
     */
    public static void reportInmobiEvents(List<String> list) {
        List<ApullReportBase> inmobiReportList = ApullReportFactory.buildInmobiReprot(list);
        if (null != inmobiReportList && inmobiReportList.size() > 0) {
            new NetworkSimpleHttpGet("NEWS_SDK_APULL_REPORT", inmobiReportList).fetch();
        }
    }

    /**
     * The index-less click passes 0 to ReportNetworkMv, the same as calling the indexed overload
     * with clickIndex 0.
     */
    public static void reportApullMvClick(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();

        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }

        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "click", 0).fetch();
            }
        }
    }

    /**
     * clickIndex is passed through unchanged; this method does not check it against mv_list's
     * size.
     */
    public static void reportApullMvClick(Context ctx, final TemplateApullMv mv_template, int clickIndex) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();

        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }

        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "click", clickIndex).fetch();
            }
        }
    }

    /**
     * The reasons list reaches the sender through setIgnoreReasonList, not through
     * conventReasonsToJson, and is set before fetch() starts.
     */
    public static void reportApullMvIgnore(Context ctx, TemplateApullMv mv_template, List<String> ignore_reasons_list) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();
        
        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }
        
        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                final ReportNetworkMv reportMv = new ReportNetworkMv(ctx, mvReport, "ignore");
                reportMv.setIgnoreReasonList(ignore_reasons_list);
                reportMv.fetch();
            }
        }
    }
    
    /**
     * Sends "begin_download" for all Mv items, building the list the same way as reportApullMvPv.
     */
    public static void reportApullMvBeginDownload(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();

        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }

        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "begin_download").fetch();
            }
        }
    }

    /**
     * Unlike the Dj pv and click methods, this copies every app item without checking r_id. It
     * builds the report with buildApullDjReport and sends it with ReportNetworkMv under the event
     * "begin_download".
     */
    public static void reportApullAppBeginDownload(Context ctx, TemplateApullApp app_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullAppItem> app_online_report_list = new ArrayList<ApullAppItem>();

        if (null != app_template && null != app_template.app_list  && app_template.app_list.size() > 0) {
            for (ApullAppItem app_item : app_template.app_list) {
                app_online_report_list.add(app_item);
            }
        }

        if (app_online_report_list.size() > 0) {
            final ApullReportBase appReport = ApullReportFactory.buildApullDjReport(net_type, app_template, app_online_report_list);

            if (null != appReport) {
                new ReportNetworkMv(ctx, appReport, "begin_download").fetch();
            }
        }
    }
    
    /**
     * Sends "start_tracks" for every Mv item; nothing goes out for a null or empty mv_list.
     */
    public static void reportApullMvStartTracks(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();

        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }

        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "start_tracks").fetch();
            }
        }
    }
    
    /**
     * Sends "pause_tracks" with the same item list and empty-list rule as the other track methods.
     */
    public static void reportApullMvPauseTracks(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();

        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }

        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "pause_tracks").fetch();
            }
        }
    }
    
    /**
     * Sends "conti_tracks" for every Mv item through ReportNetworkMv.
     */
    public static void reportApullMvContiTracks(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();

        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }

        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "conti_tracks").fetch();
            }
        }
    }
    
    /**
     * Sends "exit_tracks" for every Mv item; there is no guard against repeated calls.
     */
    public static void reportApullMvExitTracks(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();

        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }

        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "exit_tracks").fetch();
            }
        }
    }
    
    /**
     * Sends "comp_tracks" for every Mv item through ReportNetworkMv.
     */
    public static void reportApullMvCompTracks(Context ctx, final TemplateApullMv mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();
        
        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }
        
        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "comp_tracks").fetch();
            }
        }
    }
    
    /**
     * Sends "tshow_track" with show_index passed to the sender as given, like clickIndex in the
     * indexed click.
     */
    public static void reportApullMvTShowTrack(Context ctx, final TemplateApullMv mv_template, int show_index) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullMvItem> mv_online_report_list = new ArrayList<ApullMvItem>();
        
        if (null != mv_template && null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
            for (ApullMvItem mv_item : mv_template.mv_list) {
                mv_online_report_list.add(mv_item);
            }
        }
        
        if (mv_online_report_list.size() > 0) {
            final ApullReportBase mvReport = ApullReportFactory.buildApullMvReport(net_type, mv_template, mv_online_report_list);

            if (null != mvReport) {
                new ReportNetworkMv(ctx, mvReport, "tshow_track", show_index).fetch();
            }
        }
    }
    
    /**
     * news ssp 上报
     */
    
    public static void reportApullSspNewsPv(Context ctx, TemplateApullNews news_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, news_template, "pv", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * Sends the SSP "click" for a news template; repeated calls send repeatedly.
     */
    public static void reportApullSspNewsClick(Context ctx, TemplateApullNews news_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, news_template, "click", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * Typed as ApullTemplateBase, so any template can be reported as a news ignore; reasons become
     * JSON through conventReasonsToJson.
     */
    public static void reportApullSspNewsIgnore(Context ctx, ApullTemplateBase news_template, List<String> ignore_reasons_list) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, news_template, "ignore", conventReasonsToJson(ignore_reasons_list));
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Same as reportApullSSpDotEvent but typed to news templates; dot must be non-null because
     * toString is called on it.
     */
    public static void reportApullSspNewsAd(final Context ctx, final TemplateApullNews news_template, final REPORTDOT dot, final JSONObject data) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, news_template, dot.toString(), data);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * news 上报
     */
    
    public static void reportApullNewsPv(Context ctx, TemplateApullNews news_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullNewsItem> news_online_report_list = new ArrayList<ApullNewsItem>();
        
        if (null != news_template && null != news_template.news_list && news_template.news_list.size() > 0) {
            for (ApullNewsItem news_item : news_template.news_list) {
                news_online_report_list.add(news_item);
            }
        }
        
        if (news_online_report_list.size() > 0) {
            final ApullReportBase newsReport = ApullReportFactory.buildApullNewsReport(net_type, news_template, news_online_report_list);
            if (null != newsReport) {
                new ReportNetworkNews(ctx, newsReport, "pv").fetch();
            }
        }
    }
    
    /**
     * Same list building as reportApullNewsPv with the event "click".
     */
    public static void reportApullNewsClick(Context ctx, TemplateApullNews news_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final List<ApullNewsItem> news_online_report_list = new ArrayList<ApullNewsItem>();
        
        if (null != news_template && null != news_template.news_list && news_template.news_list.size() > 0) {
            for (ApullNewsItem news_item : news_template.news_list) {
                news_online_report_list.add(news_item);
            }
        }
        
        if (news_online_report_list.size() > 0) {
            final ApullReportBase newsReport = ApullReportFactory.buildApullNewsReport(net_type, news_template, news_online_report_list);
            if (null != newsReport) {
                new ReportNetworkNews(ctx, newsReport, "click").fetch();
            }
        }
    }
    
    /**
     * activity ssp 上报
     */
    
    public static void reportApullSspActivityPv(Context ctx, TemplateApullActivity act_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, act_template, "pv", null);
        
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
        
        reportApullGXBActivityPv(ctx, act_template);
        reportApullDFActivityPv(ctx, act_template);
    }
    
    /**
     * Click counterpart: SSP click first, then GXB and DF clicks regardless of whether the SSP
     * report was built.
     */
    public static void reportApullSspActivityClick(Context ctx, TemplateApullActivity act_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, act_template, "click", null);
        
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
        
        reportApullGXBActivityClick(ctx, act_template);
        reportApullDFActivityClick(ctx, act_template);
    }
    
    /**
     * Skip only goes to the SSP path; GXB and DF are not notified.
     */
    public static void reportApullSspActivitySkip(Context ctx, TemplateApullActivity act_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, act_template, "skip", null);
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * Ignore also stays on the SSP path, with reasons converted by conventReasonsToJson.
     */
    public static void reportApullSspActivityIgnore(Context ctx, TemplateApullActivity act_template, List<String> ignore_reasons_list) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, act_template, "ignore", conventReasonsToJson(ignore_reasons_list));
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * activity gxb 上报
     */
    
    public static void reportApullGXBActivityPv(Context ctx, TemplateApullActivity act_template) {
        new ReportNetworkGXB(ctx, act_template, "pv").fetch();
    }
    
    /**
     * Click counterpart of reportApullGXBActivityPv, with no factory step either.
     */
    public static void reportApullGXBActivityClick(Context ctx, TemplateApullActivity act_template) {
        new ReportNetworkGXB(ctx, act_template, "click").fetch();
    }
    
    /**
     * activity df 上报
     */
    
    private static void reportApullDFActivityPv(Context ctx, TemplateApullActivity tuan_template) {
        new ReportNetworkDF(ctx, tuan_template, "pv").fetch();
    }
    
    /**
     * Private; reached only through reportApullSspActivityClick.
     */
    private static void reportApullDFActivityClick(Context ctx, TemplateApullActivity tuan_template) {
        new ReportNetworkDF(ctx, tuan_template, "click").fetch();
    }
    
    /**
     * tongcheng ssp 上报
     */
    
    public static void reportApullSspTongChengPv(Context ctx, TemplateApullTongCheng tuan_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, tuan_template, "pv", null);
        
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * Sends the SSP "click" for a TongCheng template.
     */
    public static void reportApullSspTongChengClick(Context ctx, TemplateApullTongCheng tuan_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, tuan_template, "click", null);
        
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * Sends the SSP "ignore" for a TongCheng template with the reasons as JSON.
     */
    public static void reportApullSspTongChengIgnore(Context ctx, TemplateApullTongCheng tuan_template, List<String> ignore_reasons_list) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, tuan_template, "ignore", conventReasonsToJson(ignore_reasons_list));
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
    
    /**
     * Wraps the reasons under the key "reason": ["x", "y"] becomes {"reason":["x","y"]}, elements
     * kept in list order. A null or empty list returns null, which callers pass to the factory as
     * no extra data.
     */
    public static JSONObject conventReasonsToJson(List<String> ignore_reasons_list) {
        if (null != ignore_reasons_list && ignore_reasons_list.size() > 0) {
            final JSONObject ignore_reasons_jo = new JSONObject();
            final JSONArray ignore_reasons_ja = new JSONArray();
            
            for (int i = 0; i < ignore_reasons_list.size(); i++) {
                ignore_reasons_ja.put(ignore_reasons_list.get(i));
            }
            
            JsonHelper.putJsonArrayJo(ignore_reasons_jo, "reason", ignore_reasons_ja);

            return ignore_reasons_jo;
        } else {
            return null;
        }
    }

    // A first item with r_id 501 (app) or 502 (mv) marks a locally served ad
    private static boolean isLocalAdTemplate(ApullTemplateBase mTemplate) {
        if (null != mTemplate) {
            if (mTemplate instanceof TemplateApullApp) {
                TemplateApullApp app_template = (TemplateApullApp) mTemplate;

                if (null != app_template.app_list && app_template.app_list.size() > 0) {
                    ApullAppItem app_item = app_template.app_list.get(0);

                    // A switch with a single case; any other r_id breaks out and moves on to the
                    // Mv check, then to false.
                    switch (app_item.r_id) {
                        case ApullConst.SOURCE_DEFAULT_APP:
                            return true;
                        default:
                            break;
                    }
                }
            }

            if (mTemplate instanceof TemplateApullMv) {
                TemplateApullMv mv_template = (TemplateApullMv) mTemplate;

                if (null != mv_template.mv_list && mv_template.mv_list.size() > 0) {
                    ApullMvItem mv_item = mv_template.mv_list.get(0);

                    switch (mv_item.r_id) {
                        case ApullConst.SOURCE_DEFAULT_MV:
                            return true;
                        default:
                            break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Server-side app events are sent straight through the SSP path with no local-template check
     * and no once-only flag.
     */
    public static void reportApullSspAppServerDownloaded(Context ctx, final TemplateApullApp app_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "server_downloaded", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Sends "server_installed" for an app template on the direct SSP path.
     */
    public static void reportApullSspAppServerInstalled(Context ctx, final TemplateApullApp app_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "server_installed", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Sends "server_opened" for an app template on the direct SSP path.
     */
    public static void reportApullSspAppServerOpened(Context ctx, TemplateApullApp app_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, app_template, "server_opened", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Generic-template version of reportApullSspAppServerDownloaded, accepting any
     * ApullTemplateBase.
     */
    public static void reportApullSspServerDownloaded(Context ctx, final ApullTemplateBase mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "server_downloaded", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Generic-template version of the "server_installed" report.
     */
    public static void reportApullSspServerInstalled(Context ctx, final ApullTemplateBase mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "server_installed", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Generic-template version of the "server_opened" report.
     */
    public static void reportApullSspServerOpened(Context ctx, ApullTemplateBase mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "server_opened", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }


    /**
     * Compares the downloaded APK at apkSrtingPath with the APK of the installed package named by
     * mInstallingTag. It sends "file_size_different" when they differ in length, in
     * ZipUtil.isApkNotesEquals or in ZipUtil.isApkCertRsaEquals, checked in that order. Nothing is
     * checked when the template is null or either string is empty.
     */
    public static void reportInstalledFromfacturer(Context ctx, String apkSrtingPath, String mInstallingTag, ApullTemplateBase template) {
        if (null != template && !TextUtils.isEmpty(mInstallingTag) && !TextUtils.isEmpty(apkSrtingPath)) {
            File ssp_file = new File(apkSrtingPath);
            long ssp_file_length = 0;

            // A missing download leaves the length at 0, which later skips the comparison
            // entirely.
            if (ssp_file.exists()) {
                ssp_file_length = ssp_file.length();
            }

            // the package name is the tag without its last two "_"-separated parts
            String[] installing_tags = mInstallingTag.split("_");
            String tmp_pkg_name = "";

            // For the tag "com.a_b.c_12_34" the parts are [com.a, b.c, 12, 34]. The loop runs for
            // i = 0 and 1, adding "_" only between kept parts, which gives "com.a_b.c", so
            // underscores inside the package name survive. A tag with fewer than three parts
            // leaves the name empty.
            for (int i = 0; i < installing_tags.length - 2; i++) {
                tmp_pkg_name += installing_tags[i];

                // Stopping at the last kept part keeps a trailing "_" off the name.
                if (i == installing_tags.length - 3) {
                    break;
                } else {
                    tmp_pkg_name += "_";
                }
            }

            ApplicationInfo apk_info = null;
            File current_apk_file = null;

            // If no installed package has that name, the exception is printed and current_apk_file
            // stays null, so its length stays 0 and nothing is reported.
            try {
                apk_info = ctx.getPackageManager().getApplicationInfo(tmp_pkg_name, 0);
                current_apk_file = new File(apk_info.sourceDir);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            long current_apk_length = 0;

            if (null != current_apk_file && current_apk_file.exists()) {
                current_apk_length = current_apk_file.length();
            }

            // Both lengths must be non-zero; a missing or empty file on either side means no
            // comparison and no report.
            if (ssp_file_length != 0 && current_apk_length != 0) {
                // The length check runs first; the zip comparisons only run when the lengths
                // match.
                if (ssp_file_length != current_apk_length) {
                    ApullReportManager.reportApullInstalledFromFacturerReport(ctx, template);
                } else {
                    // With equal lengths, isApkCertRsaEquals only runs when isApkNotesEquals
                    // passed; a failure of either sends the same report.
                    boolean can_pass = ZipUtil.isApkNotesEquals(ssp_file, current_apk_file);

                    if (!can_pass) {
                        ApullReportManager.reportApullInstalledFromFacturerReport(ctx, template);
                    } else {
                        can_pass = ZipUtil.isApkCertRsaEquals(ssp_file, current_apk_file);
                        if (!can_pass) {
                            ApullReportManager.reportApullInstalledFromFacturerReport(ctx, template);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends "file_size_different" once per template while installed_from_facturer_reported is
     * false; the event name is the same whichever comparison failed. Unlike the click and opened
     * guards, it does not call ApullTemplateCacheUtil.refresh.
     */
    public static void reportApullInstalledFromFacturerReport(Context ctx, ApullTemplateBase template) {
        if (null != template && !template.installed_from_facturer_reported) {
            template.installed_from_facturer_reported = true;
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, template, "file_size_different", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }

    /**
     * Sends "server_download_delete" on the direct SSP path, with no local check and no flag.
     */
    public static void reportServerDownloadDelete(Context ctx, final ApullTemplateBase mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "server_download_delete", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Sends "server_history_delete" on the direct SSP path.
     */
    public static void reportServerHistoryDelete(Context ctx, final ApullTemplateBase mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "server_history_delete", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Sends "server_download_redownload" on the direct SSP path.
     */
    public static void reportServerDownloadRedownload(Context ctx, final ApullTemplateBase mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "server_download_redownload", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Sends "server_history_redownload" on the direct SSP path.
     */
    public static void reportServerHistoryRedownload(Context ctx, final ApullTemplateBase mv_template) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "server_history_redownload", null);

        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }

    /**
     * Generic page view for any template type, used by reportApullPvAll for TemplateGdt; it has no
     * pv_reported guard of its own.
     */
    public static void reportApullSspPv(Context ctx, ApullTemplateBase mTemplate) {
        if (isLocalAdTemplate(mTemplate)) {
            ApullSdkReportManager.reportApullSspPv(ctx, mTemplate);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mTemplate, "pv", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }

    /**
     * Generic click guarded by click_reported: the flag is set and the template refreshed in the
     * cache before routing, so only the first call per template sends.
     */
    public static void reportApullSspClick(Context ctx, ApullTemplateBase template) {
        if (null != template && !template.click_reported) {
            template.click_reported = true;
            ApullTemplateCacheUtil.refresh(template);

            if (isLocalAdTemplate(template)) {
                ApullSdkReportManager.reportApullSspClick(ctx, template);
            } else {
                final String net_type = NetUtil.getNetTypeString(ctx);
                final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, template, "click", null);

                if (null != sspReport) {
                    new ReportNetworkSsp(ctx, sspReport).fetch();
                }
            }
        }
    }

    /**
     * Generic "paused" event with the local-or-SSP routing and no guard.
     */
    public static void reportApullSspPaused(Context ctx, ApullTemplateBase mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspPaused(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "paused", null);

            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }

    /**
     * Generic "auto_opened" guarded by auto_opened_reported, set and refreshed in the cache before
     * the report is routed.
     */
    public static void reportApullSspAutoOpened(Context ctx, ApullTemplateBase mv_template) {
        if (null != mv_template && !mv_template.auto_opened_reported) {
            mv_template.auto_opened_reported = true;
            ApullTemplateCacheUtil.refresh(mv_template);
            if (isLocalAdTemplate(mv_template)) {
                ApullSdkReportManager.reportApullSspAutoOpened(ctx, mv_template);
            } else {
                final String net_type = NetUtil.getNetTypeString(ctx);
                final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "auto_opened", null);


                if (null != sspReport) {
                    new ReportNetworkSsp(ctx, sspReport).fetch();
                }
            }
        }
    }

    /**
     * Generic "opened" guarded by opened_reported, following the same set-refresh-route order as
     * reportApullSspMvOpened.
     */
    public static void reportApullSspOpened(Context ctx, ApullTemplateBase mv_template) {
        if (null != mv_template && !mv_template.opened_reported) {
            mv_template.opened_reported = true;
            ApullTemplateCacheUtil.refresh(mv_template);
            if (isLocalAdTemplate(mv_template)) {
                ApullSdkReportManager.reportApullSspOpened(ctx, mv_template);
            } else {
                final String net_type = NetUtil.getNetTypeString(ctx);
                final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "opened", null);


                if (null != sspReport) {
                    new ReportNetworkSsp(ctx, sspReport).fetch();
                }
            }
        }
    }

    /**
     * Generic "canceled" event with the local-or-SSP routing and no guard.
     */
    public static void reportApullSspCanceled(Context ctx, ApullTemplateBase mv_template) {
        if (isLocalAdTemplate(mv_template)) {
            ApullSdkReportManager.reportApullSspCanceled(ctx, mv_template);
        } else {
            final String net_type = NetUtil.getNetTypeString(ctx);
            final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, mv_template, "canceled", null);


            if (null != sspReport) {
                new ReportNetworkSsp(ctx, sspReport).fetch();
            }
        }
    }

    /**
     * Needs no Context: the GDT sender is built from the template and report type alone, and a
     * null for either argument sends nothing.
     */
    public static void reportApullGDT(TemplateGdt template, ReportNetworkGDT.REPORTTYPE reportType) {
        if (null != template && null != reportType) {
            new ReportNetworkGDT(template, reportType).fetch();
        }
    }

    /**
     * GDT ignore goes straight to the SSP path with reasons from conventReasonsToJson, skipping
     * the local-template check.
     */
    public static void reportApullSspGdtIgnore(Context ctx, TemplateGdt template, List<String> ignore_reasons_list) {
        final String net_type = NetUtil.getNetTypeString(ctx);
        final ApullReportBase sspReport = ApullReportFactory.buildApullReport(net_type, template, "ignore", conventReasonsToJson(ignore_reasons_list));
        if (null != sspReport) {
            new ReportNetworkSsp(ctx, sspReport).fetch();
        }
    }
}
