/*
 * Runs ad-app downloads and drives each task through its states. start creates an engine DlInfo,
 * registers it in mRunning and runs a DownloadThread on a cached pool. The Delegate receives
 * engine callbacks on that thread and routes every state change through changeState, which
 * persists the DownloadDetail, broadcasts it and refreshes the notification. pause and cancel only
 * set a control flag on the running DlInfo, and the final onStatusChanged decides whether the task
 * ends paused, canceled or failed. A finished file goes to PackageHelper, whose install events
 * return through the observer methods.
 */
package com.qihoo.msadsdk.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.download.notify.DownloadStatusNotify;
import com.qihoo.msadsdk.download.support.DownloadFileUtil;
import com.qihoo.msadsdk.download.support.DownloadStatus;
import com.qihoo.msadsdk.download.support.PackageHelper;
import com.qihoo.pdown.taskmgr.Engine;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlDelegate;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlInfo;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.StopRequest;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.core.DownloadThread;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.core.DownloadCoreInfo;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行广告应用下载：每个任务由下载引擎的 DownloadThread 在线程池中下载，状态变化写入持久化、
 * 通过 DownloadStatusNotify 通知并更新通知栏；下载完成后交给 PackageHelper 安装。
 */
public class DownloadManagerImpl implements PackageHelper.IPackageChangeObserver {
    private static final String TAG = "DownloadManagerImpl";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String CHANNEL_ID = "msadsdk_download";
    /**
     * Passed to every DownloadThread as its last constructor argument.
     */
    private static final int MAX_CONNECTION_NUM = 2;

    private final Context mContext;
    private final DownloadTaskPersistence mPersistence;
    private final PackageHelper mPackageHelper;
    /**
     * A cached pool gives each started task a thread at once, so tasks do not queue behind one
     * another.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * 正在下载的任务：downloadid -> 引擎的下载信息
     */
    private final Map<String, DlInfo> mRunning = new ConcurrentHashMap<String, DlInfo>();
    /**
     * 已要求取消（或删除）的任务：下载线程退出时按取消处理
     */
    private final Map<String, Boolean> mCanceling = new ConcurrentHashMap<String, Boolean>();
    /**
     * 引擎里的任务：downloadid -> 引擎任务信息。暂停后再开始时沿用，从已下载的部分接着下载；
     * 下载完成、失败、取消或删除时丢掉
     */
    private final Map<String, DownloadCoreInfo> mCoreInfos = new ConcurrentHashMap<String, DownloadCoreInfo>();

    public DownloadManagerImpl(Context context, DownloadTaskPersistence persistence) {
        // Prefers the application context, so the manager, PackageHelper and notifications do not
        // hold an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPersistence = persistence;
        // Passes this as the observer, so install events from PackageHelper come back to onInstall
        // and the other observer methods.
        mPackageHelper = new PackageHelper(mContext, this);
    }

    /**
     * Starts or resumes a task. A second start while the id is still in mRunning is ignored.
     */
    public void start(String downloadid, DownloadDetail detail) {
        if (mRunning.containsKey(downloadid)) {
            return;
        }
        // Clears any cancel request left from an earlier run, so it cannot turn this run's exit
        // into a cancel.
        mCanceling.remove(downloadid);
        detail.netType = NetUtil.getConnectionType(mContext);
        // If the file on disk already matches the expected size and md5, no thread starts; the
        // task goes straight to finished and install. The notification's install tap relies on
        // this path.
        if (DownloadFileUtil.localFileHasDownloaded(detail.fileSavePath, detail.fileSize, detail.args.file_md5)) {
            // 文件已完整下载，直接安装
            onDownloaded(detail);
            return;
        }
        DlInfo info = new DlInfo(detail.args.file_url);
        // Reusing the core info kept from a paused run lets the engine continue from the bytes it
        // already has. The map has no entry on a first start or after dropTask.
        info.setDlCoreInfo(mCoreInfos.get(downloadid));
        // Registered before the thread runs, so pause and cancel can find the DlInfo immediately.
        mRunning.put(downloadid, info);
        changeState(detail, DownloadConst.STATUS_TYPE_DOWNLOAD);
        DownloadStatus.setDownloadCount(DownloadStatus.getDownloadCount() + 1);
        DownloadThread thread = new DownloadThread(mContext, info, new Delegate(detail), MAX_CONNECTION_NUM);
        // Stored after the thread is constructed, so the core info the DlInfo holds at that point
        // is kept for a later resume.
        mCoreInfos.put(downloadid, info.getDlCoreInfo());
        mExecutor.execute(thread);
    }

    /**
     * For a running task, pause only flags the DlInfo; onStatusChanged records the paused state
     * when the thread stops. For an idle task it writes paused directly, unless the task is
     * already paused.
     */
    public void pause(String downloadid, DownloadDetail detail) {
        DlInfo info = mRunning.get(downloadid);
        if (info != null) {
            // 下载线程退出时记为暂停
            info.setDownloadControl(DlInfo.CONTROL_PAUSE);
        } else if (detail.currentState != DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED) {
            changeState(detail, DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED);
        }
    }

    /**
     * A running task is stopped with the same pause control but marked in mCanceling, so
     * onStatusChanged treats its exit as a cancel. An idle task is canceled at once.
     */
    public void cancel(String downloadid, DownloadDetail detail) {
        DlInfo info = mRunning.get(downloadid);
        if (info != null) {
            mCanceling.put(downloadid, Boolean.TRUE);
            info.setDownloadControl(DlInfo.CONTROL_PAUSE);
        } else {
            onCanceled(detail);
        }
    }

    /**
     * Cancels, removes the file and the stored record, then marks the detail deleted under its
     * lock. From then on changeState ignores late callbacks from the still-exiting thread, so the
     * deleted state is not overwritten.
     */
    public void delete(String downloadid, DownloadDetail detail) {
        cancel(downloadid, detail);
        deleteFile(detail);
        synchronized (detail) {
            detail.currentState = DownloadConst.STATUS_TYPE_DOWNLOAD_DELETED;
            detail.currentStateTs = System.currentTimeMillis();
            // Removal runs under the same lock changeState uses, so a concurrent callback cannot
            // save the record back after it is removed.
            mPersistence.remove(downloadid);
        }
        DownloadStatusNotify.notifyDownloadStatus(mContext, detail);
        cancelNotification(detail);
    }

    /**
     * Asks every running thread to pause and stops the pool accepting work. shutdown does not wait
     * for running threads, so their final callbacks may still arrive afterwards.
     */
    public void destroy() {
        for (DlInfo info : mRunning.values()) {
            info.setDownloadControl(DlInfo.CONTROL_PAUSE);
        }
        mExecutor.shutdown();
        mPackageHelper.destroy();
    }

    /**
     * Drops the engine task together with its temp data, deletes the saved file and resets
     * progress to zero before reporting canceled, so a later start downloads from scratch.
     */
    private void onCanceled(DownloadDetail detail) {
        dropTask(detail.args.downloadid, true);
        deleteFile(detail);
        detail.downloadFileSize = 0;
        changeState(detail, DownloadConst.STATUS_TYPE_DOWNLOAD_CANCELED);
        cancelNotification(detail);
    }

    /**
     * Records the finish time, sets the downloaded size to the full size and resets the retry
     * count. It then reports finished before handing the detail to PackageHelper.
     */
    private void onDownloaded(DownloadDetail detail) {
        detail.downloadedTs = System.currentTimeMillis();
        detail.downloadFileSize = detail.fileSize;
        detail.autoRetryTimes = 0;
        changeState(detail, DownloadConst.STATUS_TYPE_DOWNLOAD_FINISHED);
        mPackageHelper.install(detail);
    }

    /**
     * 丢掉引擎里的任务，下次开始时新建；deleteTempFile 时连同引擎的临时文件
     */
    private void dropTask(String downloadid, boolean deleteTempFile) {
        DownloadCoreInfo coreInfo = mCoreInfos.remove(downloadid);
        // The Engine task is deleted only when its id is positive; otherwise only the map entry is
        // removed.
        if (coreInfo != null && coreInfo.mTaskID > 0) {
            Engine.getEngineInstance().DeleteTask(coreInfo.mTaskID, deleteTempFile);
        }
    }

    private static void deleteFile(DownloadDetail detail) {
        if (!TextUtils.isEmpty(detail.fileSavePath)) {
            File file = new File(detail.fileSavePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 记录新状态、持久化、对外通知并刷新通知栏
     */
    private void changeState(DownloadDetail detail, int state) {
        // Locking on the detail serialises this method with delete and with the Delegate's save,
        // so the deleted check and the write happen as one step.
        synchronized (detail) {
            if (detail.currentState == DownloadConst.STATUS_TYPE_DOWNLOAD_DELETED) {
                // 已删除：下载线程退出前的回调不再记录
                return;
            }
            detail.currentState = state;
            detail.currentStateTs = System.currentTimeMillis();
            mPersistence.save(detail);
            if (DEBUG) {
                Log.d(TAG, "changeState " + detail.args.downloadid + " -> " + state);
            }
            // The broadcast and the notification also run inside the lock, so listeners see states
            // in the order they were written.
            DownloadStatusNotify.notifyDownloadStatus(mContext, detail);
            showNotification(detail);
        }
    }

    // ---- 安装回调 ----

    @Override
    public void onInstall(DownloadDetail taskInfo) {
        changeState(taskInfo, DownloadConst.STATUS_TYPE_INSTALL);
    }

    @Override
    public void onInstalling(DownloadDetail taskInfo) {
        changeState(taskInfo, DownloadConst.STATUS_TYPE_INSTALLING);
    }

    @Override
    public void onInstallFinished(DownloadDetail taskInfo) {
        // The install time is set before changeState, so the persisted record includes it.
        // showNotification posts nothing for this state, and cancelNotification then clears the
        // earlier notification.
        taskInfo.installedTs = System.currentTimeMillis();
        changeState(taskInfo, DownloadConst.STATUS_TYPE_INSTALL_FINISHED);
        cancelNotification(taskInfo);
    }

    @Override
    public void onInstallFailed(DownloadDetail taskInfo) {
        changeState(taskInfo, DownloadConst.STATUS_TYPE_INSTALL_FAILED);
    }

    // ---- 通知栏 ----

    private NotificationManager notificationManager() {
        // On API 26 and later, creates the low-importance channel the first time a notification is
        // needed. Earlier versions need no channel.
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        return nm;
    }

    /**
     * A stable id per download, so each task updates its own notification in place. The same id
     * also serves as the PendingIntent request code.
     */
    private static int notificationId(DownloadDetail detail) {
        return ("msadsdk_download_" + detail.args.downloadid).hashCode();
    }

    /**
     * Picks the text from the current state. Any state not listed in the switch, such as canceled
     * or install finished, posts nothing here.
     */
    private void showNotification(DownloadDetail detail) {
        NotificationManager nm = notificationManager();
        if (nm == null) {
            return;
        }
        String title = !TextUtils.isEmpty(detail.args.app_name) ? detail.args.app_name : detail.fileSaveName;
        // For example, 3000000 of 12000000 bytes gives 25. A total size of 0 or less shows 0.
        int percent = detail.fileSize > 0 ? (int) (detail.downloadFileSize * 100 / detail.fileSize) : 0;
        String text;
        boolean ongoing = false;
        boolean install = false;
        switch (detail.currentState) {
            case DownloadConst.STATUS_TYPE_DOWNLOAD:
            case DownloadConst.STATUS_TYPE_DOWNLOADING:
            case DownloadConst.STATUS_TYPE_UPDATE_PROGRESS:
                text = "正在下载 " + percent + "%";
                ongoing = true;
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                text = "已暂停 " + percent + "%";
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_FAILED:
                text = "下载失败";
                break;
            case DownloadConst.STATUS_TYPE_DOWNLOAD_FINISHED:
            case DownloadConst.STATUS_TYPE_INSTALL:
            case DownloadConst.STATUS_TYPE_INSTALLING:
                text = "下载完成，点击安装";
                install = true;
                break;
            case DownloadConst.STATUS_TYPE_INSTALL_FAILED:
                text = "安装失败";
                break;
            default:
                return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true);
        if (ongoing) {
            // An unknown total size makes the bar indeterminate instead of leaving it stuck at 0.
            builder.setProgress(100, percent, detail.fileSize <= 0);
        }
        if (install) {
            // 点击时再次开始该任务：文件已完整下载，直接打开安装
            Intent start = new Intent(mContext, PackageUtil.isMainProcess(mContext) ? DownloadService.class : ExitDownloadService.class)
                    .putExtra("news_download_service_type_tag", DownloadConst.STATUS_TYPE_DOWNLOAD)
                    .putExtra("news_download_service_id_tag", detail.args.downloadid)
                    .putExtra("news_download_service_args_tag", detail.args.toJsonString());
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same request
            // code. FLAG_IMMUTABLE stops other apps changing them.
            builder.setContentIntent(PendingIntent.getService(mContext, notificationId(detail), start,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        nm.notify(notificationId(detail), notification);
    }

    private void cancelNotification(DownloadDetail detail) {
        NotificationManager nm = notificationManager();
        if (nm != null) {
            nm.cancel(notificationId(detail));
        }
    }

    /**
     * 一个任务的下载引擎回调，都在下载线程中执行
     */
    private class Delegate implements DlDelegate {
        private final DownloadDetail mDetail;

        Delegate(DownloadDetail detail) {
            mDetail = detail;
        }

        @Override
        public void onInit(DlInfo info) {
            // Seeds the engine with the size taken from the ad arguments before the server
            // answers.
            info.setTotalFileSize(mDetail.fileSize);
        }

        @Override
        public String getSavePath(DlInfo info) throws StopRequest {
            // The engine asks for the directory and the file name separately, so the stored full
            // path is split here. A path with no parent aborts the download with an unknown-error
            // StopRequest.
            File parent = new File(mDetail.fileSavePath).getParentFile();
            if (parent == null) {
                throw new StopRequest(DlInfo.STATUS_UNKNOWN_ERROR, "no save path for " + mDetail.fileSavePath);
            }
            return parent.getAbsolutePath();
        }

        @Override
        public String getSaveFileName(DlInfo info) throws StopRequest {
            if (TextUtils.isEmpty(mDetail.fileSaveName)) {
                throw new StopRequest(DlInfo.STATUS_UNKNOWN_ERROR, "no file name");
            }
            return mDetail.fileSaveName;
        }

        @Override
        public void onStartDownload(DlInfo info) {
            changeState(mDetail, DownloadConst.STATUS_TYPE_DOWNLOADING);
        }

        @Override
        public String getUserAgent(DlInfo info, String url) {
            String agent = System.getProperty("http.agent");
            return TextUtils.isEmpty(agent) ? "msadsdk-download" : agent;
        }

        @Override
        public void onServerResponsed(DlInfo info, String contentType, long totalSize) {
            // The server's size replaces the advertised size and is persisted without a state
            // change, unless the task was deleted meanwhile.
            mDetail.fileSize = totalSize;
            info.setTotalFileSize(totalSize);
            synchronized (mDetail) {
                if (mDetail.currentState != DownloadConst.STATUS_TYPE_DOWNLOAD_DELETED) {
                    mPersistence.save(mDetail);
                }
            }
        }

        @Override
        public void onProgressChanged(DlInfo info) {
            mDetail.downloadFileSize = info.getDownloadedFileSize();
            mDetail.downloadSpeed = info.getDownloadSpeed();
            // Every progress tick goes through changeState, so it is persisted, broadcast and
            // shown as the notification percent.
            changeState(mDetail, DownloadConst.STATUS_TYPE_UPDATE_PROGRESS);
        }

        @Override
        public void onDownloadSucceed(DlInfo info, String filePath) {
            // Prefers the engine's final path. If the file is missing, fileSize keeps its previous
            // value.
            if (!TextUtils.isEmpty(filePath)) {
                mDetail.fileSavePath = filePath;
            }
            File file = new File(mDetail.fileSavePath);
            if (file.exists()) {
                mDetail.fileSize = file.length();
            }
            // The engine task is dropped but the file is kept, because that file is what gets
            // installed. onExit later removes the same id again, which has no further effect.
            mRunning.remove(mDetail.args.downloadid);
            dropTask(mDetail.args.downloadid, false);
            onDownloaded(mDetail);
        }

        @Override
        public void onStatusChanged(DlInfo info, boolean isFinal) {
            // Only final, non-success statuses are handled here; onDownloadSucceed handles
            // success.
            if (!isFinal || info.getDownloadStatus() == DlInfo.STATUS_SUCCESS) {
                return;
            }
            String downloadid = mDetail.args.downloadid;
            // A pending cancel takes priority over the engine's status. cancel stops the thread
            // with the pause control, so the engine itself would report a pause.
            if (mCanceling.remove(downloadid) != null) {
                onCanceled(mDetail);
            } else if (info.getDownloadStatus() == DlInfo.STATUS_PAUSED
                    || info.getDownloadStatus() == DlInfo.STATUS_WAITING_TO_RETRY
                    || info.getDownloadStatus() == DlInfo.STATUS_WAITING_FOR_NETWORK) {
                changeState(mDetail, DownloadConst.STATUS_TYPE_DOWNLOAD_PAUSED);
            } else {
                // Any other final status counts as a failure. The engine task and its temp data
                // are dropped, so a retry starts from zero.
                mDetail.downloadFailTimes += 1;
                dropTask(downloadid, true);
                if (DEBUG) {
                    Log.d(TAG, "download failed " + downloadid + " status " + info.getDownloadStatus() + " " + info.getErrorInfo());
                }
                changeState(mDetail, DownloadConst.STATUS_TYPE_DOWNLOAD_FAILED);
            }
        }

        @Override
        public void onExit(DlInfo info) {
            // Runs when the thread finishes, whatever the outcome, and frees the id so start can
            // launch the task again.
            mRunning.remove(mDetail.args.downloadid);
        }
    }
}
