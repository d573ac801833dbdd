/*
 * Persists the token JSON as a single string in a preferences file and rebuilds a NewsSdkToken
 * from it on each getToken call; saveToken stores the text unchecked, so validity is only judged
 * when reading.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import org.json.JSONObject;

/**
 * 开放平台的 access token，以服务端返回的 data 对象（加上 create_ts）原样保存。
 * createTs 与 expiresIn 都是秒。
 */
public class NewsSdkToken {

    private static final String PREF_FILE_NAME = "newssdk_token";
    private static final String KEY_TOKEN = "token";

    public String accessToken;
    public long expiresIn;
    public long createTs;

    /** 保存 token 的 JSON；空串表示作废 */
    public static void saveToken(String jsonString) {
        PrefWrapper.setString(NewsSDK.getContext(), KEY_TOKEN, jsonString, PREF_FILE_NAME);
    }

    /** 没有保存或内容无法解析时返回 null */
    public static NewsSdkToken getToken() {
        String json = PrefWrapper.getString(NewsSDK.getContext(), KEY_TOKEN, "", PREF_FILE_NAME);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            NewsSdkToken token = new NewsSdkToken();
            token.accessToken = jo.optString("access_token");
            // A missing expires_in or create_ts reads as 0, yet the token is still returned as
            // long as access_token is non-empty.
            token.expiresIn = jo.optLong("expires_in");
            token.createTs = jo.optLong("create_ts");
            if (TextUtils.isEmpty(token.accessToken)) {
                return null;
            }
            return token;
        } catch (Exception e) {
            return null;
        }
    }
}
