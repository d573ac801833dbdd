/*
 * Turns actions on ad templates into navigation: opening the app-detail page, an ad web page, the
 * video or image page, or another app through a deep link. The actual launch is handed to
 * ApullActionJumpUtil. Before each template-based launch, the template's scene data is serialized
 * to JSON under "extra_key_scene_comm_data". It also marks templates as ignored and passes them to
 * a host remove hook. A timestamp file on external storage records the last jump, so isAutoJumped
 * only sees jumps that refreshAutoJumpTime has recorded.
 */
package com.qihoo360.newssdk.apull.view.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.export.RemoveSyncInterface;
import com.qihoo360.newssdk.apull.page.AppDetailActivity;
import com.qihoo360.newssdk.apull.page.AppDetialExitActivity;
import com.qihoo360.newssdk.apull.page.ApullImagePage;
import com.qihoo360.newssdk.apull.page.NewsVideoAdPage;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.utils.FileUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.io.File;
import java.util.List;

public class ApullActionJump {

    /**
     * 标记模板为已忽略，并通知移除同步接口
     */
    public static void actionIngore(ApullTemplateBase template) {
        if (template != null) {
            // The flag is set before doRemove, so the remove handler receives a template already
            // marked ignored; with no remove interface set, only the flag changes.
            template.isIgnored = true;
            RemoveSyncInterface removeSyncInterface = NewsSDK.getRemoveSyncInterface();
            if (removeSyncInterface != null) {
                removeSyncInterface.doRemove(template);
            }
        }
    }

    /**
     * 广告 打开 url
     */
    public static void actionJumpAdWebviewWithTemplate(Context context, String url, ApullTemplateBase adtemplate) {
        Bundle b = new Bundle();
        // adtemplate must be non-null here because getSceneCommData is called on it directly, even
        // though startAdWebView itself accepts a null template.
        b.putString("extra_key_scene_comm_data", adtemplate.getSceneCommData().toJsonString());
        ApullActionJumpUtil.startAdWebView(context, url, adtemplate, b);
    }

    /**
     * 打开应用详情页
     */
    public static void actionJumpAppDetail(Context context, ApullTemplateBase template) {
        // Defaults to the new-task path, which launches with CLEAR_TOP and NEW_TASK.
        actionJumpAppDetail(context, template, true);
    }

    /**
     * 打开应用详情页
     */
    public static void actionJumpAppDetail(Context context, ApullTemplateBase template, boolean newtask) {
        Bundle b = new Bundle();
        b.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        String pageName;
        // The main process gets AppDetailActivity and any other process gets
        // AppDetialExitActivity, the same split startAdWebView uses for its two web pages.
        if (PackageUtil.isMainProcess(context)) {
            pageName = AppDetailActivity.class.getName();
        } else {
            pageName = AppDetialExitActivity.class.getName();
        }
        if (newtask) {
            ApullActionJumpUtil.startActivityByTemplate(context, pageName, template, b,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Passing flag 0 makes the util fall back to FLAG_ACTIVITY_NEW_TASK alone, so
            // newtask=false still starts a new task and only drops CLEAR_TOP.
            ApullActionJumpUtil.startActivityByTemplate(context, pageName, template, b);
        }
    }

    /**
     * 广告 打开 url
     */
    public static void actionJumpAdWebviewWithBundle(Context context, String url, ApullTemplateBase adtemplate,
                                                     Bundle b) {
        // A caller-supplied bundle is modified in place, and any scene data key it already holds
        // is overwritten.
        if (b == null) {
            b = new Bundle();
        }
        b.putString("extra_key_scene_comm_data", adtemplate.getSceneCommData().toJsonString());
        ApullActionJumpUtil.startAdWebView(context, url, adtemplate, b);
    }

    /**
     * 打开视频播放页面
     */
    public static void actionJumpVideoAdPage(Context context, Bundle b) {
        // The bundle is forwarded unchanged and may be null; startActivityByParams then launches
        // without extras.
        ApullActionJumpUtil.startActivityByParams(context, NewsVideoAdPage.class.getName(), b);
    }

    /**
     * 打开大图播放页面
     */
    public static void actionJumpImagePage(Context context, Bundle b) {
        ApullActionJumpUtil.startActivityByParams(context, ApullImagePage.class.getName(), b);
    }

    /**
     * 根据scheme，打开应用或者三方app
     */
    public static boolean handleDeepLink(Context context, String deeplinkurl, String packagename) {
        // Returns true only when at least one activity resolves for the link and startActivity
        // does not throw.
        boolean canhandle = false;
        try {
            if (!TextUtils.isEmpty(deeplinkurl)) {
                // parseUri also accepts intent: URIs; clearing the component and selector
                // afterwards means resolution goes only by action, data and the optional package.
                Intent intent = Intent.parseUri(deeplinkurl, 0);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setAction(Intent.ACTION_VIEW);
                // setFlags replaces any flags parsed from the URI with NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(packagename)) {
                    intent.setPackage(packagename);
                }
                PackageManager manager = context.getPackageManager();
                // MATCH_DEFAULT_ONLY limits matches to activities that startActivity would accept
                // for an implicit intent, so an unresolvable link returns false without a launch
                // attempt.
                List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    context.startActivity(intent);
                    canhandle = true;
                }
            }
        } catch (Exception e) {
            // A malformed URI or a failed launch leaves canhandle false; the error is logged only
            // in debug builds.
            if (NewsSDK.isDebug()) {
                Log.e("ApullActionJump", "", e);
            }
        }
        return canhandle;
    }

    /**
     * 跳转时间戳文件，两次跳转间隔过短则认为是自动跳转
     */
    private static File AUTOJUMP_TIMESTAMP_FILE = null;

    /**
     * Compares the millisecond timestamp written by refreshAutoJumpTime with now, in either
     * direction because of abs. For example, a value written at 10000 and checked at 11200 gives
     * 1200 < 1500, so true; checked at 11600, false. A missing file, empty content or non-numeric
     * text (NumberFormatException caught as Throwable) all give false.
     */
    public static boolean isAutoJumped() {
        boolean autojump = false;
        try {
            // Lazily builds <external storage>/360/newssdk/jumptimestamp; both methods share this
            // init, so either may run first.
            if (AUTOJUMP_TIMESTAMP_FILE == null) {
                File newssdkdir = new File(new File(Environment.getExternalStorageDirectory(), "360"), "newssdk");
                AUTOJUMP_TIMESTAMP_FILE = new File(newssdkdir, "jumptimestamp");
            }
            String timestamp = FileUtil.readFileToString(AUTOJUMP_TIMESTAMP_FILE, "UTF-8");
            if (!TextUtils.isEmpty(timestamp)) {
                long time = Long.valueOf(timestamp);
                if (Math.abs(System.currentTimeMillis() - time) < 1500) {
                    autojump = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return autojump;
    }

    /**
     * Overwrites the file with the current time as decimal milliseconds, which isAutoJumped parses
     * back with Long.valueOf; any failure is printed and ignored.
     */
    public static void refreshAutoJumpTime() {
        try {
            if (AUTOJUMP_TIMESTAMP_FILE == null) {
                File newssdkdir = new File(new File(Environment.getExternalStorageDirectory(), "360"), "newssdk");
                AUTOJUMP_TIMESTAMP_FILE = new File(newssdkdir, "jumptimestamp");
            }
            String currenttime = "" + System.currentTimeMillis();
            FileUtil.writeToFile(currenttime, AUTOJUMP_TIMESTAMP_FILE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
