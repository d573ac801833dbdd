/*
 * Performs the actual launches for ActionJump. Each method builds a Bundle with the template or
 * URL data first, then the caller's extras, which overwrite any keys of the same name. It then
 * tries up to three launch routes in order. When NewsSDK reports start-activity support and a
 * StartActivityInterface is registered, web jumps first offer the URL to the host's web view
 * launcher and then ask the host to start the SDK page by class name, while other jumps skip the
 * web view step. If no route reports success, an explicit Intent for NewsSDK.getPkgName() and the
 * page class is started with FLAG_ACTIVITY_NEW_TASK. Web jumps choose NewsWebViewPage or
 * NewsNativeWebPage from the URL's relatestyle value via parseWebViewType.
 */
package com.qihoo360.newssdk.view.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.page.NewsNativeWebPage;
import com.qihoo360.newssdk.page.NewsWebViewPage;
import com.qihoo360.newssdk.page.SimpleWebViewPage;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.view.utils.UrlFilter;

/**
 * Holds no state. Every launcher is static and returns true once it has started something, so the
 * boolean carries no failure information.
 */
public class ActionJumpUtil {

    // 进入子类页面
    static boolean startActivityByTemplate(Context context, String pageName,
                                           TemplateBase template,
                                           Bundle extras) {

        // 打包模板数据
        Bundle sendBundle = new Bundle();
        // The template must be non-null; its JSON goes in first, so an
        // "extra_key_initial_template" entry in extras would replace it through putAll.
        sendBundle.putString("extra_key_initial_template", template.toJsonString());

        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        // The host launcher is used only when NewsSDK allows it and one is registered; disabled
        // support, a missing launcher or a false result all fall through to the explicit Intent
        // below.
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startActivity(context,
                        NewsSDK.getPkgName(), pageName, sendBundle);
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), pageName));
            intent.putExtras(sendBundle);
            // Android requires FLAG_ACTIVITY_NEW_TASK when context is not an Activity, which lets
            // callers pass an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }


        return true;
    }

    // 进入子类页面
    static boolean startActivityByParams(Context context, String pageName,
                                         Bundle extras) {

        // extras is used as is rather than copied into a new Bundle, so the host launcher and the
        // Intent receive the caller's own object.
        Bundle sendBundle = extras;

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startActivity(context,
                        NewsSDK.getPkgName(), pageName, sendBundle);
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), pageName));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    // 进入Webview页面
    static boolean startWebView(Context context, TemplateNews template,
                                Bundle extras) {

        // Without native-web support, the relatestyle parameter goes through
        // HttpUtil.replaceParams with a null value and the result is written back into template.u.
        // This changes the caller's template, and the JSON serialised just after already carries
        // the rewritten URL.
        if (!NewsSDK.isSupportNativeWeb()) {
            template.u = HttpUtil.replaceParams(template.u, "relatestyle", null);
        }

        Bundle sendBundle = new Bundle();
        sendBundle.putString("extra_key_initial_template", template.toJsonString());

        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        // A relatestyle of 1 or 2 selects NewsNativeWebPage; 0, a parse failure or any other
        // number keeps NewsWebViewPage. For example, "...&relatestyle=2" gives 2 and the native
        // page.
        String handlePageName = NewsWebViewPage.class.getName();
        int webViewType = parseWebViewType(template.u);
        if (webViewType == 1 || webViewType == 2) {
            handlePageName = NewsNativeWebPage.class.getName();
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        // The host's web view launcher gets the URL after UrlFilter.ReplaceUidAndSign plus the
        // full bundle. Only if it declines is the chosen SDK page requested from the host, and
        // only if both decline does the Intent route run.
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startWebViewActivity(context,
                        NewsSDK.getPkgName(), UrlFilter.ReplaceUidAndSign(template.u), sendBundle);
                if (!isStartSuccess) {
                    isStartSuccess = startActivityInterface.startActivity(context,
                            NewsSDK.getPkgName(), handlePageName, sendBundle);
                }
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), handlePageName));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    /**
     * Search pages are started by a fixed class name in the host package rather than by an SDK
     * page class; the caller's entries are copied into a new Bundle first.
     */
    static boolean startSearchActivity(Context context, Bundle extras) {
        Bundle sendBundle = new Bundle();

        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startActivity(context,
                        NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchActivity", sendBundle);
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchActivity"));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    /**
     * Follows the same route as startSearchActivity and differs only in the target class name.
     */
    static boolean startSearchResultActivity(Context context, Bundle extras) {
        Bundle sendBundle = new Bundle();

        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startActivity(context,
                        NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchResultActivity", sendBundle);
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchResultActivity"));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    // 进入Webview页面
    static boolean startWebView(Context context, String newsUrl, Bundle extras) {

        // Only the local newsUrl is reassigned here, so the caller's string is unaffected.
        if (!NewsSDK.isSupportNativeWeb()) {
            newsUrl = HttpUtil.replaceParams(newsUrl, "relatestyle", null);
        }
        Bundle sendBundle = new Bundle();
        // A null or empty URL is left out, so the page then gets no initial-URL entry.
        if (!TextUtils.isEmpty(newsUrl)) {
            sendBundle.putString("extra_key_initial_url", newsUrl);
        }
        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        String handlePageName = NewsWebViewPage.class.getName();
        int webViewType = parseWebViewType(newsUrl);
        if (webViewType == 1 || webViewType == 2) {
            handlePageName = NewsNativeWebPage.class.getName();
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                // In this variant the host web view launcher receives a null bundle, so extras
                // reach the page only through the later host page launch or the Intent.
                isStartSuccess = startActivityInterface.startWebViewActivity(context,
                        NewsSDK.getPkgName(), UrlFilter.ReplaceUidAndSign(newsUrl), null);
                if (!isStartSuccess) {
                    isStartSuccess = startActivityInterface.startActivity(context,
                            NewsSDK.getPkgName(), handlePageName, sendBundle);
                }
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), handlePageName));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    // 进入Webview页面
    static boolean startWebView(Context context, TemplateRelateNews model,
                                Bundle extras) {

        // Rewrites model.trans_url in place when native web is unsupported; the model JSON is
        // built afterwards, so the page sees the rewritten URL.
        if (!NewsSDK.isSupportNativeWeb()) {
            model.trans_url = HttpUtil.replaceParams(model.trans_url, "relatestyle", null);
        }
        Bundle sendBundle = new Bundle();

        sendBundle.putString("key_relateNews", model.toJsonString());

        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        String handlePageName = NewsWebViewPage.class.getName();
        int webViewType = parseWebViewType(model.trans_url);
        if (webViewType == 1 || webViewType == 2) {
            handlePageName = NewsNativeWebPage.class.getName();
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startWebViewActivity(context,
                        NewsSDK.getPkgName(), UrlFilter.ReplaceUidAndSign(model.trans_url), sendBundle);
                if (!isStartSuccess) {
                    isStartSuccess = startActivityInterface.startActivity(context,
                            NewsSDK.getPkgName(), handlePageName, sendBundle);
                }
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), handlePageName));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    // 进入Webview页面
    static boolean startWebView(Context context, NewsWebView.WebInfoData model) {

        if (!NewsSDK.isSupportNativeWeb()) {
            model.url = HttpUtil.replaceParams(model.url, "relatestyle", null);
        }

        Bundle sendBundle = new Bundle();
        // Scene data is optional here and added only when the model carries it; this variant takes
        // no caller extras, so the bundle holds at most these two entries.
        if (model.sceneData != null) {
            sendBundle.putString("extra_key_scene_comm_data", model.sceneData.toJsonString());
        }
        sendBundle.putString("key_web_info", model.toJsonString());

        String handlePageName = NewsWebViewPage.class.getName();
        int webViewType = parseWebViewType(model.url);
        if (webViewType == 1 || webViewType == 2) {
            handlePageName = NewsNativeWebPage.class.getName();
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startWebViewActivity(context,
                        NewsSDK.getPkgName(), UrlFilter.ReplaceUidAndSign(model.url), sendBundle);

                if (!isStartSuccess) {
                    isStartSuccess = startActivityInterface.startActivity(context,
                            NewsSDK.getPkgName(), handlePageName, sendBundle);
                }
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), handlePageName));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    /**
     * Ad pages always use SimpleWebViewPage and never check or strip relatestyle, so the URL is
     * sent unchanged apart from the UrlFilter pass given to the host web view launcher.
     */
    static boolean startAdWebView(Context context,
                                  String newsUrl,
                                  TemplateBase template,
                                  Bundle extras) {

        Bundle sendBundle = new Bundle();
        // The URL and the template are both optional; with neither, the page receives only the
        // extras.
        if (!TextUtils.isEmpty(newsUrl)) {
            sendBundle.putString("extra_key_initial_url", newsUrl);
        }

        // 打包模板数据
        if (null != template) {
            sendBundle.putString("extra_key_initial_template", template.toJsonString());
        }

        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                isStartSuccess = startActivityInterface.startWebViewActivity(context,
                        NewsSDK.getPkgName(), UrlFilter.ReplaceUidAndSign(newsUrl), null);
                if (!isStartSuccess) {
                    isStartSuccess = startActivityInterface.startActivity(context,
                            NewsSDK.getPkgName(), SimpleWebViewPage.class.getName(), sendBundle);
                }
            }
        }

        if (!isStartSuccess) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), SimpleWebViewPage.class.getName()));
            intent.putExtras(sendBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return true;
    }

    static boolean startPlugin(Context context,
                               String pluginName,
                               TemplateNews template,
                               Bundle extras) {

        Bundle sendBundle = new Bundle();

        // 打包模板数据
        sendBundle.putString("extra_key_initial_template", template.toJsonString());

        // 其他数据
        if (null != extras) {
            sendBundle.putAll(extras);
        }

        // 进入子类页面
        boolean isStartSuccess = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (null != startActivityInterface) {
                // The host plugin launcher is called with the plugin name instead of a class name,
                // and plugins have no Intent route of their own.
                isStartSuccess = startActivityInterface.startPlugin(context,
                        pluginName, sendBundle);
            }
        }

        if (!isStartSuccess) {
            // Falls back to the template web view path with the original extras; that method
            // rebuilds the template entry itself, and it may rewrite template.u there.
            startWebView(context, template, extras);
        }

        return true;
    }

    /**
     * 解析url中relatestyle参数的值；不支持原生网页、url为空或解析失败时返回0
     */
    public static int parseWebViewType(String newsUrl) {
        // With native web unsupported, every URL maps to 0, so every caller picks NewsWebViewPage.
        if (!NewsSDK.isSupportNativeWeb()) {
            return 0;
        }

        if (!TextUtils.isEmpty(newsUrl)) {
            int relateStyle = 0;

            // Only the first "relatestyle=" occurrence is read, and its value runs to the next "&"
            // or to the end. For example, "a?x=1&relatestyle=1" gives 1, while "relatestyle=abc"
            // or a bare "relatestyle=" throws in Integer.valueOf and leaves 0.
            if (newsUrl.contains("relatestyle=")) {
                try {
                    int start = newsUrl.indexOf("relatestyle=");
                    int end = newsUrl.indexOf("&", start);
                    String strRelateStatus;
                    // The "&" search starts at the key, so a positive end means another parameter
                    // follows the value; -1 means the value runs to the end.
                    if (end > 0) {
                        strRelateStatus = newsUrl.substring(start + "relatestyle=".length(), end);
                    } else {
                        strRelateStatus = newsUrl.substring(start + "relatestyle=".length());
                    }

                    relateStyle = Integer.valueOf(strRelateStatus);
                } catch (Throwable e) {
                    // do-nothing
                }
            }

            return relateStyle;
        } else {
            return 0;
        }
    }
}
