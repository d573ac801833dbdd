/*
 * WebView for ad pages that drives three optional sibling views from page events: a loading
 * indicator, a retry view and a progress bar. The web client records errors and, when a page
 * finishes, posts a page-ready message through a WeakHandler; handleMsg then reveals the page. An
 * error hides the page and shows the retry view instead. The chrome client feeds progress into the
 * bar. http(s) links reload here with the loading state shown, while tel:/sms: links and downloads
 * go to external activities. Views attached with the build* setters only react to events that
 * arrive after they are set.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.ILoadingView;
import com.qihoo360.newssdk.utils.WebViewResourceHelper;
import com.qihoo360.newssdk.video.widget.WeakHandler;

public class AdWebView extends CommonWebView implements WeakHandler.IWeakHandleMsg {
    /**
     * Read once from the SDK flag when the class loads; it only gates stack-trace printing.
     */
    public static boolean DEBUG = NewsSDK.isDebug();

    private WeakHandler mWeakHandler;
    /**
     * Set by onReceivedError and cleared only by reload(). While it is true, onPageFinished posts
     * no ready message, so the retry view stays up.
     */
    private boolean isError = false;
    private static final int MSG_PAGE_READY = 1;

    /**
     * Target for scaling page progress. It stays 100 unless a bar with a positive max is attached.
     */
    private int progressMax = 100;
    private ProgressBar mProgressBar;
    private View mReloadView;
    private ILoadingView mLoading;

    public AdWebView(Context context) {
        super(context);
        init();
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor. Installs the web client, the chrome client and the download
     * listener, then enables JavaScript and DOM storage, a wide viewport, no zoom and UTF-8 as the
     * default encoding.
     */
    private void init() {
        mWeakHandler = new WeakHandler(this);
        setWebViewClient(new NewsWebViewClient());
        setWebChromeClient(new NewsWebChromeClient());
        setDownloadListener(new NewsDownLoadListener());
        WebSettings setting = getSettings();
        try {
            setting.setJavaScriptEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setSupportZoom(false);
            setting.setUseWideViewPort(true);
            setting.setDefaultTextEncodingName("UTF-8");
        } catch (Exception e) {
            // Work around the accessibility injector failing when JavaScript is enabled, then retry
            fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            setting.setJavaScriptEnabled(true);
        }
        try {
            WebViewResourceHelper.addChromeResourceIfNeeded(getContext());
        } catch (Exception e) {
            // 抽取系统Webview中的资源 容易出错 要catch
        }
    }

    /**
     * A bar whose max is zero or below is ignored for scaling, and progressMax stays 100.
     */
    public AdWebView buildProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
        if (null != mProgressBar) {
            int max = mProgressBar.getMax();
            if (max > 0) {
                progressMax = max;
            }
        }
        return this;
    }

    public AdWebView buildRetryView(View view) {
        mReloadView = view;
        return this;
    }

    public AdWebView buildLoadingView(ILoadingView view) {
        mLoading = view;
        return this;
    }

    /**
     * Error state: the loading indicator is stopped and gone, the page is invisible but keeps its
     * layout space, and the retry view is shown.
     */
    private void onWebViewError() {
        if (mLoading != null) {
            mLoading.stopLoading();
            mLoading.setVisibility(GONE);
        }
        setVisibility(INVISIBLE);
        if (null != mReloadView) {
            mReloadView.setVisibility(VISIBLE);
        }
    }

    /**
     * Ready state: the indicator is stopped and gone, the page is shown and the retry view is
     * hidden. It runs only from the MSG_PAGE_READY message.
     */
    private void onWebViewReady() {
        if (mLoading != null) {
            mLoading.stopLoading();
            mLoading.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
        if (null != mReloadView) {
            mReloadView.setVisibility(GONE);
        }
    }

    /**
     * Public so callers can show the loading state before the first load. The page stays hidden
     * until the ready message arrives.
     */
    public void onWebViewLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(VISIBLE);
            mLoading.startLoading();
        }
        setVisibility(INVISIBLE);
        if (null != mReloadView) {
            mReloadView.setVisibility(GONE);
        }
    }

    /**
     * The page progress (0 to 100) is scaled to the bar's max. The bar shows while below it, and at
     * 100 fades out over 600 ms and is then set GONE; a new load clears the fade.
     */
    private void onWebViewProgress(int progress) {
        if (null != mProgressBar) {
            final ProgressBar bar = mProgressBar;
            // Long math keeps progress times max from overflowing int. With a max of 1000, page
            // progress 45 gives 450, and 100 gives 1000, which starts the fade.
            progress = (int) ((long) progress * progressMax / 100);
            if (progress < progressMax) {
                // Stops any fade left from the last finished load and shows the bar again if that
                // fade had set it GONE.
                bar.clearAnimation();
                if (bar.getVisibility() == GONE) {
                    bar.setVisibility(VISIBLE);
                }
            }
            bar.setProgress(progress);
            if (progress == progressMax) {
                bar.setProgress(progressMax);
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(600);
                // fillAfter keeps the bar transparent from the end of the fade until the listener
                // sets it GONE.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        bar.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                bar.startAnimation(animation);
            }
        }
    }

    private class NewsDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            try {
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Throwable e) { // CHECKSTYLE IGNORE
            }
        }
    }

    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Unsupported-scheme errors are skipped so that custom-scheme links do not flip the
            // view to the retry state.
            if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                isError = true;
                onWebViewError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http/https URLs are loaded in this view with the loading state shown, and false is
            // still returned. tel:/sms: go to an external activity and return true. Anything else,
            // or a throw, returns false and leaves the URL to the WebView.
            if (view != null && url != null) {
                try {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        AdWebView.this.loadUrl(url);
                        onWebViewLoading();
                    } else if (url.startsWith("tel:") || url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                        return true;
                    }
                } catch (Throwable t) {
                    if (DEBUG) {
                        t.printStackTrace();
                    }
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isError) {
                // Removing any pending message first leaves at most one ready message queued. A
                // zero delay runs onWebViewReady on a later turn of the handler's loop, not inside
                // this callback.
                mWeakHandler.removeMessages(MSG_PAGE_READY);
                Message msg = mWeakHandler.obtainMessage(MSG_PAGE_READY);
                mWeakHandler.sendMessageDelayed(msg, 0);
            }
        }
    }

    private class NewsWebChromeClient extends CommonWebChromeClientEx {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            onWebViewProgress(newProgress);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PAGE_READY: {
                onWebViewReady();
                break;
            }
        }
    }

    @Override
    public void reload() {
        // The flag is cleared before reloading so the reloaded page's finish can post the ready
        // message again.
        isError = false;
        super.reload();
    }

}
