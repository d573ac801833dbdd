/*
 * Chooses between two copies of a named config file: one in the app's files directory and one
 * among the assets. The downloaded copy's timestamp is the SharedPreferences entry written by
 * extractTimestampForFile, or else the file's modification time. The bundled copy's timestamp is
 * the package's last update time. openLatestInputFile opens whichever copy is newer, and a
 * timestamp of 0 means that copy is absent.
 */
package com.qihoo.msadsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 配置文件工具类：同名文件可以随包（assets）带，也可以从云端下载到 files 目录，
 * 按时间戳取较新的一份
 */
public class PackageFilesUtil {
    /**
     * Name of the preferences file; inside it, each key is a config file name mapped to its
     * recorded time in milliseconds.
     */
    private static final String PREF_FILE_TIMESTAMP = "ms_ad_file_timestamp";

    /**
     * 记录 files 目录下文件的时间戳（文件替换完成后调用）
     */
    public static void extractTimestampForFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // Recording 0 for a missing file clears any old time, so a file that later appears at that
        // name falls back to lastModified.
        long ts = file.exists() ? System.currentTimeMillis() : 0;
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_TIMESTAMP, Context.MODE_PRIVATE);
        sp.edit().putLong(fileName, ts).apply();
    }

    /**
     * files 目录下文件的时间戳，文件不存在时为 0
     */
    public static long getFileTimestamp(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A directory with that name counts as missing.
        if (!file.exists() || !file.isFile()) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_TIMESTAMP, Context.MODE_PRIVATE);
        long ts = sp.getLong(fileName, 0);
        return ts > 0 ? ts : file.lastModified();
    }

    /**
     * 随包文件的时间戳（包的更新时间），assets 中没有该文件时为 0
     */
    public static long getBundleTimestamp(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The asset was opened only to prove it exists; taking the max with 1 keeps an
            // existing asset from reading as absent even when lastUpdateTime is 0.
            return Math.max(info.lastUpdateTime, 1);
        } catch (Exception e) {
            return 0;
        } finally {
            IoStreamUtils.closeSilently(in);
        }
    }

    /**
     * 打开较新的一份：files 目录下的文件或 assets 中随包的文件，都没有时返回 null
     */
    public static InputStream openLatestInputFile(Context context, String fileName) {
        long fileTs = getFileTimestamp(context, fileName);
        long bundleTs = getBundleTimestamp(context, fileName);
        try {
            // On a tie the downloaded file wins. Example: a file recorded at 5000 with the package
            // updated at 3000 opens the file; a package updated at 6000 opens the asset instead.
            if (fileTs > 0 && fileTs >= bundleTs) {
                return new FileInputStream(new File(context.getFilesDir(), fileName));
            }
            if (bundleTs > 0) {
                return context.getAssets().open(fileName);
            }
        } catch (IOException e) {
            LogUtils.LogE("openLatestInputFile " + fileName + " " + e);
        }
        return null;
    }
}
