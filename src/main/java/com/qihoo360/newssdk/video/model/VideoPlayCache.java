/*
 * Keeps VideoInfoData by id in a lazily created, process-wide singleton. Because MAXSIZE is 1,
 * putInfoCache empties the map before each insert, so only the last stored entry survives.
 */
package com.qihoo360.newssdk.video.model;

import java.util.HashMap;

/** 播放内容的信息cache */

public class VideoPlayCache {
    private static VideoPlayCache instance;
    private static Object lock = new Object();
    private final int     MAXSIZE = 1; // 缓存的最大长度。
    private HashMap<String, VideoInfoData> cacheMap;

    public static VideoPlayCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VideoPlayCache();
                }
            }
        }
        return instance;
    }

    public VideoPlayCache() {
        cacheMap = new HashMap<String, VideoInfoData>();
    }

    /**
     * Example: with "a" cached, putInfoCache("b", d) clears "a" first, so getInfoData("a") then
     * returns null.
     */
    public void putInfoCache(String id, VideoInfoData data) {
        if (cacheMap.size() >= MAXSIZE) {
            cacheMap.clear();
        }
        cacheMap.put(id, data);
    }

    public VideoInfoData getInfoData(String id) {
        return cacheMap.get(id);
    }

    public void clear() {
        cacheMap.clear();
    }
}
