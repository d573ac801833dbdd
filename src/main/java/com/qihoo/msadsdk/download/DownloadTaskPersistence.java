/*
 * Keeps download tasks in an insertion-ordered map keyed by downloadid and mirrors each change to
 * TaskUtil's store, restoring stored tasks on construction. getDetail is the entry point for new
 * requests and creates a record only for a start. save and remove are called by the download
 * manager on each state change or deletion. All map access is synchronized on the map.
 */
package com.qihoo.msadsdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.download.support.TaskUtil;
import com.qihoo360.newssdk.NewsSDK;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载任务的持久化：内存中按 downloadid 保存任务，每次状态变化写入 TaskUtil 的存储，
 * 创建时从存储恢复上次的任务。
 */
public class DownloadTaskPersistence {
    private static final String TAG = "DownloadTaskPersistence";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String DOWNLOAD_DIR = "download";

    private final Context mContext;
    private final Map<String, DownloadDetail> mTasks = new LinkedHashMap<String, DownloadDetail>();

    public DownloadTaskPersistence(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        List<DownloadDetail> details = TaskUtil.restoreTasks();
        synchronized (mTasks) {
            for (DownloadDetail detail : details) {
                // Restored entries without arguments or a downloadid are skipped, since they
                // cannot be keyed.
                if (detail.args != null && !TextUtils.isEmpty(detail.args.downloadid)) {
                    mTasks.put(detail.args.downloadid, detail);
                }
            }
        }
        if (DEBUG) {
            Log.d(TAG, "restored tasks:" + mTasks.keySet());
        }
    }

    /**
     * 所有任务（副本）
     */
    public Map<String, DownloadDetail> getAllTask() {
        synchronized (mTasks) {
            return new LinkedHashMap<String, DownloadDetail>(mTasks);
        }
    }

    /**
     * 取操作对应的任务。开始下载（opType 1）时没有任务或任务已删除则按参数新建；其余操作只取已有任务，没有时返回 null
     */
    public DownloadDetail getDetail(int opType, String downloadid, DownloadArgs args) {
        if (TextUtils.isEmpty(downloadid)) {
            return null;
        }
        synchronized (mTasks) {
            DownloadDetail detail = mTasks.get(downloadid);
            // A deleted record counts as absent for a start, so starting again after a delete
            // builds a fresh task. A start also needs a non-empty file_url.
            if ((detail == null || detail.currentState == DownloadConst.STATUS_TYPE_DOWNLOAD_DELETED) && opType == 1 && args != null && !TextUtils.isEmpty(args.file_url)) {
                detail = new DownloadDetail();
                detail.args = args;
                detail.fileSize = args.size;
                detail.fileSaveName = buildFileName(args);
                File dir = new File(mContext.getFilesDir(), DOWNLOAD_DIR);
                detail.fileSavePath = new File(dir, detail.fileSaveName).getAbsolutePath();
                // A new task begins in the download state and is written to storage immediately,
                // before any download runs.
                detail.currentState = DownloadConst.STATUS_TYPE_DOWNLOAD;
                detail.currentStateTs = System.currentTimeMillis();
                mTasks.put(downloadid, detail);
                TaskUtil.saveTask(downloadid, detail.toJsonString());
            } else if (detail != null && args != null && !TextUtils.isEmpty(args.file_url)) {
                // 新的参数（如新的下载地址）替换旧的
                detail.args = args;
            }
            return detail;
        }
    }

    private static String buildFileName(DownloadArgs args) {
        // 每个下载一个文件：同一应用的两条广告（不同地址）不共用
        return args.downloadid.replaceAll("[^A-Za-z0-9._-]", "_") + ".apk";
    }

    /**
     * 记录任务的新状态
     */
    public void save(DownloadDetail detail) {
        if (detail == null || detail.args == null || TextUtils.isEmpty(detail.args.downloadid)) {
            return;
        }
        synchronized (mTasks) {
            mTasks.put(detail.args.downloadid, detail);
        }
        // The store write happens outside the map lock. A caller such as changeState holds the
        // detail's lock instead.
        TaskUtil.saveTask(detail.args.downloadid, detail.toJsonString());
    }

    /**
     * 删除任务记录
     */
    public void remove(String downloadid) {
        synchronized (mTasks) {
            mTasks.remove(downloadid);
        }
        TaskUtil.removeTask(downloadid);
    }

    /**
     * Clears only the in-memory map; stored records remain and are restored next time.
     */
    public void destroy() {
        synchronized (mTasks) {
            mTasks.clear();
        }
    }
}
