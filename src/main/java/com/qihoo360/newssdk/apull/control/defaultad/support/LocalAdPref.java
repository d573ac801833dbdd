/*
 * Stores ad JSON strings by key in one preferences file through PrefWrapper, with set, get, bulk
 * read and clear-all operations.
 */
package com.qihoo360.newssdk.apull.control.defaultad.support;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import java.util.ArrayList;
import java.util.List;

public class LocalAdPref {

    /**
     * The file name includes the apull SDK version, so each SDK version reads and writes its own
     * store.
     */
    private final static String XML_FLIE = "chargescreen_localad_pref_" + NewsSDK.getApullSdkVersion();

    public static void setLocalAd(Context context, String key, String value) {
        PrefWrapper.setString(context, key, value, XML_FLIE);
    }

    /**
     * Removes keys one at a time, because the wrapper exposes only key listing and single-key
     * removal.
     */
    public static void clearLocalAds(Context context) {
        for (String key : PrefWrapper.getKeys(context, XML_FLIE)) {
            PrefWrapper.removeKey(context, key, XML_FLIE);
        }
    }

    public static String getLocalAd(Context context, String key) {
        return PrefWrapper.getString(context, key, null, XML_FLIE);
    }

    /**
     * Always returns a list, possibly empty. Empty keys and empty or missing values are skipped.
     */
    public static List<String> getAllLocalAds(Context context) {
        List<String> adStrList = new ArrayList<>();
        String[] keys = PrefWrapper.getKeys(context, XML_FLIE);
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    String adStr = PrefWrapper.getString(context, key, null, XML_FLIE);
                    if (!TextUtils.isEmpty(adStr)) {
                        adStrList.add(adStr);
                    }
                }
            }
        }
        return adStrList;
    }

}
