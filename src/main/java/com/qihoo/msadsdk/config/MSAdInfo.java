/*
 * Picks ad position IDs for a key by rotating through a given array of positions. The last index
 * is kept in SharedPreferences, so the rotation carries across calls and process restarts.
 */
package com.qihoo.msadsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.List;

abstract class MSAdInfo {
    @NonNull
    static String getBannerPosID(@NonNull Context ctx, @NonNull String key, @NonNull MSAdPos[] adPositions) {
        final MSAdPos adPos = getNextAdPosOfKey(ctx, key, "banner", adPositions);
        // Yields an empty string rather than null when no position is picked.
        return adPos != null ? adPos.bannerPosID : "";
    }

    @NonNull
    static String getSplashPosID(@NonNull Context ctx, @NonNull String key, @NonNull MSAdPos[] adPositions) {
        final MSAdPos adPos = getNextAdPosOfKey(ctx, key, "splash", adPositions);
        return adPos != null ? adPos.splashPosID : "";
    }

    /**
     * Round robin over adPositions. The last index is stored per key and styleKey, so banner and splash
     * rotate separately. With length 3 the stored -1 gives 0, then 1, 2, 0. adPositions must be non-empty.
     */
    @Nullable
    static MSAdPos getNextAdPosOfKey(@NonNull Context ctx, @NonNull String key, @NonNull String styleKey, @NonNull MSAdPos[] adPositions) {
        final SharedPreferences pref = ctx.getSharedPreferences("APP_ID_" + key, Context.MODE_PRIVATE);
        int id = pref.getInt(styleKey, -1);
        id = (id + 1) % adPositions.length;
        pref.edit().putInt(styleKey, id).apply();
        // A stored negative index can make id negative: a stored -5 with length 3 gives -4 % 3 =
        // -1, so null is returned and -1 is stored, and the next call then gives 0.
        return id >= 0 && id < adPositions.length ? adPositions[id] : null;
    }

    @Nullable
    static List<Pair<Integer, Integer>> getSupportedSizes() {
        return null;
    }
}
