package com.qihoo360.newssdk.utils;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * storage util, work with sdcard
 */
public class SdCardUtils {

    /**
     * Cached after the first successful lookup. It stays null while storage is unmounted, so later
     * calls retry.
     */
    private static String sBasePath = null;
    private static String TEMP_DIR = "360/temp/";

    public static String getBasePath() {
        if (sBasePath == null) {
            String sdPath = getSDPathBySDKApi();
            if (sdPath != null){
                sBasePath = pathAppend(sdPath, TEMP_DIR);
                makeSurePathExists(sBasePath);
            }
        } else {
            // Recreates the directory if it was deleted. When storage is unmounted, the cached
            // path is still returned.
            if (Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                makeSurePathExists(sBasePath);
            }
        }
        return sBasePath;
    }

    /**
     * Null if the state cannot be read or storage is not mounted.
     */
    public static String getSDPathBySDKApi() {
        String status = null;
        try {
            status = android.os.Environment.getExternalStorageState();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(status)) {
            return null;
        }
        if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return android.os.Environment.getExternalStorageDirectory()
                    .toString();
        } else {
            return null;
        }
    }


    /**
     * append a sub path to the parent path, no check the dir exist or not
     * @return the joined path
     */
    public static String pathAppend(String parent, String newDirName) {
        // Nulls count as empty: pathAppend(null, "x") gives "/x", and pathAppend("/sdcard",
        // "360/temp/") gives "/sdcard/360/temp/".
        if (parent == null) {
            parent = "";
        }
        if (newDirName == null) {
            newDirName = "";
        }
        StringBuilder sBuffer = new StringBuilder(parent);
        if (!parent.endsWith("/"))
            sBuffer.append('/');
        sBuffer.append(newDirName);
        return sBuffer.toString();
    }

    /**
     * check if the path exists, if not try to makedir
     * @return true, if the path is a directory or os mkdir the path successfully,
     *         or false.
     */
    public static boolean makeSurePathExists(String path) {
        File filePath = new File(path);
        if (filePath.isDirectory()) {
            return true;
        }
        if (!filePath.exists()) {
            return filePath.mkdirs();
        }
        // a file (not a directory) already exists at this path
        return false;
    }

    /**
     * create new photo uri from file
     */
    public static Uri newPictureUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * create new photo path
     */
    public static String getNewPhotoPath() {
        // Relies on TEMP_DIR ending in "/". The result is <base>/360/temp/<millis>.jpg,
        // or null when storage is not mounted.
        String basePath = getBasePath();
        if (basePath == null) {
            return null;
        }
        return basePath + System.currentTimeMillis() + ".jpg";
    }
}
