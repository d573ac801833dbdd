/*
 * Static controller for promoting the exported video app: it downloads the APK over Wi-Fi, records
 * where the file landed and decides when to show an install dialog or view. init copies SDK
 * settings into the shared KuaiSConfig once and registers KSExportDownloadSync. Its finish
 * callback stores the file path in a JSON map in preferences, keyed by an MD5-based download id.
 * The existence of that file is what makes the app count as downloaded for the show checks.
 * Preference counters and timestamps limit how often the dialog appears and how often downloads
 * start.
 */
package com.qihoo360.newssdk.control.exporter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.utils.SystemUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.view.utils.KuaiSGuidePopupWindow;

import java.io.File;

import org.json.JSONObject;

public class KuaiSExporter {

    private static final String FUN_KEY = "_ks"; // 用来区分不同SDK的参数命名

    private static final KuaiSConfig KSConfig = new KuaiSConfig();
    /**
     * Non-null after the first init; it also serves as the marker that makes later init calls do
     * nothing.
     */
    private static KSExportDownloadSync downloadSync = null;

    private static final String PREF_FILE_NAME = "news_sdk_exporter";

    /**
     * Preference key holding a JSON object that maps download ids to APK paths.
     */
    private static final String PREF_KEY_APP_FILEPATH = "export_filepath" + FUN_KEY;

    private static final String PREF_SYNC_COUNT = "export_guide_count" + FUN_KEY;
    private static final String PREF_SYNC_TIME = "export_guide_time" + FUN_KEY;
    private static final String PREF_DOWN_DURATION = "export_down_time" + FUN_KEY;

    public static void init() {
        if (downloadSync == null) {
            // The guide stays off when SystemUtil.isQiKuRom reports true, even if the SDK enables
            // it.
            KSConfig.enable = NewsSDK.kuaispGuideEnable && !SystemUtil.isQiKuRom();
            KSConfig.max_guide_count = NewsSDK.kuaispMaxTime;
            if (!TextUtils.isEmpty(NewsSDK.kuaispDownUrl)) {
                KSConfig.downloadUrl = NewsSDK.kuaispDownUrl;
            }
            downloadSync = new KSExportDownloadSync();
            DownloadSatusManager.register(downloadSync);
        }
    }

    public static boolean actionJumpKuaiVideo(Context context, String videoId, int type) {
        if (NewsSDK.kuaispGuideEnable) {
            // Opens the video detail screen only when the installed app's version code is at least
            // 10037. It returns false otherwise or when the guide is disabled. A type of 1 selects
            // the first KEY_RE value and any other type selects the second.
            if (PackageUtil.isPkgInstalled(context, KuaiSConfig.PKG_NAME) && PackageUtil.getPkgVersionCode(context, KuaiSConfig.PKG_NAME) >= 10037) {
                Intent mIntent = new Intent("com.lightsky.video.MAIN");
                mIntent.setPackage(KuaiSConfig.PKG_NAME);
                mIntent.putExtra("KEY_VIDEO_TYPE", "detail");
                mIntent.putExtra("KEY_VIDEO_ID", videoId);
                mIntent.putExtra("KEY_BACK_TO_HOME_PAGE", false);
                mIntent.putExtra("KEY_FROM_PACKAGE", NewsSDK.getPkgName());
                mIntent.putExtra("KEY_RE", type == 1 ? "4004002" : "4005002");
                context.startActivity(mIntent);
                return true;
            }
        }
        return false;
    }

    public static void startKuaiSDownload(Context context) {
        // Returns silently when the guide is disabled, the app is installed, the APK is already on
        // disk or there is no Wi-Fi. It does not itself apply the guide-count or 7-day spacing
        // that checkShouldDownload adds.
        if (!KSConfig.isEnable()) return;
        if (isExporterAppInstalled()) return;
        if (isExportAppDownload(KSConfig)) return;
        if (!NetUtil.isWifiConnected(context)) return;

        Logger.d("KuaiSExporter", "startKuaiSDownload");
        AppDownloadInterface iDownload = NewsSDK.getDownloadInterface();
        if (null != iDownload) {
            startDownloadExportApp(iDownload, KSConfig, false, true);
            // Stamps the download start read by isDownloadDurationEnable, but only when a download
            // interface exists.
            updateDownloadTime();
        }
    }

    /**
     * Adds two conditions to the download preconditions: a guide count below the cap and at least
     * 7 days since the last download start.
     */
    public static boolean checkShouldDownload() {
        return KSConfig.isEnable() && NetUtil.isWifiConnected(NewsSDK.getContext()) && !isExporterAppInstalled() && !isExportAppDownload(KSConfig) && isGuideTimesEnable() && isDownloadDurationEnable();
    }

    public static boolean shouldShowGuideDialog() {
        // The dialog needs the APK on disk, the app absent, fewer shows than max_guide_count and 3
        // days since the last show. For example, with a cap of 3 and a stored count of 3 it
        // returns false.
        return KSConfig.isEnable() && isGuideTimesEnable() && isGuideDurationEnable() && !isExporterAppInstalled() && isExportAppDownload(KSConfig);
    }

    public static boolean shouldShowGuideView() {
        // The inline view ignores the show count and spacing; only enable, install state and the
        // downloaded file matter.
        return KSConfig.isEnable() && !isExporterAppInstalled() && isExportAppDownload(KSConfig);
    }

    public static void showInstallDialog(View rootView, boolean isPull, String title, String content, final View.OnClickListener listener) {
        if (rootView == null) return;

        if (KSConfig != null) {
            KuaiSGuidePopupWindow dialog = new KuaiSGuidePopupWindow(rootView.getContext(),
                    title, content, -1, null, new KuaiSGuidePopupWindow.AlertListener() {

                @Override
                public void onClickOk() {
                    installExportApp();
                }

                @Override
                public void onClickCancel() {
                    if (null != listener) {
                        // Cancel forwards to the caller's listener with a null view.
                        listener.onClick(null);
                    }
                }
            });
            // The show count and time advance only if showAtLocation returns normally; any failure
            // to show is swallowed.
            try {
                dialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                addShowGuideCounts();
            } catch (Throwable e) {
            }
        }
    }

    public static void installExportApp() {
        // Resolves the APK through the same id-to-path lookup as isExportAppDownload.
        String path = getAppFilepath(getDownloadId(KSConfig.getExportAppDownloadUrl(), KSConfig.getExportAppMd5()));
        PackageUtil.installBySystem(path);
    }

    public static String getExportApkFilePath() {
        return getAppFilepath(getDownloadId(KSConfig.getExportAppDownloadUrl(), KSConfig.getExportAppMd5()));
    }


    private static void startDownloadExportApp(AppDownloadInterface iDownload, IExportConfig config, boolean isOpen, boolean isSClient) {
        // Skips when the file is already present; the download is keyed by the same id used later
        // to find the file.
        if (isExportAppDownload(config)) {
            return;
        }
        Bundle options = new Bundle();

        options.putString("KEY_DOWNLOAD_APPNAME", config.getExportAppName());
        options.putString("KEY_DOWNLOAD_SERVER_ID", config.getExportAppId());
        options.putString("KEY_DOWNLOAD_PACKAGENAME", config.getExportAppPackageName());
        options.putString("KEY_DOWNLOAD_VERSION", config.getExportAppVersionName());
        options.putLong("KEY_DOWNLOAD_VERSIONCODE", config.getExportAppVersionCode());
        options.putLong("KEY_DOWNLOAD_SIZE", config.getExportAppSize());
        options.putString("KEY_DOWNLOAD_FILEURL", config.getExportAppDownloadUrl());
        options.putString("KEY_DOWNLOAD_FILEMD5", config.getExportAppMd5());
        options.putString("KEY_DOWNLOAD_SHORTDESC", config.getExportAppDownloadAlert());
        options.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");

        if (isOpen) {
            // Install type 1 when isOpen, otherwise 2.
            options.putInt("KEY_DOWNLOAD_INSTALL_TYPE", 1);
        } else {
            options.putInt("KEY_DOWNLOAD_INSTALL_TYPE", 2);
        }
        options.putBoolean("KEY_DOWNLOAD_IS_SCLIENT", isSClient);

        String key = getDownloadId(config.getExportAppDownloadUrl(), config.getExportAppMd5());
        Logger.d("KuaiSExporter", "#startDownloadExportApp : downloadId = " + key);
        iDownload.startDownload(NewsSDK.getContext(), key, options);
    }

    private static boolean isExportAppDownload(IExportConfig config) {
        if (config == null) return false;

        // A missing or empty recorded path, or an exception while checking the file, counts as not
        // downloaded.
        String path = getAppFilepath(getDownloadId(config.getExportAppDownloadUrl(), config.getExportAppMd5()));
        try {
            if (!TextUtils.isEmpty(path)) {
                return new File(path).exists();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 根据url / md5计算下载task标示
     */
    public static String getDownloadId(String url, String md5) {
        // An empty URL yields "", which getAppFilepath turns into null.
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            // The key is the URL followed by the MD5, with nulls as empty; with this config's null
            // MD5 the id is the MD5 of the URL alone.
            String key = createKey(url, md5);
            return Md5Util.md5(key);
        }
    }

    private static String createKey(String url, String md5) {
        return (url == null ? "" : url) + (md5 == null ? "" : md5);
    }

    private static String getAppFilepath(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Unparseable or missing JSON gives null. An id absent from the map gives the empty string
        // from optString, which callers also treat as not downloaded.
        String res = PrefWrapper.getString(NewsSDK.getContext(), PREF_KEY_APP_FILEPATH, "", PREF_FILE_NAME);
        JSONObject o = null;
        if (!TextUtils.isEmpty(res)) {
            try {
                o = new JSONObject(res);
            } catch (Throwable e) {
            }
        }
        return o != null ? o.optString(id) : null;
    }

    public static void updateAppFilepath(String downloadId, String filepath) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        // Only the current config's download id is stored; finish events for any other id are
        // ignored.
        if (downloadId.equals(getDownloadId(KSConfig.getExportAppDownloadUrl(), KSConfig.getExportAppMd5()))) {
            String res = PrefWrapper.getString(NewsSDK.getContext(), PREF_KEY_APP_FILEPATH, "", PREF_FILE_NAME);
            try {
                // Read-modify-write keeps entries for other ids; a failure leaves the stored map
                // unchanged and is logged only in debug builds.
                JSONObject o = TextUtils.isEmpty(res) ? new JSONObject() : new JSONObject(res);
                o.put(downloadId, filepath);
                PrefWrapper.setString(NewsSDK.getContext(), PREF_KEY_APP_FILEPATH, o.toString(), PREF_FILE_NAME);

            } catch (Throwable e) {
                if (NewsSDK.isDebug()) {
                    Log.e("KuaiSExporter", e + "");
                }
            }
        }
    }

    private static boolean isGuideTimesEnable() {
        // Compares stored guide shows with the cap; e.g. a count of 2 with a max of 3 allows one
        // more show.
        int count = PrefWrapper.getInt(NewsSDK.getContext(), PREF_SYNC_COUNT, 0, PREF_FILE_NAME);
        int max = KSConfig.getMaxGuideCount();
        return count < max;
    }

    private static boolean isGuideDurationEnable() {
        long time = PrefWrapper.getLong(NewsSDK.getContext(), PREF_SYNC_TIME, 0, PREF_FILE_NAME);
        long now = System.currentTimeMillis();
        // 3 days is 259,200,000 ms; the default stored time of 0 makes the first check pass.
        return now - time >= 3 * 24 * 60 * 60 * 1000L;
    }

    private static boolean isDownloadDurationEnable() {
        long time = PrefWrapper.getLong(NewsSDK.getContext(), PREF_DOWN_DURATION, 0, PREF_FILE_NAME);
        long now = System.currentTimeMillis();
        // 7 days is 604,800,000 ms since the last download start.
        return now - time >= 7 * 24 * 60 * 60 * 1000L;
    }

    public static boolean isExporterAppInstalled() {
        return PackageUtil.isPkgInstalled(NewsSDK.getContext(), KuaiSConfig.PKG_NAME);
    }

    /**
     * Increments the stored count and stamps the show time, which feed isGuideTimesEnable and
     * isGuideDurationEnable.
     */
    private static void addShowGuideCounts() {
        int count = PrefWrapper.getInt(NewsSDK.getContext(), PREF_SYNC_COUNT, 0, PREF_FILE_NAME);
        count++;
        PrefWrapper.setInt(NewsSDK.getContext(), PREF_SYNC_COUNT, count, PREF_FILE_NAME);
        updateGuideTime();
    }

    private static void updateGuideTime() {
        PrefWrapper.setLong(NewsSDK.getContext(), PREF_SYNC_TIME, System.currentTimeMillis(), PREF_FILE_NAME);
    }

    private static void updateDownloadTime() {
        PrefWrapper.setLong(NewsSDK.getContext(), PREF_DOWN_DURATION, System.currentTimeMillis(), PREF_FILE_NAME);
    }

    /**
     * Registered once by init; only onDownloadFinished acts, recording the finished file path so
     * that isExportAppDownload can find it.
     */
    public static class KSExportDownloadSync implements DownloadSyncInterface {
        @Override
        public void onStartInstallApk(String downloadId) {
        }

        @Override
        public void onDownload(String downloadId) {
        }

        @Override
        public void onDownloadPaused(String downloadId) {
        }

        @Override
        public void onDownloadResumed(String downloadId) {
        }

        @Override
        public void onProgressUpdate(String downloadId, int progress, String path) {
        }

        @Override
        public void onInstallingApk(String downloadId) {
        }

        @Override
        public void onApkInstalled(String downloadId, int installType) {
        }

        @Override
        public void onApkInstallFailed(String downloadId) {

        }

        @Override
        public void onDownloadCanceled(String downloadId) {
        }

        @Override
        public void onDownloadFinished(String downloadId, String path) {
            Logger.d("KuaiSExporter", "onDownloadFinished filePath ==" + path);
            updateAppFilepath(downloadId, path);
        }

        @Override
        public void onDownloadFailed(String downloadId, int errorCode) {
        }
    }

}
