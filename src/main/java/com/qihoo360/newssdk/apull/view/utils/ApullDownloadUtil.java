package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.msadsdk.download.DownloadClient;
import com.qihoo.msadsdk.download.DownloadConst;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.utils.LogX;

/**
 * 广告应用的下载入口：把模版里的应用信息转成下载参数，交给下载服务（DownloadClient -> DownloadService ->
 * 下载引擎）。下载 id 用模版的 downloadid，下载服务的状态广播（ApullActionConst）带着它回到
 * DownloadSatusManager，各卡片和页面按 downloadid 更新自己的状态。
 * <p>
 * 下载服务的操作码：1 开始（已暂停的继续），2 暂停，3 取消。
 */
public class ApullDownloadUtil {
    private static final String TAG = "ApullDownloadUtil";

    private static final int OP_START = DownloadConst.STATUS_TYPE_DOWNLOAD;
    private static final int OP_PAUSE = 2;
    private static final int OP_CANCEL = 3;

    /** 安装方式：1 用户点下载按钮开始的下载，装好后打开；2 只安装 */
    private static final int INSTALL_TYPE_OPEN = 1;
    private static final int INSTALL_TYPE_INSTALL = 2;

    public static void startDownloadApp(Context context, TemplateApullApp template, ApullAppItem item) {
        startDownloadApp(context, template, item, true);
    }

    public static void startDownloadApp(Context context, TemplateApullApp template, ApullAppItem item, boolean openAfterInstall) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, openAfterInstall), OP_START);
    }

    public static void pauseDownloadApp(Context context, TemplateApullApp template, ApullAppItem item) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, true), OP_PAUSE);
    }

    public static void cancelDownloadApp(Context context, TemplateApullApp template, ApullAppItem item) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, true), OP_CANCEL);
    }

    public static void startDownloadApp(Context context, TemplateApullMv template, ApullMvItem item) {
        startDownloadApp(context, template, item, true);
    }

    public static void startDownloadApp(Context context, TemplateApullMv template, ApullMvItem item, boolean openAfterInstall) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, openAfterInstall), OP_START);
    }

    public static void pauseDownloadApp(Context context, TemplateApullMv template, ApullMvItem item) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, true), OP_PAUSE);
    }

    public static void cancelDownloadApp(Context context, TemplateApullMv template, ApullMvItem item) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, true), OP_CANCEL);
    }

    /**
     * 广点通应用的下载地址在点击请求返回后才有（downloadUrl），调用方保证先取到地址。
     */
    public static void startDownloadApp(Context context, TemplateGdt template, ApullGdtItem item, boolean openAfterInstall) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, openAfterInstall), OP_START);
    }

    public static void pauseDownloadApp(Context context, TemplateGdt template, ApullGdtItem item) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, true), OP_PAUSE);
    }

    public static void cancelDownloadApp(Context context, TemplateGdt template, ApullGdtItem item) {
        if (template == null || item == null) {
            return;
        }
        execute(context, template.downloadid, buildArgs(item, true), OP_CANCEL);
    }

    /**
     * 网页里点到的文件下载（广告落地页），没有模版，下载 id 由页面给出
     */
    public static void startDownload(Context context, String downloadId, String fileName, String downloadUrl) {
        Bundle args = new Bundle();
        args.putString("KEY_DOWNLOAD_APPNAME", fileName);
        args.putString("KEY_DOWNLOAD_FILEURL", downloadUrl);
        args.putInt("KEY_DOWNLOAD_INSTALL_TYPE", INSTALL_TYPE_INSTALL);
        execute(context, downloadId, args, OP_START);
    }

    private static Bundle buildArgs(ApullAppItem item, boolean openAfterInstall) {
        Bundle args = new Bundle();
        args.putString("KEY_DOWNLOAD_APPNAME", item.app_name);
        args.putString("KEY_DOWNLOAD_SERVER_ID", item.app_id);
        args.putString("KEY_DOWNLOAD_PACKAGENAME", item.pkgname);
        args.putString("KEY_DOWNLOAD_VERSION", item.version);
        args.putString("KEY_DOWNLOAD_VERSIONCODE", item.version_code);
        args.putLong("KEY_DOWNLOAD_SIZE", item.size);
        args.putString("KEY_DOWNLOAD_FILEURL", item.file_url);
        args.putString("KEY_DOWNLOAD_IMAGEURL", item.image_url);
        args.putString("KEY_DOWNLOAD_SHORTDESC", item.short_desc);
        args.putInt("KEY_DOWNLOAD_INSTALL_TYPE", openAfterInstall ? INSTALL_TYPE_OPEN : INSTALL_TYPE_INSTALL);
        return args;
    }

    private static Bundle buildArgs(ApullMvItem item, boolean openAfterInstall) {
        Bundle args = new Bundle();
        args.putString("KEY_DOWNLOAD_APPNAME", item.getAppNameOrTitle());
        args.putString("KEY_DOWNLOAD_PACKAGENAME", item.package_name);
        args.putLong("KEY_DOWNLOAD_SIZE", item.package_size);
        if (item.interaction_object != null) {
            args.putString("KEY_DOWNLOAD_FILEURL", item.interaction_object.url);
        }
        args.putString("KEY_DOWNLOAD_IMAGEURL", item.getImageUrl());
        args.putInt("KEY_DOWNLOAD_INSTALL_TYPE", openAfterInstall ? INSTALL_TYPE_OPEN : INSTALL_TYPE_INSTALL);
        return args;
    }

    private static Bundle buildArgs(ApullGdtItem item, boolean openAfterInstall) {
        Bundle args = new Bundle();
        args.putString("KEY_DOWNLOAD_APPNAME", item.title);
        args.putString("KEY_DOWNLOAD_PACKAGENAME", item.pkgname);
        args.putString("KEY_DOWNLOAD_FILEURL", item.downloadUrl);
        args.putString("KEY_DOWNLOAD_IMAGEURL", item.img_url);
        args.putString("KEY_DOWNLOAD_SHORTDESC", item.desc);
        args.putInt("KEY_DOWNLOAD_INSTALL_TYPE", openAfterInstall ? INSTALL_TYPE_OPEN : INSTALL_TYPE_INSTALL);
        return args;
    }

    private static void execute(Context context, String downloadId, Bundle args, int opType) {
        if (context == null || TextUtils.isEmpty(downloadId)) {
            if (NewsSDK.isDebug()) {
                LogX.logDebug(TAG, "no download id, op:" + opType);
            }
            return;
        }
        if (opType == OP_START && TextUtils.isEmpty(args.getString("KEY_DOWNLOAD_FILEURL"))) {
            if (NewsSDK.isDebug()) {
                LogX.logDebug(TAG, "no download url, downloadId:" + downloadId);
            }
            return;
        }
        if (NewsSDK.isDebug()) {
            LogX.logDebug(TAG, "op:" + opType + " downloadId:" + downloadId);
        }
        DownloadClient.executeDownload(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                downloadId, args, opType);
    }
}
