/*
 * Names the on-disk cache layout (a base folder, a versioned subfolder, and folders for downloaded
 * templates and serialized objects), caps each folder's file count and size, and gives the prefix
 * for preference storage names.
 */
package com.qihoo360.newssdk.apull;

/**
 * apull静态存储的配置项
 */
public class ApullStorageConst {
    public static final String SDK_BASE_DIR = "newssdk"; //cache基础路径
    public static final String CACHE_VERSION = "cache_v2"; //cache文件夹版本
    public static final String TEMPLATE_CACHE_DIR = "template"; //模板下载目录
    public static final String OBJECT_CACHE_DIR = "liteobj"; // 点金对象序列化存储目录

    public static final int TEMPLAGE_CACHE_MAX_COUNT = 3000; // 模版下载目录最大文件数
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes; the object cache cap below works out to 2,097,152
     * bytes.
     */
    public static final int TEMPLATE_CACHE_MAX_SIZE = 30 * 1024 * 1024; //模版下载目录文件大小

    public static final int OBJECT_CACHE_MAX_COUNT = 300; // 模版文件的1/10
    public static final int OBJECT_CACHE_MAX_SIZE = 2 * 1024 * 1024;

    public static final String PREF_PREFIX = "chargescreen_"; // pref存储文件前缀

}
