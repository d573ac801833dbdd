/*
 * Keeps three millisecond timestamps for each scene-channel id: the last time it was entered, the
 * last refresh and the last cache clean. All three live in one preferences file, each under its
 * own prefix followed by the id. Each getter returns 0 when nothing is stored or there is no
 * Context.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 每个场景频道（id 为场景与频道组成的键）上次进入、刷新和清理缓存的时间，毫秒。
 */
public class SceneChannelStatus {

    private static final String XML = "newssdk_scene_channel";

    public static long getLastEnterSceneChannelTs(Context context, String id) {
        // The prefix keeps the three values for one id apart: the id "a_b" is stored under
        // "enter_a_b", "refresh_a_b" and "clean_a_b".
        return PrefWrapper.getLong(context, "enter_" + id, 0, XML);
    }

    public static void setLastEnterSceneChannelTs(Context context, String id, long ts) {
        PrefWrapper.setLong(context, "enter_" + id, ts, XML);
    }

    public static long getLastRefreshSceneChannelTs(Context context, String id) {
        return PrefWrapper.getLong(context, "refresh_" + id, 0, XML);
    }

    public static void setLastRefreshSceneChannelTs(Context context, String id, long ts) {
        PrefWrapper.setLong(context, "refresh_" + id, ts, XML);
    }

    public static long getLastCleanCacheTs(Context context, String id) {
        return PrefWrapper.getLong(context, "clean_" + id, 0, XML);
    }

    public static void setLastCleanCacheTs(Context context, String id, long ts) {
        PrefWrapper.setLong(context, "clean_" + id, ts, XML);
    }
}
