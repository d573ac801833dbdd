/*
 * Reads the host app's login state through the LoginInterface registered with NewsSDK. Both public
 * methods ask the host again on every call. A missing interface, a null Bundle or an empty QID is
 * treated as logged out.
 */
package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.LoginInterface;

/**
 * 宿主登录状态：是否已登录，和请求用的 Q、T cookie。
 */
public class LoginUtil {

    private static Bundle loginInfo(Context context) {
        LoginInterface loginInterface = NewsSDK.getLoginInterface();
        // The second argument to getLoginInfo is always null here.
        return loginInterface == null ? null : loginInterface.getLoginInfo(context, null);
    }

    public static boolean isLogin(Context context) {
        Bundle b = loginInfo(context);
        return b != null && !TextUtils.isEmpty(b.getString(LoginInterface.KEY_LOGININFO_QID));
    }

    /** 未登录时为 null */
    public static String buildCookie(Context context) {
        Bundle b = loginInfo(context);
        if (b == null || TextUtils.isEmpty(b.getString(LoginInterface.KEY_LOGININFO_QID))) {
            return null;
        }
        // Only QID is checked before building the cookie. For example, Q value a and T value b
        // give "Q=a;T=b;".
        return "Q=" + b.getString(LoginInterface.KEY_LOGININFO_Q) + ";T=" + b.getString(LoginInterface.KEY_LOGININFO_T) + ";";
    }
}
