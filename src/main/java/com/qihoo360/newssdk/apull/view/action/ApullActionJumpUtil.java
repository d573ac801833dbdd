/*
 * Launches SDK pages in two stages. When NewsSDK reports support, it first tries a host-provided
 * StartActivityInterface. If that is unsupported, absent, or returns false, it falls back to an
 * explicit Intent naming NewsSDK.getPkgName() and the page class. Each method builds its extras,
 * tries the host, then uses the fallback. Every method returns true whichever route ran, so
 * callers cannot tell from the result how the page was opened.
 */
package com.qihoo360.newssdk.apull.view.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.page.ApullAdWebViewExitPage;
import com.qihoo360.newssdk.apull.page.ApullAdWebViewPage;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.utils.PackageUtil;

public class ApullActionJumpUtil {

    static boolean startActivityByTemplate(Context context, String pageName, ApullTemplateBase template, Bundle params) {
        return startActivityByTemplate(context, pageName, template, params, 0);
    }

    /**
     * template must be non-null; its JSON goes in first and params are copied after it, so a
     * params entry with the same key replaces it.
     */
    static boolean startActivityByTemplate(Context context, String pageName, ApullTemplateBase template, Bundle params, int flag) {
        boolean launchfailed = true;
        Bundle b = new Bundle();
        b.putString("extra_key_initial_template", template.toJsonString());
        if (params != null) {
            b.putAll(params);
        }
        // launchfailed starts true, so the Intent fallback runs when host launching is
        // unsupported, the interface is null, or the host returns false.
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startInterface = NewsSDK.getStartActivityInterface();
            if (startInterface != null) {
                launchfailed = !startInterface.startActivity(context, NewsSDK.getPkgName(), pageName, b);
            }
        }

        if (launchfailed) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(NewsSDK.getPkgName(), pageName);
            intent.setComponent(comp);
            intent.putExtras(b);
            // A combined flag such as CLEAR_TOP|NEW_TASK is positive and used as given; 0 or less
            // falls back to NEW_TASK, which a non-Activity context needs to start an activity.
            if (flag > 0) {
                intent.setFlags(flag);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    public static boolean startActivityByParams(Context context, String pageName,
                                                Bundle params) {
        boolean launchfailed = true;
        // Unlike the template variant, params reach the host untouched and may be null.
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startInterface = NewsSDK.getStartActivityInterface();
            if (startInterface != null) {
                launchfailed = !startInterface.startActivity(context, NewsSDK.getPkgName(), pageName, params);
            }
        }
        if (launchfailed) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(NewsSDK.getPkgName(), pageName);
            intent.setComponent(comp);
            if (params != null) {
                intent.putExtras(params);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * url and template are both optional and are skipped when empty or null; bundle is copied
     * last, so its keys override both.
     */
    public static boolean startAdWebView(Context context, String url, ApullTemplateBase template, Bundle bundle) {
        boolean launchfailed = true;
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            b.putString("extra_key_initial_url", url);
        }
        if (template != null) {
            b.putString("extra_key_initial_template", template.toJsonString());
        }
        if (bundle != null) {
            b.putAll(bundle);
        }

        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startInterface = NewsSDK.getStartActivityInterface();
            if (startInterface != null) {
                // The host is first asked to open the url in its own web view, with null extras,
                // so the assembled bundle is not sent on this call. Only if that fails is the host
                // asked to start the SDK ad page with the full bundle.
                launchfailed = !startInterface.startWebViewActivity(context, NewsSDK.getPkgName(), url, null);
                if (launchfailed) {
                    // 宿主未打开网页时，改由宿主启动SDK内的广告网页页面
                    if (PackageUtil.isMainProcess(context)) {
                        launchfailed = !startInterface.startActivity(context, NewsSDK.getPkgName(), ApullAdWebViewPage.class.getName(), b);
                    } else {
                        launchfailed = !startInterface.startActivity(context, NewsSDK.getPkgName(), ApullAdWebViewExitPage.class.getName(), b);
                    }
                }
            }
        }
        if (launchfailed) {
            Intent it = new Intent();
            // The fallback repeats the process-based choice: ApullAdWebViewPage in the main
            // process, ApullAdWebViewExitPage elsewhere.
            if (PackageUtil.isMainProcess(context)) {
                ComponentName comp = new ComponentName(NewsSDK.getPkgName(), ApullAdWebViewPage.class.getName());
                it.setComponent(comp);
            } else {
                ComponentName comp = new ComponentName(NewsSDK.getPkgName(), ApullAdWebViewExitPage.class.getName());
                it.setComponent(comp);
            }

            it.putExtras(b);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
        return true;
    }

}
