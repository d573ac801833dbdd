/*
 * Records per-media update counts keyed by media id and request htm, with the current request htm
 * stored under its own key.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 关注媒体的更新数：每个媒体按请求的 htm 记下更新数，"-1" 表示已看过。
 */
public class MediaUpdateCount {

    private static final String XML = "newssdk_media_update";
    private static final String KEY_REQUEST_HTM = "request_htm";

    public static void putRequestHtm(Context context, String htm) {
        PrefWrapper.setString(context, KEY_REQUEST_HTM, htm, XML);
    }

    public static String getRequestHtm(Context context) {
        return PrefWrapper.getString(context, KEY_REQUEST_HTM, "", XML);
    }

    public static void put(Context context, String id, String htm, String num) {
        // The key is id, "_" and htm, so a new htm starts fresh counts for every media.
        PrefWrapper.setString(context, id + "_" + htm, num, XML);
    }

    /**
     * 同一 htm 下已记录过的以记录为准（看过为 "-1"），否则为服务端给的更新数。
     */
    public static String getNum(Context context, String id, String htm, String update) {
        String stored = PrefWrapper.getString(context, id + "_" + htm, null, XML);
        // Example: after put(ctx, "m", "h1", "-1"), getNum(ctx, "m", "h1", "5") returns "-1",
        // while getNum(ctx, "m", "h2", "5") returns "5", since nothing is stored under "m_h2".
        return stored != null ? stored : update;
    }
}
