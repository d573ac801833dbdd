/*
 * Base WebViewClient for SDK pages that keeps web links inside the same WebView and does not load
 * pages with certificate errors.
 */
package com.qihoo360.newssdk.ui.common;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 网页的 WebViewClient 基类：http/https 链接留在本 WebView 中打开，证书错误时不继续加载。
 */
public class CommonWebViewClientEx extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // For http or https, loading here and returning true keeps navigation in this view. A null
        // URL or any other scheme returns false and gets the WebView's default handling.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            view.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() stops the load instead of proceeding past the certificate error.
        handler.cancel();
    }
}
