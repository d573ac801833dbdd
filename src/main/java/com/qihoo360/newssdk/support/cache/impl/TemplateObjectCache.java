/*
 * Keeps template JSON by id in an in-memory LRU and in one file per id. put writes both, and get
 * reads memory only. getFromFile reads the file and puts the text back into memory, so callers try
 * get first and use getFromFile on a miss.
 */
package com.qihoo360.newssdk.support.cache.impl;

import android.util.LruCache;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.IoUtils;
import com.qihoo360.newssdk.utils.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;

/**
 * 模板 JSON 的缓存：内存中保留最近 MAX_MEMORY_COUNT 个，同时写一份文件（缓存目录下
 * newssdk_templates/，文件名为 id 的 MD5），内存中没有时可从文件读回。
 */
public class TemplateObjectCache {

    private static final int MAX_MEMORY_COUNT = 200;
    /**
     * With no sizeOf override each entry counts as 1, so the limit is 200 templates whatever their
     * length. The 201st evicts the least recently used one, whose file stays.
     */
    private static final LruCache<String, String> sMemory = new LruCache<String, String>(MAX_MEMORY_COUNT);

    public static void put(String id, String json) {
        if (id == null || json == null) {
            return;
        }
        sMemory.put(id, json);
        File file = fileOf(id);
        // With no context or no usable directory, the template is kept in memory only.
        if (file == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            // A failed write closes the stream and deletes the file, so no partial JSON is left
            // for getFromFile to read.
            IoUtils.closeSilently(out);
            file.delete();
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    /** 只查内存，没有时为 null */
    public static String get(String id) {
        if (id == null) {
            return null;
        }
        return sMemory.get(id);
    }

    /** 读文件副本，读到后放回内存；没有时为 null */
    public static String getFromFile(String id) {
        File file = id == null ? null : fileOf(id);
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            String json = new String(bos.toByteArray(), "UTF-8");
            sMemory.put(id, json);
            return json;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeSilently(in);
        }
    }

    private static File fileOf(String id) {
        if (NewsSDK.getContext() == null) {
            return null;
        }
        File dir = new File(NewsSDK.getContext().getCacheDir(), "newssdk_templates");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, Md5Util.md5(id));
    }
}
