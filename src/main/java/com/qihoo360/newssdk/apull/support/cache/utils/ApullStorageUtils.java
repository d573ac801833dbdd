/*
 * Picks the directory for the SDK's cache files, preferring shared external storage and falling
 * back to app-internal storage. getCacheDirectory checks the media state and the write permission,
 * and only then asks getExternalCacheDir to build and create the external folder. A null from that
 * step, or from the system, drops to the next option.
 */
package com.qihoo360.newssdk.apull.support.cache.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ApullStorageUtils {
    private static final String TAG = "NEWS_SDK_CACHE";

    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Never returns null. The order is the external folder when mounted and permitted, then
     * context.getCacheDir(), then a fixed path built from the package name, which this code does
     * not create.
     */
    public static File getCacheDirectory(Context context) {
        String state = "";
        // If reading the state throws, state stays empty, fails the MEDIA_MOUNTED test, and
        // internal storage is used.
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError e) { // CHECKSTYLE IGNORE
            // continue
        }

        File appCacheDir;
        if (Environment.MEDIA_MOUNTED.equals(state) && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        } else {
            appCacheDir = null;
        }

        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache_v2/";
            Log.w(TAG, "Can't define system cache directory! " + cacheDirPath + " will be used.");
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Builds <external root>/360/newssdk/<package>/cache_v2 and creates it on first use, adding a
     * .nomedia marker so media scanners skip it. Returns null only when mkdirs fails; a failed
     * marker write is logged and the directory is still returned.
     */
    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "360"), "newssdk");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache_v2");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w(TAG, "Unable to create external cache directory");
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) { // CHECKSTYLE IGNORE
                Log.i(TAG, "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    /**
     * Without this grant the external folder is never tried, even when media is mounted.
     */
    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

}
