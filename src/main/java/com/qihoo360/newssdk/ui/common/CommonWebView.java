/*
 * WebView used by SDK pages. Every constructor removes the interfaces the platform injects on API
 * 11 through 16. Callers that need only some page callbacks subclass the nested
 * CommonWebViewClient and pass it to the overloaded setWebViewClient, which wraps it in a real
 * WebViewClient. On API 17, fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled is meant to
 * be called before JavaScript is enabled.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

/**
 * SDK 内网页的公共 WebView。
 * 去掉系统默认注入的 js 接口，提供辅助功能注入异常的规避，以及只需重写部分回调的 {@link CommonWebViewClient}。
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context) {
        super(context);
        removeUnsafeInterfaces();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeUnsafeInterfaces();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeUnsafeInterfaces();
    }

    /**
     * 系统在 4.2 以下默认注入的接口可被网页利用，移除之
     */
    private void removeUnsafeInterfaces() {
        // The lower bound is API 11 because removeJavascriptInterface first appears there. The
        // upper bound stops before API 17, the 4.2 release named in the doc comment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * 4.2.1 上辅助功能开启时 setJavaScriptEnabled 会在辅助功能注入里抛异常。
     * 先把本进程的辅助功能状态关掉，之后再开启 js 即可。
     */
    public void fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled() {
        // Only API 17 (Android 4.2) takes this path; every other level returns at once.
        if (Build.VERSION.SDK_INT != 17) {
            return;
        }
        try {
            AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Nothing needs to be done when accessibility is already off for this process.
            if (am == null || !am.isEnabled()) {
                return;
            }
            // setState is not public API, so it is looked up by reflection. Invoking it with 0 is
            // what the doc comment relies on to turn this process's accessibility state off, and
            // any failure is swallowed below.
            Method setState = AccessibilityManager.class.getDeclaredMethod("setState", int.class);
            setState.setAccessible(true);
            setState.invoke(am, 0);
        } catch (Throwable e) {
            // 反射失败时保持原状态
        }
    }

    /**
     * 使用 {@link CommonWebViewClient}：调用方只重写关心的回调。
     */
    public void setWebViewClient(final CommonWebViewClient client) {
        // This is an overload, not an override, so the plain WebViewClient setter still exists and
        // would replace this wrapper. The anonymous client forwards four callbacks to client,
        // which must not be null because each forward dereferences it.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The subclass's answer is returned unchanged, so true stops the WebView from
                // loading the URL itself.
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The base WebViewClient call runs first and the forwarded callback second;
                // onPageFinished and onReceivedError keep the same order.
                super.onPageStarted(view, url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * 由 {@link #setWebViewClient(CommonWebViewClient)} 转发的网页回调，默认行为与系统 WebViewClient 相同。
     */
    public static class CommonWebViewClient {

        /**
         * The defaults mirror WebViewClient: false lets the WebView load the URL, and the other
         * callbacks do nothing.
         */
        protected boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        protected void onPageFinished(WebView view, String url) {
        }

        protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }
}
