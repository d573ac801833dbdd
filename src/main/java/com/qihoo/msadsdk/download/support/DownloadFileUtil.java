/*
 * Decides whether a download is already complete on disk by checking, in order, the path, the
 * exact byte length and, when one is given, an MD5 hex digest. The cheap length test runs first,
 * so the whole file is read only when the sizes match.
 */
package com.qihoo.msadsdk.download.support;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DownloadFileUtil {

    /**
     * 判断指定下载路径的文件是否已下载完成
     *
     * @param fileSavePath 指定下载路径的文件
     * @param fileTotalSize 文件总长度
     * @param md5 文件md5，为空时不校验
     */
    public static boolean localFileHasDownloaded(String fileSavePath, long fileTotalSize, String md5) {
        // An empty path or a total size of zero or less can never count as finished.
        if(TextUtils.isEmpty(fileSavePath) || fileTotalSize <= 0) {
            return false;
        }

        File file = new File(fileSavePath);
        if (!file.exists()) {
            return false;
        }

        final long fLength = file.length();
        if (fLength != fileTotalSize) {
            return false;
        }

        if (!TextUtils.isEmpty(md5)) {
            String fileMd5 = fileMd5(file);
            // The computed digest is lower-case hex, so the expected value is matched ignoring
            // case and with whitespace trimmed. An unreadable file yields null and fails here.
            if (fileMd5 == null || !fileMd5.equalsIgnoreCase(md5.trim())) {
                return false;
            }
        }

        return true;
    }

    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is streamed in 8 KB chunks, so large APKs are never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xf after the shift keeps negative bytes correct: byte 0xFF (-1)
                // shifts to -1, masks to 15 and prints 'f', so every byte gives exactly two hex
                // digits.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any read or digest error becomes null rather than an exception, and the caller
            // treats null as a mismatch.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
