/*
 * Returns the external storage root path from the platform API, or null when it can't be obtained.
 */
package com.qihoo360.mobilesafe.utils.device;

import android.os.Environment;

public class StorageDeviceUtils {

    /** 系统接口给出的外部存储根目录；取不到时返回 null */
    public static String getSDPathBySDKApi() {
        try {
            java.io.File dir = Environment.getExternalStorageDirectory();
            return dir == null ? null : dir.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
