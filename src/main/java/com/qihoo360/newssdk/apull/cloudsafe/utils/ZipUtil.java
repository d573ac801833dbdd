/*
 * Compresses and expands byte arrays with gzip in memory. It also compares two apk files as zip
 * archives, either by their archive comment or by the bytes of their first META-INF .RSA entry.
 * Both comparisons open the two files, close them in finally even on failure, and report any error
 * as false; readAll is the shared stream-to-bytes loop.
 */
package com.qihoo360.newssdk.apull.cloudsafe.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * gzip 压缩/解压，以及两个 apk 文件的比对（注释、签名证书）。
 */
public class ZipUtil {

    public static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(data);
        } finally {
            // Closing writes the gzip trailer, so it must come before toByteArray. Null data
            // throws NullPointerException.
            gzip.close();
        }
        return bos.toByteArray();
    }

    public static byte[] unGZip(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return readAll(gzip);
        } finally {
            gzip.close();
        }
    }

    /**
     * 两个 apk 的 zip 注释（渠道等附加信息）是否相同；任一文件读不了返回 false
     */
    public static boolean isApkNotesEquals(File a, File b) {
        ZipFile za = null;
        ZipFile zb = null;
        try {
            za = new ZipFile(a);
            zb = new ZipFile(b);
            String ca = za.getComment();
            String cb = zb.getComment();
            // Two archives with no comment count as equal.
            return ca == null ? cb == null : ca.equals(cb);
        } catch (Exception e) {
            return false;
        } finally {
            close(za);
            close(zb);
        }
    }

    /**
     * 两个 apk 的签名证书块（META-INF 下的 .RSA）是否相同；任一文件读不了或没有证书返回 false
     */
    public static boolean isApkCertRsaEquals(File a, File b) {
        ZipFile za = null;
        ZipFile zb = null;
        try {
            za = new ZipFile(a);
            zb = new ZipFile(b);
            byte[] ra = readCertRsa(za);
            byte[] rb = readCertRsa(zb);
            // If a has no .RSA entry, the result is false even when b also has none.
            return ra != null && Arrays.equals(ra, rb);
        } catch (Exception e) {
            return false;
        } finally {
            close(za);
            close(zb);
        }
    }

    private static byte[] readCertRsa(ZipFile zip) throws IOException {
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Uppercasing makes the name match case-insensitive. Only the first matching entry in
            // archive order is read.
            String name = entry.getName().toUpperCase();
            if (name.startsWith("META-INF/") && name.endsWith(".RSA")) {
                InputStream in = zip.getInputStream(entry);
                try {
                    return readAll(in);
                } finally {
                    in.close();
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The loop stops at end of stream (-1). The buffer is never empty, so read does not return
        // 0 here.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * Close failures are ignored, so one bad close neither hides the result nor skips closing the
     * other archive.
     */
    private static void close(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
            }
        }
    }
}
