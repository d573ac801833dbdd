/*
 * Keeps the feed token text and two paging timestamps in one preference file through PrefWrapper,
 * using the SDK's global context. createList in TtNewsItem saves the refresh and load times after
 * each response, and reads the load time to tell whether one was ever saved.
 */
package com.qihoo360.newssdk.tt.model;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

public class TtSpHelper {

    private static final String PREF_FILE_NAME = "newssdk_file_ttiao_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TIME = "refresh_time";
    private static final String KEY_LOAD_TIME = "load_time";

    /**
     * Empty text is ignored, so a stored token is never cleared here.
     */
    public static void saveToken(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            PrefWrapper.setString(NewsSDK.getContext(), KEY_TOKEN, jsonString, PREF_FILE_NAME);
        }
    }

    public static TokenModel getToken() {
        String jsonString = PrefWrapper.getString(NewsSDK.getContext(), KEY_TOKEN, "", PREF_FILE_NAME);
        return TokenModel.createToken(jsonString);
    }

    public static void saveRefreshTime(long timestamp) {
        PrefWrapper.setLong(NewsSDK.getContext(), KEY_REFRESH_TIME, timestamp, PREF_FILE_NAME);
    }

    public static long getRefreshTime() {
        // Falls back to the current time in whole seconds when nothing is saved.
        return PrefWrapper.getLong(NewsSDK.getContext(), KEY_REFRESH_TIME, System.currentTimeMillis() / 1000, PREF_FILE_NAME);
    }

    public static void saveLoadTime(long timestamp) {
        PrefWrapper.setLong(NewsSDK.getContext(), KEY_LOAD_TIME, timestamp, PREF_FILE_NAME);
    }

    public static long getLoadTime() {
        // Falls back to 0, which createList treats as no load time saved yet.
        return PrefWrapper.getLong(NewsSDK.getContext(), KEY_LOAD_TIME, 0, PREF_FILE_NAME);
    }
}
