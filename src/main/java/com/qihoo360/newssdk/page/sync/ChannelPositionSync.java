/*
 * Process-wide, in-memory map from channel to its last scroll position; nothing is persisted, and
 * writes with a null channel are ignored.
 */
package com.qihoo360.newssdk.page.sync;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 各频道列表上次浏览到的位置，回到该频道时恢复。
 */
public class ChannelPositionSync {

    private static final ConcurrentHashMap<String, Integer> sPositions = new ConcurrentHashMap<String, Integer>();

    public static void setPosition(String channel, int position) {
        if (channel != null) {
            sPositions.put(channel, position);
        }
    }

    /** 没有记录时为 null */
    public static Integer getPosition(String channel) {
        // Returns a boxed value, so callers must check for null before unboxing.
        return channel == null ? null : sPositions.get(channel);
    }
}
