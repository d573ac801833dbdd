/*
 * Persists download tasks as JSON strings in a SharedPreferences file, one entry per task key.
 * saveTask writes or overwrites an entry, removeTask deletes one, getTask parses one, and
 * restoreTasks parses every entry and returns them ordered by state timestamp.
 * DownloadDetail.createFromJsonString is the parser for every read, so stored values must be in
 * the JSON form it reads.
 */
package com.qihoo.msadsdk.download.support;

import android.content.SharedPreferences;
import android.util.Log;

import com.qihoo.msadsdk.download.DownloadDetail;
import com.qihoo.msadsdk.sp.AdSharedPref;
import com.qihoo360.newssdk.NewsSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 任务维护
 *
 */
public class TaskUtil {

    private static final String TAG = "TaskUtil";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final String XML_FILE = "game_insert_screen_download_task_v2";

    /**
     * 保存一个下载任务到本地 value为下载任务的json
     *
     * @param key  key
     * @param value json
     */
    public static void saveTask(String key, String value) {
        if (DEBUG)
            Log.d(TAG, "saveTask key:" + key + " value:" + value);
        SharedPreferences sp = AdSharedPref.getSharedPreferences(XML_FILE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the task is on disk when this returns. Saving under an
        // existing key replaces the old JSON.
        editor.commit();
    }

    /**
     * 删除一个下载任务
     *
     * @param key
     */
    public static void removeTask(String key) {
        if (DEBUG)
            Log.d(TAG, "removeTask key:" + key);
        SharedPreferences sp = AdSharedPref.getSharedPreferences(XML_FILE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 获取某个下载任务的信息
     *
     * @param key key
     */
    public static DownloadDetail getTask(String key) {
        if (DEBUG)
            Log.d(TAG, "getTask key:" + key);
        SharedPreferences sp = AdSharedPref.getSharedPreferences(XML_FILE);
        // A missing key passes null to the parser, and the result then depends on
        // createFromJsonString.
        String json = sp.getString(key, null);
        return DownloadDetail.createFromJsonString(json);
    }

    @SuppressWarnings("unchecked")
    public static List<DownloadDetail> restoreTasks() {
        if (DEBUG)
            Log.d(TAG, "restoreTasks");
        List<DownloadDetail> list = new ArrayList<DownloadDetail>();
        SharedPreferences sp = AdSharedPref.getSharedPreferences(XML_FILE);
        if (sp != null) {
            Map<String, ?> map = sp.getAll();
            if (map != null && map.size() > 0) {
                // Only String values are parsed, and entries the parser rejects are dropped, so
                // the list can be shorter than the file.
                for (Object obj : map.values()) {
                    if (obj instanceof String) {
                        DownloadDetail detail = DownloadDetail.createFromJsonString((String) obj);
                        if (detail != null) {
                            list.add(detail);
                        }
                    }
                }
            }
        }

        // Sorting puts the oldest currentStateTs first. The order of getAll is not defined, and
        // Collections.sort is stable, so tasks with equal timestamps keep that undefined order.
        Collections.sort(list, COMPARATOR);
        return list;
    }

    private static final Comparator<DownloadDetail> COMPARATOR = new Comparator<DownloadDetail>() {
        @Override
        public int compare(DownloadDetail taskInfo, DownloadDetail taskInfo1) {
            // Long.compare gives ascending order, e.g. 100 before 250, without the overflow that
            // subtracting two timestamps and casting to int could cause.
            return Long.compare(taskInfo.currentStateTs, taskInfo1.currentStateTs);
        }
    };

}
