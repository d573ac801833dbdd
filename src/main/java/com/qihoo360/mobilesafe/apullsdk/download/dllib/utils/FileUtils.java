/*
 * Makes sure the download directory exists and turns each way of failing into a StopRequest with
 * status 491.
 */
package com.qihoo360.mobilesafe.apullsdk.download.dllib.utils;

import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlInfo;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.StopRequest;

import java.io.File;

public class FileUtils {

    /** 建立下载目录；建不成或同名的不是目录时抛 StopRequest */
    public static void makeDir(String path) throws StopRequest {
        if (path == null || path.length() == 0) {
            throw new StopRequest(DlInfo.STATUS_UNKNOWN_ERROR, "empty save path");
        }
        File dir = new File(path);
        // An existing directory is accepted as is.
        if (dir.isDirectory()) {
            return;
        }
        // A plain file with that name can't become a directory.
        if (dir.exists()) {
            throw new StopRequest(DlInfo.STATUS_UNKNOWN_ERROR, "save path is a file: " + path);
        }
        // mkdirs returns false when another thread created the directory first, so the isDirectory
        // recheck accepts that case.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new StopRequest(DlInfo.STATUS_UNKNOWN_ERROR, "cannot create dir: " + path);
        }
    }
}
