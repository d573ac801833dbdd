/*
 * Keeps three values in one SharedPreferences file through AdSharedPref: a download count, the
 * time of the last pull and the time of the last pull that found no tasks. Each getter returns 0
 * when the file is unavailable or the key was never written, and each setter does nothing in that
 * case. Writes use commit(), so they reach disk on the caller's thread before the setter returns.
 */
package com.qihoo.msadsdk.download.support;

import android.content.SharedPreferences;

import com.qihoo.msadsdk.sp.AdSharedPref;

/**
 * 下载次数及拉取时间的存储
 *
 */
public class DownloadStatus {

    private static final String FILE_NAME = "game_insert_screen_download_status";
    private static final String KEY_LAST_PULL_TIME = "last_pull_time";
    private static final String KEY_LAST_NOTASK_PULL_TIME = "last_notask_pull_time";
    private static final String KEY_DOWNLOAD_COUNT = "download_count";

    public static int getDownloadCount() {
        int cnt = 0;
        SharedPreferences pref = AdSharedPref.getSharedPreferences(FILE_NAME);
        if (pref != null) {
            cnt = pref.getInt(KEY_DOWNLOAD_COUNT, 0);
        }
        return cnt;
    }

    public static void setDownloadCount(int cnt) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences(FILE_NAME);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(KEY_DOWNLOAD_COUNT, cnt);
            editor.commit();
        }
    }

    public static long getLastPullTime() {
        long time = 0;
        SharedPreferences pref = AdSharedPref.getSharedPreferences(FILE_NAME);
        if (pref != null) {
            time = pref.getLong(KEY_LAST_PULL_TIME, 0);
        }
        return time;
    }

    public static void setLastPullTime(long time) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences(FILE_NAME);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(KEY_LAST_PULL_TIME, time);
            editor.commit();
        }
    }

    // 上次下载列表为空的时间
    public static long getLastNotaskPullTime() {
        long time = 0;
        SharedPreferences pref = AdSharedPref.getSharedPreferences(FILE_NAME);
        if (pref != null) {
            time = pref.getLong(KEY_LAST_NOTASK_PULL_TIME, 0);
        }
        return time;
    }

    public static void setLastNotaskPullTime(long time) {
        SharedPreferences pref = AdSharedPref.getSharedPreferences(FILE_NAME);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(KEY_LAST_NOTASK_PULL_TIME, time);
            editor.commit();
        }
    }
}
