/*
 * Persists the time of the last ad policy query in a dedicated preferences file. The key is the
 * apull SDK version plus "_time", so each version keeps its own timestamp.
 */
package com.qihoo360.newssdk.apull.control.defaultad.support;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.video.net.Logger;

public class LocalAdStatus {

    private static final String TAG = "LocalAdStatus";

    private final static String XML_FLIE = "chargescreen_localad_status";

    private final static String TIME_SUFFIX = "_time";

    public static void setLastQueryTime(Context context, long ts) {
        Logger.d(TAG, "setLastQueryTime ts:" + ts);
        PrefWrapper.setLong(context, NewsSDK.getApullSdkVersion() + TIME_SUFFIX, ts, XML_FLIE);
    }

    /**
     * Returns 0 when no time has been stored for the current SDK version.
     */
    public static long getLastQueryTime(Context context) {
        long value = PrefWrapper.getLong(context, NewsSDK.getApullSdkVersion() + TIME_SUFFIX, 0, XML_FLIE);
        Logger.d(TAG, "getLastQueryTime value:" + value);
        return value;
    }
}
