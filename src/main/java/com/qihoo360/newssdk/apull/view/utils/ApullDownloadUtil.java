/*
 * Keeps every download in the static TASKS map and hands each run to one shared thread pool. The
 * public overloads cover the three template types and the landing page, and only pick out
 * downloadid, url and package before calling start, pause or cancel. Delegate callbacks run on the
 * download thread and write into the shared Task. Each run ends in onExit, which either removes a
 * canceled task or starts the auto install. An install puts the package into INSTALLING and
 * registers one package receiver, which turns the later add or replace broadcast into the
 * installed status.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlDelegate;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlInfo;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.StopRequest;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.core.DownloadThread;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.control.sync.ApullActionConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.view.action.ApullActionNotify;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告应用的下载：每个下载用模版的 downloadid 标识，由下载引擎（DownloadThread）在后台线程里下载。
 * 下载的每次状态变化发一条 ApullActionConst 广播（带 downloadid），DownloadSatusManager 收到后
 * 转给各卡片和页面，它们按 downloadid 更新自己的状态。
 * <p>
 * 同一个 downloadid：正在下载时再次开始不做事；暂停后再开始接着下载（沿用引擎任务）；已下载完时再开始
 * 直接安装。取消会停下下载、删掉文件，并发出 ApullActionNotify 的取消通知。
 * 带 autoInstall 的下载下完后自动拉起安装；应用装好后报告安装完成，安装方式 1 为下完自动安装，2 为用户再点时安装。
 */
public class ApullDownloadUtil {
    private static final String TAG = "ApullDownloadUtil";

    private static final int MAX_CONNECTION_NUM = 4;
    /**
     * Name of the subfolder used under the external files dir, or under the internal files dir
     * when external storage is unavailable.
     */
    private static final String DOWNLOAD_DIR = "apull_download";

    public static final int INSTALL_TYPE_AUTO = 1;
    public static final int INSTALL_TYPE_USER = 2;

    /**
     * All known downloads keyed by downloadid. An entry stays after the download finishes, so a
     * later start can install the saved file. Only removeCanceled takes an entry out.
     */
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<String, Task>();
    /** 已拉起安装、等待装好的包名 -> 下载 */
    private static final Map<String, Task> INSTALLING = new ConcurrentHashMap<String, Task>();
    /**
     * Cached pool: each started run gets a thread, and idle threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created by the first install that has a package name; later installs reuse it.
     */
    private static BroadcastReceiver sPackageReceiver;

    /** 一个下载：引擎信息在暂停后保留，继续时沿用 */
    static class Task {
        final String downloadId;
        final Context context;
        String url;
        String fileName;
        String pkgname;
        boolean autoInstall;
        int installType;
        /**
         * Engine state of the current or paused run. It is null before the first start and after a
         * run ends in success or failure, which is how start tells a resume from a fresh download.
         */
        DlInfo info;
        DownloadThread thread;
        /**
         * running and canceled are written on the caller's thread and read on the download thread,
         * hence volatile.
         */
        volatile boolean running;
        volatile boolean canceled;
        /**
         * Set when a download succeeds. While that file exists, start installs it instead of
         * downloading.
         */
        volatile String filePath;

        Task(Context context, String downloadId) {
            this.context = context;
            this.downloadId = downloadId;
        }
    }

    public static void startDownloadApp(Context context, TemplateApullApp template, ApullAppItem item) {
        startDownloadApp(context, template, item, true);
    }

    public static void startDownloadApp(Context context, TemplateApullApp template, ApullAppItem item, boolean autoInstall) {
        if (template == null || item == null) {
            return;
        }
        // fileName is null, so the saved name is derived from the downloadid.
        start(context, template.downloadid, item.file_url, null, item.pkgname, autoInstall);
    }

    public static void pauseDownloadApp(Context context, TemplateApullApp template, ApullAppItem item) {
        if (template != null) {
            pause(template.downloadid);
        }
    }

    public static void cancelDownloadApp(Context context, TemplateApullApp template, ApullAppItem item) {
        if (template != null) {
            cancel(context, template, template.downloadid);
        }
    }

    public static void startDownloadApp(Context context, TemplateApullMv template, ApullMvItem item) {
        startDownloadApp(context, template, item, true);
    }

    public static void startDownloadApp(Context context, TemplateApullMv template, ApullMvItem item, boolean autoInstall) {
        if (template == null || item == null) {
            return;
        }
        // A missing interaction_object gives a null url. start then does nothing for a new id, but
        // it can still resume or install an existing task.
        String url = item.interaction_object != null ? item.interaction_object.url : null;
        start(context, template.downloadid, url, null, item.package_name, autoInstall);
    }

    public static void pauseDownloadApp(Context context, TemplateApullMv template, ApullMvItem item) {
        if (template != null) {
            pause(template.downloadid);
        }
    }

    public static void cancelDownloadApp(Context context, TemplateApullMv template, ApullMvItem item) {
        if (template != null) {
            cancel(context, template, template.downloadid);
        }
    }

    /**
     * 广点通应用的下载地址在点击请求返回后才有（downloadUrl），调用方保证先取到地址。
     */
    public static void startDownloadApp(Context context, TemplateGdt template, ApullGdtItem item, boolean autoInstall) {
        if (template == null || item == null) {
            return;
        }
        start(context, template.downloadid, item.downloadUrl, null, item.pkgname, autoInstall);
    }

    public static void pauseDownloadApp(Context context, TemplateGdt template, ApullGdtItem item) {
        if (template != null) {
            pause(template.downloadid);
        }
    }

    public static void cancelDownloadApp(Context context, TemplateGdt template, ApullGdtItem item) {
        if (template != null) {
            cancel(context, template, template.downloadid);
        }
    }

    /**
     * 广告落地页里点到的文件下载，没有模版，下载 id 和文件名由页面给出；下完后拉起安装。
     */
    public static void startDownload(Context context, String downloadId, String fileName, String downloadUrl) {
        // No package name is passed, so the install is launched but no installed status is ever
        // reported for this download.
        start(context, downloadId, downloadUrl, fileName, null, true);
    }

    static void start(Context context, String downloadId, String url, String fileName, String pkgname, boolean autoInstall) {
        if (context == null || TextUtils.isEmpty(downloadId)) {
            return;
        }
        // The task stays in TASKS after the caller is gone, so it keeps the application context,
        // falling back to the given context when there is none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Task task = TASKS.get(downloadId);
        if (task != null) {
            // A second start while running only logs. Pause and cancel act through the DlInfo
            // control flag instead.
            if (task.running) {
                log("already downloading " + downloadId);
                return;
            }
            // A finished file still on disk is installed with type 2 and nothing is downloaded. If
            // the file was deleted, the code falls through and downloads again from scratch, since
            // info was cleared on success.
            if (task.filePath != null && new File(task.filePath).exists()) {
                install(task, false);
                return;
            }
        }
        if (task == null) {
            // A new task needs a url. An existing task keeps its old url when none is given below.
            if (TextUtils.isEmpty(url)) {
                log("no download url, downloadId:" + downloadId);
                return;
            }
            task = new Task(appContext, downloadId);
            TASKS.put(downloadId, task);
        }
        // Success and failure clear info, so resume is true only after a pause or a wait. For
        // example, start, pause, start gives resume true and a resumed broadcast.
        boolean resume = task.info != null;
        if (!TextUtils.isEmpty(url)) {
            task.url = url;
        }
        // fileName, pkgname and autoInstall always take the latest caller's values, including
        // null.
        task.fileName = fileName;
        task.pkgname = pkgname;
        task.autoInstall = autoInstall;
        task.canceled = false;

        // Built from task.url, which is the new url when one was given and the stored one
        // otherwise.
        DlInfo info = new DlInfo(task.url);
        if (resume) {
            // 沿用暂停前的引擎任务，接着下载
            info.setDlCoreInfo(task.info.getDlCoreInfo());
        }
        task.info = info;
        // Each run gets its own Delegate, which records whether it is a resume so that
        // onStartDownload picks the resumed or the new-download broadcast.
        task.thread = new DownloadThread(appContext, info, new Delegate(task, resume), MAX_CONNECTION_NUM);
        // running is set before the thread is queued, so a second start right after this one
        // returns at the running check.
        task.running = true;
        log("start " + downloadId + " resume:" + resume);
        EXECUTOR.execute(task.thread);
    }

    static void pause(String downloadId) {
        Task task = TextUtils.isEmpty(downloadId) ? null : TASKS.get(downloadId);
        // Pause only sets the control flag. The engine stops on its own and reports the pause
        // through onStatusChanged. A task that is not running is left as it is.
        if (task != null && task.running && task.info != null) {
            task.info.setDownloadControl(DlInfo.CONTROL_PAUSE);
        }
    }

    static void cancel(Context context, ApullTemplateBase template, String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        // The cancel notice goes out even when no task exists for the id, because it is sent
        // before the map is checked.
        ApullActionNotify.notify(ApullActionNotify.ACTION_CANCEL, template);
        Task task = TASKS.get(downloadId);
        if (task == null) {
            return;
        }
        task.canceled = true;
        if (task.running && task.info != null) {
            // 下载线程停下后在 onExit 里删除文件并报告取消
            task.info.setDownloadControl(DlInfo.CONTROL_PAUSE);
        } else {
            // An idle task, whether paused, finished or failed, is removed at once on this thread.
            removeCanceled(task);
        }
    }

    /**
     * A deleteTask error is only logged, so the file delete and the canceled broadcast still
     * happen.
     */
    private static void removeCanceled(Task task) {
        TASKS.remove(task.downloadId);
        if (task.thread != null) {
            try {
                task.thread.deleteTask(true);
            } catch (Throwable e) {
                log("deleteTask failed: " + e);
            }
        }
        // For a paused download filePath is null, so the partial file at the engine's save path is
        // deleted. For a finished one, the completed file is deleted.
        String path = task.filePath != null ? task.filePath : (task.info != null ? task.info.getSaveFilePath() : null);
        if (path != null) {
            new File(path).delete();
        }
        notifyStatus(task.context, ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED, task.downloadId, null);
    }

    private static void install(Task task, boolean auto) {
        // auto is true when onExit installs right after a download (type 1) and false when a later
        // start installs an existing file (type 2).
        task.installType = auto ? INSTALL_TYPE_AUTO : INSTALL_TYPE_USER;
        // The start-install broadcast is sent even when no package name is known.
        Intent start = statusIntent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK, task.downloadId);
        send(task.context, start);
        if (!TextUtils.isEmpty(task.pkgname)) {
            // Keyed by package name, so a second download of the same package replaces the first,
            // and only the latest one gets the installed broadcast.
            INSTALLING.put(task.pkgname, task);
            registerPackageReceiver(task.context);
        }
        // This runs after the receiver is registered, so an install that completes quickly is
        // still seen.
        PackageUtil.installBySystem(task.filePath);
    }

    /**
     * Synchronized together with the null check, so concurrent installs register only one
     * receiver.
     */
    private static synchronized void registerPackageReceiver(Context context) {
        if (sPackageReceiver != null) {
            return;
        }
        sPackageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Package broadcasts carry data of the form package:name, and the scheme-specific
                // part is the bare package name.
                Uri data = intent.getData();
                String pkg = data != null ? data.getSchemeSpecificPart() : null;
                // remove makes the report one-shot: a later add or replace of the same package is
                // ignored unless a new install puts the package back into the map.
                Task task = pkg != null ? INSTALLING.remove(pkg) : null;
                if (task != null) {
                    Intent installed = statusIntent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED, task.downloadId);
                    installed.putExtra(ApullActionConst.KEY_RESULT_INSTALL_TYPE, task.installType);
                    send(task.context, installed);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_REPLACED is included so that installing over an existing version is also
        // reported.
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        try {
            // The field is already set at this point, so if registration fails, later installs do
            // not try to register again.
            context.registerReceiver(sPackageReceiver, filter);
        } catch (Exception e) {
            log("register package receiver failed: " + e);
        }
    }

    private static Intent statusIntent(String action, String downloadId) {
        Intent intent = new Intent(action);
        intent.putExtra(ApullActionConst.KEY_RESULT_DOWNLOAD_ID, downloadId);
        return intent;
    }

    /**
     * The file path extra is added only when a path is given, as for the finished broadcast.
     */
    private static void notifyStatus(Context context, String action, String downloadId, String filePath) {
        Intent intent = statusIntent(action, downloadId);
        if (filePath != null) {
            intent.putExtra(ApullActionConst.KEY_RESULT_FILE_PATH, filePath);
        }
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        try {
            // 只发给本应用
            intent.setPackage(context.getPackageName());
            // Send failures are logged only in debug mode and never thrown, so a download-thread
            // callback cannot fail because of them.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            log("send " + intent.getAction() + " failed: " + e);
        }
    }

    private static void log(String msg) {
        if (NewsSDK.isDebug()) {
            LogX.logDebug(TAG, msg);
        }
    }

    /** 下载线程的回调，都在下载线程里执行 */
    private static class Delegate implements DlDelegate {
        private final Task mTask;
        private final boolean mResume;
        /**
         * Starts at -1, so the first progress value, even 0, is always broadcast.
         */
        private int mLastProgress = -1;

        Delegate(Task task, boolean resume) {
            mTask = task;
            mResume = resume;
        }

        @Override
        public void onInit(DlInfo info) {
        }

        @Override
        public String getSavePath(DlInfo info) throws StopRequest {
            // getExternalFilesDir returns null when external storage is unavailable, and internal
            // storage is used instead.
            File dir = mTask.context.getExternalFilesDir(DOWNLOAD_DIR);
            if (dir == null) {
                dir = new File(mTask.context.getFilesDir(), DOWNLOAD_DIR);
            }
            // When the folder is missing and cannot be created, a StopRequest with the
            // unknown-error status is thrown back to the engine.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new StopRequest(DlInfo.STATUS_UNKNOWN_ERROR, "cannot create " + dir);
            }
            return dir.getAbsolutePath();
        }

        @Override
        public String getSaveFileName(DlInfo info) throws StopRequest {
            if (!TextUtils.isEmpty(mTask.fileName)) {
                return mTask.fileName;
            }
            // The default name is the MD5 of the downloadid plus .apk, so every run for the same
            // id uses the same file name.
            return Md5Util.md5(mTask.downloadId) + ".apk";
        }

        @Override
        public void onStartDownload(DlInfo info) {
            notifyStatus(mTask.context, mResume ? ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED
                    : ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD, mTask.downloadId, null);
        }

        @Override
        public String getUserAgent(DlInfo info, String url) {
            String agent = System.getProperty("http.agent");
            // Falls back to a fixed agent when the system property is missing or empty.
            return TextUtils.isEmpty(agent) ? "newssdk-download" : agent;
        }

        @Override
        public void onServerResponsed(DlInfo info, String contentType, long totalSize) {
            info.setTotalFileSize(totalSize);
        }

        @Override
        public void onProgressChanged(DlInfo info) {
            long total = info.getTotalFileSize();
            // For example, 3,500,000 of 7,000,000 bytes gives 50. Multiplying before dividing, in
            // long arithmetic, keeps the whole percent exact. An unknown total of 0 or less
            // reports 0.
            int progress = total > 0 ? (int) (info.getDownloadedFileSize() * 100 / total) : 0;
            // Only changes of the whole percent are sent, so a run sends at most one broadcast per
            // percent value.
            if (progress != mLastProgress) {
                mLastProgress = progress;
                Intent intent = statusIntent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE, mTask.downloadId);
                intent.putExtra(ApullActionConst.KEY_RESULT_PROGRESS, progress);
                intent.putExtra(ApullActionConst.KEY_RESULT_FILE_PATH, info.getSaveFilePath());
                send(mTask.context, intent);
            }
        }

        @Override
        public void onDownloadSucceed(DlInfo info, String filePath) {
            // Falls back to the engine's save path when the engine passes no path.
            mTask.filePath = !TextUtils.isEmpty(filePath) ? filePath : info.getSaveFilePath();
            log("finished " + mTask.downloadId + " " + mTask.filePath);
            notifyStatus(mTask.context, ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED,
                    mTask.downloadId, mTask.filePath);
        }

        @Override
        public void onStatusChanged(DlInfo info, boolean isFinal) {
            // Non-final changes are ignored. After a cancel everything is ignored too, because
            // onExit reports the cancel instead.
            if (!isFinal || mTask.canceled) {
                return;
            }
            int status = info.getDownloadStatus();
            if (status == DlInfo.STATUS_SUCCESS) {
                // 下完的下载丢掉引擎任务（文件留着），文件没了时再开始重新下载
                mTask.thread.deleteTask(false);
                mTask.info = null;
                return;
            }
            // Waiting for a retry or for the network is reported as paused. info is kept in these
            // cases, so a later start resumes.
            if (status == DlInfo.STATUS_PAUSED || status == DlInfo.STATUS_WAITING_TO_RETRY
                    || status == DlInfo.STATUS_WAITING_FOR_NETWORK) {
                notifyStatus(mTask.context, ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED, mTask.downloadId, null);
            } else {
                log("failed " + mTask.downloadId + " status:" + status + " " + info.getErrorInfo());
                // 失败的下载丢掉引擎任务和临时文件，下次从头下载
                mTask.thread.deleteTask(true);
                mTask.info = null;
                Intent intent = statusIntent(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED, mTask.downloadId);
                // The engine's status code is sent as the error code.
                intent.putExtra(ApullActionConst.KEY_RESULT_ERROR_CODE, status);
                send(mTask.context, intent);
            }
        }

        @Override
        public void onExit(DlInfo info) {
            // running is cleared first, so once this callback runs, a new start is accepted
            // instead of being rejected as already running.
            mTask.running = false;
            // A cancel always wins, even over a successful download: the file is deleted and no
            // install happens.
            if (mTask.canceled) {
                removeCanceled(mTask);
            } else if (info.getDownloadStatus() == DlInfo.STATUS_SUCCESS && mTask.autoInstall
                    && mTask.filePath != null) {
                // This needs success, autoInstall and a recorded file path. Otherwise the finished
                // file waits for the next start, which installs it as type 2.
                install(mTask, true);
            }
        }
    }
}
