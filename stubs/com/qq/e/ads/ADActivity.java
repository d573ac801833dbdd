// Stand-in for the GDT ad SDK's com.qq.e.ads.ADActivity (not served by any registry):
// the SDK's own landing page for ads opened in the inner browser. The manifest declares it
// through the project's subclass com.qihoo.msadplugin.GDTActivity.
package com.qq.e.ads;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开广告落地页：intent 的 data 是落地页地址，用一个 WebView 显示；没有地址就关闭。
 */
public class ADActivity extends Activity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent() == null ? null : getIntent().getData();
        if (data == null) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(data.toString());
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
