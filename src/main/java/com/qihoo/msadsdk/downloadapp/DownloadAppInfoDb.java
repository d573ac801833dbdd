/*
 * Persists download task records as JSON strings in a private SharedPreferences file, one entry
 * per task key (DownloadHelper uses appId + "|" + appkey). Every method is static synchronized on
 * the class, so calls through here run one at a time. Single-task reads and writes go through
 * DownloadAppInfo.create and toJsonString. The bulk readers parse every stored string, skip
 * non-strings and entries that create rejects, and return lists sorted newest starttime first.
 * getAllTasksForRedownload and getAllTasksForNetChange also mark in-progress tasks as failed
 * (state 7); the first saves that change, while the second changes only the returned objects and
 * only for stale tasks.
 */
package com.qihoo.msadsdk.downloadapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadAppInfoDb {
    private static final String XML_DOWNLOAD_FILE = "download_task_app_info";

    public static final String TAG = "AD_TEST_Db";

    /**
     * Sorts by starttime in descending order: a task with starttime 200 comes before one with 100,
     * so the newest task is first in each returned list.
     */
    private static final Comparator<DownloadAppInfo> COMPARATOR = new Comparator<DownloadAppInfo>() {
        public int compare(DownloadAppInfo lhs, DownloadAppInfo rhs) {
            /**
             * 降序排序
             */
            return rhs.starttime < lhs.starttime ? -1 : (rhs.starttime == lhs.starttime ? 0 : 1);
        }
    };

    /**
     * Overwrites any entry under the same key, and commit writes the change synchronously.
     * toJsonString also stamps a null starttime on info before it is stored.
     */
    public static synchronized void saveTask(Context ctx, String key, DownloadAppInfo info) {
        try {
            SharedPreferences pre = ctx.getSharedPreferences(XML_DOWNLOAD_FILE, Context.MODE_PRIVATE);
            Editor e = pre.edit();
            e.putString(key, info.toJsonString());
            e.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null key is ignored; removing a key that is not stored has no effect.
     */
    public static synchronized void removeTask(Context ctx, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            SharedPreferences pre = ctx.getSharedPreferences(XML_DOWNLOAD_FILE, Context.MODE_PRIVATE);
            Editor e = pre.edit();
            e.remove(key);
            e.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent (getString gives null, which create rejects) or when the
     * stored record fails create's checks.
     */
    public static synchronized DownloadAppInfo getTask(Context ctx, String key) {
        DownloadAppInfo info = null;
        try {
            SharedPreferences pre = ctx.getSharedPreferences(XML_DOWNLOAD_FILE, Context.MODE_PRIVATE);
            String jsonStr = pre.getString(key, null);
            info = DownloadAppInfo.create(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * Counts stored tasks in state 3 (paused) or 4 (downloaded). Non-string and unparseable
     * entries are skipped, and an empty file gives 0.
     */
    public static synchronized int getPauseedAppNum(Context ctx) {
        int appNum = 0;
        SharedPreferences pre = ctx.getSharedPreferences(XML_DOWNLOAD_FILE, Context.MODE_PRIVATE);
        Map<?, ?> mp = pre.getAll();
        if (mp != null && mp.size() > 0) {
            Iterator<?> iterator = mp.values().iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj != null && (obj instanceof String)) {
                    DownloadAppInfo info = DownloadAppInfo.create((String) obj);
                    if (info != null && (info.state == 3 || info.state == 4)) {
                        appNum++;
                    }
                }
            }
        }
        return appNum;
    }

    /**
     * Every valid task still in state 0, 1 or 2 is rewritten as 7 (failed) and saved, regardless
     * of its age. The returned list holds these updated objects, so callers see them all as retry
     * candidates.
     */
    public static synchronized List<DownloadAppInfo> getAllTasksForRedownload(Context ctx) {
        List<DownloadAppInfo> allInfoList = new ArrayList<DownloadAppInfo>();
        SharedPreferences pre = ctx.getSharedPreferences(XML_DOWNLOAD_FILE, Context.MODE_PRIVATE);
        Map<?, ?> mp = pre.getAll();
        if (mp != null && mp.size() > 0) {
            Iterator<?> iterator = mp.values().iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj != null && (obj instanceof String)) {
                    DownloadAppInfo info = DownloadAppInfo.create((String) obj);
                    if (info == null) {
                        continue;
                    }
                    if (info.state == 0 || info.state == 1 || info.state == 2) {
                        info.state = 7;
                        // The key is rebuilt from the record rather than taken from the map entry.
                        // The nested call to saveTask works because a Java synchronized lock is
                        // reentrant and this thread already holds the class lock.
                        saveTask(ctx, info.appId + "|" + info.appkey, info);
                    }
                    allInfoList.add(info);
                }
            }
        }

        Collections.sort(allInfoList, COMPARATOR);

        return allInfoList;
    }

    /**
     * Reads the stored tasks without changing their state; DownloadHelper.cancelSameApp uses this
     * list to find tasks for the same package.
     */
    public static synchronized List<DownloadAppInfo> getAllTasksInfo(Context ctx) {
        List<DownloadAppInfo> allInfoList = new ArrayList<DownloadAppInfo>();
        SharedPreferences pre = ctx.getSharedPreferences(XML_DOWNLOAD_FILE, Context.MODE_PRIVATE);
        Map<?, ?> mp = pre.getAll();
        if (mp != null && mp.size() > 0) {
            Iterator<?> iterator = mp.values().iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj != null && (obj instanceof String)) {
                    DownloadAppInfo info = DownloadAppInfo.create((String) obj);
                    if (info != null) {
                        allInfoList.add(info);
                    }
                }
            }
        }

        Collections.sort(allInfoList, COMPARATOR);

        return allInfoList;
    }

    /**
     * Unlike getAllTasksForRedownload, it marks a task as 7 only when its starttime is more than
     * 30 seconds old, and it changes only the returned objects without saving them.
     */
    public static synchronized List<DownloadAppInfo> getAllTasksForNetChange(Context ctx) {
        List<DownloadAppInfo> allInfoList = new ArrayList<DownloadAppInfo>();
        SharedPreferences pre = ctx.getSharedPreferences(XML_DOWNLOAD_FILE, Context.MODE_PRIVATE);
        Map<?, ?> mp = pre.getAll();
        if (mp != null && mp.size() > 0) {
            Iterator<?> iterator = mp.values().iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj != null && (obj instanceof String)) {
                    DownloadAppInfo info = DownloadAppInfo.create((String) obj);
                    if (info == null) {
                        continue;
                    }
                    long now = System.currentTimeMillis();
                    long startTime = info.starttime;
                    // Example: a state 2 task stamped 45000 ms ago is treated as failed, while one
                    // stamped 20000 ms ago keeps its state. DownloadHelper's progress and start
                    // callbacks refresh starttime, so an active download stays inside the window.
                    if (now - startTime > 30 * 1000) {
                        if (info.state == 0 || info.state == 1 || info.state == 2) {
                            info.state = 7;
                        }
                    }

                    allInfoList.add(info);
                }
            }
        }

        Collections.sort(allInfoList, COMPARATOR);

        return allInfoList;
    }

}
