/*
 * Base WebChromeClient for SDK pages that handles page alerts and location requests itself instead
 * of asking the user.
 */
package com.qihoo360.newssdk.ui.common;

import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * SDK 网页的 WebChromeClient 基类：网页的 alert 直接确认，不弹系统对话框；不向网页提供定位。
 */
public class CommonWebChromeClientEx extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Confirming the result and returning true closes the alert at once, so the script
        // continues and no system dialog appears.
        result.confirm();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Every origin is denied, and the last false means the denial is not remembered, so the
        // page may ask again.
        callback.invoke(origin, false, false);
    }
}
