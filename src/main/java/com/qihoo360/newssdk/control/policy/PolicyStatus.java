/*
 * Persists policy-query state in the apull_policy_status preference file through PrefWrapper: a
 * bucket key, the last query time, and the last policies and filters as strings. Every key is
 * prefixed with NewsSDK.getApullSdkVersion(), so values saved under one SDK version are not found
 * under another and the getters return their defaults. Nothing is cached in memory; every call
 * goes to preferences.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

public class PolicyStatus {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "PolicyStatus";

    /**
     * Preference file name shared by all four keys.
     */
    private static final String XML_FLIE = "apull_policy_status";

    /**
     * Each suffix is appended to the version string to form a key, e.g. the version followed by
     * _time holds the query time.
     */
    private static final String KEY_SUFFIX = "_key";
    private static final String TIME_SUFFIX = "_time";
    private static final String POLICYS_SUFFIX = "_policys";
    private static final String FILTERS_SUFFIX = "_filters";

    public static void setBuketKey(final Context context, int key) {
        if (DEBUG) {
            Log.d(TAG, "setBuketKey key:" + key);
        }
        PrefWrapper.setInt(context, NewsSDK.getApullSdkVersion() + KEY_SUFFIX, key, XML_FLIE);
    }

    public static int getBuketKey(final Context context) {
        // Returns -1 when no key has been stored for the current version.
        int value = PrefWrapper.getInt(context, NewsSDK.getApullSdkVersion() + KEY_SUFFIX, -1, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getBuketKey value:" + value);
        }
        return value;
    }

    public static void setLastQueryTime(final Context context, long ts) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueryTime ts:" + ts);
        }
        PrefWrapper.setLong(context, NewsSDK.getApullSdkVersion() + TIME_SUFFIX, ts, XML_FLIE);
    }

    public static long getLastQueryTime(final Context context) {
        // Returns 0 when no query time has been stored for the current version.
        long value = PrefWrapper.getLong(context, NewsSDK.getApullSdkVersion() + TIME_SUFFIX, 0, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueryTime value:" + value);
        }
        return value;
    }

    public static void setLastQueryedPolicys(final Context context, String policys) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueryedPolicys policys:" + policys);
        }
        PrefWrapper.setString(context, NewsSDK.getApullSdkVersion() + POLICYS_SUFFIX, policys, XML_FLIE);
    }

    public static String getLastQueryedPolicys(final Context context) {
        // Returns null when nothing has been stored for the current version.
        String value = PrefWrapper.getString(context, NewsSDK.getApullSdkVersion() + POLICYS_SUFFIX, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueryedPolicys value:" + value);
        }
        return value;
    }

    public static void setLastQueryedFilters(final Context context, String policys) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueryedFilters policys:" + policys);
        }
        // Stored under the _filters key, separate from the string kept by setLastQueryedPolicys.
        PrefWrapper.setString(context, NewsSDK.getApullSdkVersion() + FILTERS_SUFFIX, policys, XML_FLIE);
    }

    public static String getLastQueryedFilters(final Context context) {
        String value = PrefWrapper.getString(context, NewsSDK.getApullSdkVersion() + FILTERS_SUFFIX, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueryedFilters value:" + value);
        }
        return value;
    }
}
