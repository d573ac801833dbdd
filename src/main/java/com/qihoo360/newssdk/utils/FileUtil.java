/*
 * Reads and writes whole text files, and prefetches the images an Apull ad shows through the
 * shared FileDownloadManager. getMaterialUrls collects each ad's image URLs, skipping empties and
 * duplicates. downloadMaterials requests only the URLs not yet cached, and isMaterialsDownloaded
 * reports ready only when all of them are cached. Download callbacks go to one static listener
 * that only writes debug logs, so no caller is notified when a download finishes. Readiness is
 * found by calling isMaterialsDownloaded.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.support.download.FileDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写，以及广告素材（图片）的预下载。
 */
public class FileUtil {

    /** 读出整个文件；文件不存在或读失败时为 null */
    public static String readFileToString(File file, String charset) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Bytes are collected first and decoded once at the end. This way a multi-byte
            // character split across two 4096-byte reads is not broken.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            // An unsupported charset name throws here and, like any read error, yields null.
            return new String(bos.toByteArray(), charset);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, so the stream is closed even when the read fails.
            IoUtils.closeSilently(in);
        }
    }

    /** 以内容覆盖文件，成功返回 true */
    public static boolean writeToFile(String content, File file) {
        if (file == null || content == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            // Missing parent directories are created first. If that fails, the FileOutputStream
            // constructor throws and the method returns false.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Opening without append truncates an existing file, which is what makes this an
            // overwrite.
            out = new FileOutputStream(file);
            // Always encoded as UTF-8, so reading the file back should pass "UTF-8" to
            // readFileToString.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    /** 广告中要展示的图片地址 */
    static List<String> getMaterialUrls(ApullTemplateBase base) {
        List<String> urls = new ArrayList<String>();
        // Any other template type, and null, gives an empty list because instanceof is false.
        if (base instanceof TemplateApullApp && ((TemplateApullApp) base).app_list != null) {
            for (ApullAppItem item : ((TemplateApullApp) base).app_list) {
                // Each app item contributes its large image if present and otherwise its normal
                // image. An empty result is dropped by addUrl.
                addUrl(urls, TextUtils.isEmpty(item.large_image_url) ? item.image_url : item.large_image_url);
            }
        } else if (base instanceof TemplateApullMv && ((TemplateApullMv) base).mv_list != null) {
            for (ApullMvItem item : ((TemplateApullMv) base).mv_list) {
                // Mv items without adm or its native part add nothing. img is used before
                // linked_img, so each item adds at most one URL.
                if (item.adm != null && item.adm._native != null) {
                    if (item.adm._native.img != null) {
                        addUrl(urls, item.adm._native.img.url);
                    } else if (item.adm._native.linked_img != null) {
                        addUrl(urls, item.adm._native.linked_img.url);
                    }
                }
            }
        }
        return urls;
    }

    private static void addUrl(List<String> urls, String url) {
        // The contains check keeps two items that share an image from being requested twice.
        if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
            urls.add(url);
        }
    }

    /**
     * Shared by every material download. It only logs, so a finished or failed download changes no
     * state here.
     */
    private static final FileDownloadManager.Listener MATERIAL_LISTENER = new FileDownloadManager.Listener() {
        @Override
        public void onDownloadStart(String fileUrl) {
            LogX.logDebug("FileUtil", "material download start " + fileUrl);
        }

        @Override
        public void onDownloadSuccess(String fileUrl, String filePath) {
            LogX.logDebug("FileUtil", "material downloaded " + fileUrl + " -> " + filePath);
        }

        @Override
        public void onDownloadFail(String fileUrl) {
            LogX.logDebug("FileUtil", "material download failed " + fileUrl);
        }
    };

    /** 把广告的图片下载到本地缓存，已下载的跳过 */
    public static void downloadMaterials(Context context, ApullTemplateBase base) {
        for (String url : getMaterialUrls(base)) {
            // Only URLs that are already cached are skipped. Whether a repeat request for a URL
            // still downloading is merged is up to FileDownloadManager.
            if (FileDownloadManager.getInstance().getDownloadedFile(url) == null) {
                FileDownloadManager.getInstance().download(context, url, MATERIAL_LISTENER);
            }
        }
    }

    /** 广告的图片都已在本地时为 true；没有图片的广告也算已就绪 */
    public static boolean isMaterialsDownloaded(Context context, ApullTemplateBase base) {
        // Null counts as not ready here, whereas downloadMaterials simply does nothing for null.
        if (base == null) {
            return false;
        }
        for (String url : getMaterialUrls(base)) {
            if (FileDownloadManager.getInstance().getDownloadedFile(url) == null) {
                return false;
            }
        }
        return true;
    }
}
