/*
 * Hosts news detail pages in a WebView and turns the page's console output into a command channel
 * between the page and native code. setNews configures settings, the user agent and login cookies,
 * then loads the page. After that, each console message goes through handleMessage, which either
 * runs a native action (opening native pages, sharing, ad requests, favourites, follow state) or
 * answers the page by evaluating a "javascript:" callback through loadUrlForJs. The inner
 * WebViewClient and chrome client drive the loading, error and ready views and the title bar, and
 * a WeakHandler delivers delayed size and page-ready messages. Most methods read mWebInfoData,
 * mActivity or mTitleBar, so setNews has to run first.
 */
package com.qihoo360.newssdk.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.h5Ad.H5NativeBridge;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.WebViewTextSizeManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.sync.LoginStatusManager;
import com.qihoo360.newssdk.control.sync.LoginSyncInterface;
import com.qihoo360.newssdk.control.sync.ShareStatusManager;
import com.qihoo360.newssdk.control.sync.ShareSyncInterface;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.CommentInfoPage;
import com.qihoo360.newssdk.page.NewsImagePage;
import com.qihoo360.newssdk.page.NewsNativeWebPage;
import com.qihoo360.newssdk.page.NewsVideoPage;
import com.qihoo360.newssdk.page.NewsWebViewPage;
import com.qihoo360.newssdk.page.helper.NewsPortalMediaNoView;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.ShareNewsUtilV2;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.guide.AlertFollowGuidePopupWindow;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.IPUtil;
import com.qihoo360.newssdk.utils.ImmersiveUtils;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.UrlFilter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the login and share sync callbacks so results from those managers can be pushed back
 * into the page. It also implements the weak-handler callback so delayed messages reach handleMsg
 * without the handler holding a strong reference to the view.
 */
public class NewsWebView extends CommonWebView implements LoginSyncInterface, ShareSyncInterface, WeakHandler.IWeakHandleMsg {

    private static final String TAG = "NewsWebView";

    /**
     * Read once at class load; passed to setWebContentsDebuggingEnabled in setNews, so remote
     * debugging follows the SDK debug flag.
     */
    private static final Boolean DEBUG = NewsSDK.isDebug();

    /**
     * Message code for the one-shot size report posted from onSizeChanged; arg1 carries the width
     * and arg2 the height.
     */
    private static final int MSG_INITSIZE = 0xF1;
    /**
     * Message code that leads to onWebViewReady; onPageFinished posts it with a 0 ms or 1000 ms
     * delay.
     */
    private static final int MSG_PAGE_READY = 1;

    /**
     * Gets the first look at every console message; returning true stops the built-in dispatch in
     * handleMessage for that message.
     */
    public interface WebMessageHandler {
        public boolean handleWebMessage(WebView webview, String message);
    }

    /**
     * Host callbacks: the title comes from onReceivedTitle, the URL from onWebViewLoading when it
     * differs from mPreUrl, and page-finished only from non-redirect, error-free loads.
     */
    public interface IWebContentChanged {
        public void onTitleChanged(String title);

        public void onUrlChanged(String url);

        public void onPageFinished(String url);
    }

    /**
     * Receives the first usable width and height of the view; handleMsg clears the listener after
     * one call, so it fires at most once per registration.
     */
    public interface OnWebSizeInitListener {
        void onWebSizeDone(int width, int height);
    }

    private OnWebSizeInitListener sizeInitListener;
    private WebMessageHandler webMessagehandler;
    private IWebContentChanged mContentListener;
    /**
     * Null until the page sends a $news_details message, and reset to null by setNews. Sharing,
     * the share-parameter path and the report builders all depend on it being filled.
     */
    private ShareNewsData mNewsData;
    /**
     * Nearest DragRightDownLayout ancestor, found lazily on the first $gestureClose message and
     * cached for later ones.
     */
    private DragRightDownLayout dragContainer;

    private boolean isSupportCmtListNative;
    /**
     * Name of a page function that receives true or false from the share callbacks; when it is
     * empty those callbacks do nothing.
     */
    private String mShareCallback = null;
    private CommonTitleBar mTitleBar = null;
    /**
     * Holds "javascript:<fn>(" once the page registers with $scrollEventListener;
     * callWebScrollEvent appends the scroll value and the closing parenthesis.
     */
    private String scrollCallBackPrefix;
    private ProgressBar mProgressBar;
    private View mReloadView;
    private ILoadingView mLoading;
    Activity mActivity;
    Intent mSourceIntent;
    private String mActivityName;

    /**
     * Height threshold for the size report; init replaces the 2000 default with the screen height
     * from DensityUtil.
     */
    private int initEnoughSize = 2000;
    /**
     * Last URL this view navigated to. It is compared with new URLs to decide whether to clear the
     * title bar and whether to notify onUrlChanged.
     */
    private String mPreUrl = null;
    /**
     * Title-bar mode supplied by the host through setActivityTitleMode; values 1, 2 and 3 select
     * different attention-icon, header-height and scroll behaviour in the methods below.
     */
    private int mActivityTitleMode;
    String mClaimGuideUrl;

    /**
     * URL substrings; loading any URL that contains one sets backToFinish, so Back closes the page
     * instead of walking the history.
     */
    private ArrayList<String> mSpecialBackList = new ArrayList<String>();

    private WeakHandler mWeakHandler;

    private String mTitle;
    private String mUrl;

    // 广告数据回传给h5
    private H5NativeBridge.H5SyncListener syncApullListener = new H5NativeBridge.H5SyncListener() {
        // Ad results from H5NativeBridge are pushed into page functions by concatenating the
        // argument into the script. adData is inserted through JSONObject.toString, while text and
        // progress are inserted as given, so they must already be valid script expressions.
        @Override
        public void apullOnAdResponse(JSONObject adData) {
            loadUrlForJs("javascript:apullOnAdResponse(" + adData + ")");
        }

        @Override
        public void apullUpdateText(String text) {
            loadUrlForJs("javascript:apullUpdateText(" + text + ")");
        }

        @Override
        public void apullUpdateProgress(String progress) {
            loadUrlForJs("javascript:apullUpdateProgress(" + progress + ")");
        }
    };

    /**
     * All three constructors call init after the superclass constructor, so the clients, the
     * handler and the back-list entries exist before any page loads.
     */
    public NewsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsWebView(Context context) {
        super(context);
        init();
    }


    /**
     * Seeds the special back list, installs this class's WebViewClient, chrome client and download
     * listener, and creates the weak handler that onSizeChanged and onPageFinished post to.
     */
    private void init() {
        mSpecialBackList.add("m.so.com/jump?");
        mSpecialBackList.add("api.look.360.cn/jump?");
        mSpecialBackList.add("m.so.com/index.php?a=newTranscode");

        setWebViewClient(new NewsWebViewClient());
        setWebChromeClient(new NewsWebChromeClient());
        setDownloadListener(new NewsDownLoadListener());
        mWeakHandler = new WeakHandler(this);
        // Later height checks compare against this screen height, so a page that grows past one
        // screen is treated as tall enough straight away.
        initEnoughSize = DensityUtil.getScreenHeight(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Undoes both registrations. The share registration is made in setNews, and the login one only
     * after the page sends $login.
     */
    @Override
    public void destroy() {
        super.destroy();
        ShareStatusManager.unregister(this);
        LoginStatusManager.unregister(this);
    }

    /**
     * Reports the first usable size, counting only growth past 100 px. While the height stays
     * within the threshold, each growth replaces the pending report with one due 450 ms later, so
     * only the last size in a burst is sent. For example, with a threshold of 1920, growth from
     * 800 to 1200 to 1500 sends 1500 after 450 ms. A jump from 1500 to 2400 crosses the threshold
     * and is sent immediately, cancelling the pending delayed report.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeInitListener != null && h > 100 && h > oldh) {
            if (h <= initEnoughSize) {
                mWeakHandler.removeMessages(MSG_INITSIZE);
                Message msg = mWeakHandler.obtainMessage(MSG_INITSIZE);
                msg.arg1 = w;
                msg.arg2 = h;
                mWeakHandler.sendMessageDelayed(msg, 450);
            } else if (h > initEnoughSize && oldh < initEnoughSize) {
                mWeakHandler.removeMessages(MSG_INITSIZE);
                Message msg = mWeakHandler.obtainMessage(MSG_INITSIZE);
                msg.arg1 = w;
                msg.arg2 = h;
                msg.sendToTarget();
            }
        }
    }

    WebInfoData mWebInfoData;
    private String mUa;

    /**
     * Binds the page descriptor and host views, then configures and loads in a fixed order.
     * Settings and the user agent come first, then login cookies, then the URL load, share
     * registration, the loading state and text zoom. The long-press handler is attached last, and
     * the like-change registration 500 ms later. webInfoData and its sceneData must be non-null
     * because both are read before any null check.
     */
    @SuppressLint("NewApi")
    public void setNews(Activity activity, WebInfoData webInfoData, CommonTitleBar titlebar, ProgressBar progressBar, ILoadingView mLoading, View reloadView) {
        mNewsData = null;
        mWebInfoData = webInfoData;
        mTitleBar = titlebar;
        mProgressBar = progressBar;
        this.mLoading = mLoading;
        mReloadView = reloadView;
        mActivity = activity;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);

        // setWebContentsDebuggingEnabled exists only from API 19, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(DEBUG);
        }

        WebSettings settings = this.getSettings();
        // If enabling JavaScript throws, the superclass workaround method runs and the call is
        // retried outside the try block, so a second failure propagates to the caller.
        try {
            settings.setSavePassword(false);
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            settings.setJavaScriptEnabled(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // 动态页面默认单列显示
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // In no-image mode for this scene, images are not fetched automatically; the
        // $to_imagenative handler checks the same flag.
        if (GlobalControlManager.getEnableNoImageModeStatus(
                mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene)) {
            settings.setLoadsImagesAutomatically(false);
        }

        // 设置NewsSDK userAgent
        mUa = settings.getUserAgentString() + " Qihoo NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion();
        // The extended agent is also stored in mUa so getMediaVData reports exactly the string the
        // page sees.
        settings.setUserAgentString(mUa);
        Logger.d(TAG, settings.getUserAgentString());

        // Cookies are written before loadUrl so the very first request already carries the login
        // values when the URL's host passes checkSafeUrl.
        updateLoginInfoToCookie(mWebInfoData.url);

        /* 加载给定的URL */
        loadUrlWithLog(UrlFilter.ReplaceUidAndSign(mWebInfoData.url));

        ShareStatusManager.register(this);

        // 打开网页默认进入加载状态
        onWebViewLoading();

        if (this.mWebInfoData != null && this.mWebInfoData.sceneData != null) {
            // The stored per-scene mode becomes a percentage through getTextZoomWithMode; for
            // example, mode 2 gives 120.
            int mode = WebViewTextSizeManager.getWebViewTextSize(this.mWebInfoData.sceneData.scene, this.mWebInfoData.sceneData.subscene);
            getSettings().setTextZoom(getTextZoomWithMode(mode));
        }

        /* 长按保存or分享图片 */
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    NewsWebView view = (NewsWebView) v;
                    final HitTestResult result = view.getHitTestResult();
                    if (result != null && result.getExtra() != null) {
                        if (result.getType() == HitTestResult.IMAGE_TYPE
                                || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                            final String url = result.getExtra();
                            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                final SaveImageDialog ad = new SaveImageDialog(activity);
                                ad.setUrl(url);
                                ad.show();
                            }
                        }
                    }
                } catch (Throwable e) {
                }
                return false;
            }
        });

        // 注册评论同步api的点赞变化
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CommentsHelper.registerNotifyEvent();
            }
        }, 500);
    }

    /**
     * 更新cookie
     */
    @SuppressLint("NewApi")
    public void syncWebCookie() {
        // Writes a single network-type cookie for the current page, valued "wifi" only when the
        // device is connected over Wi-Fi and "non-wifi" in every other case, including no
        // connection.
        String nettype;
        if (NetUtil.isConnected(getContext()) && NetUtil.isWifiConnected(getContext())) {
            nettype = "360_mse_nettype=wifi";
        } else {
            nettype = "360_mse_nettype=non-wifi";
        }
        // Mixed-content mode and third-party cookie acceptance exist only from API 21, so older
        // devices skip both settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Android API 21 sdk >= Build.VERSION_CODES.LOLLIPOP
            WebSettings webSettings = getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        ArrayList<String> cookies = new ArrayList<String>();
        cookies.add(nettype);
        // Uses the URL from setNews rather than the current page URL, so mWebInfoData must already
        // be set.
        syncCookie(getContext(), mWebInfoData.url, cookies);
    }

    /**
     * 评论交给原生实现
     */
    public void setSupportNativeCmtList(boolean nativeCmtList) {
        isSupportCmtListNative = nativeCmtList;
    }

    public void setOnWebMessageListener(WebMessageHandler htmlHandler) {
        webMessagehandler = htmlHandler;
    }

    /**
     * The listener is one-shot: handleMsg clears it after the first delivery, so a caller that
     * wants another report must register again.
     */
    public void setOnSizeEnoughListener(OnWebSizeInitListener listener) {
        sizeInitListener = listener;
    }

    public void callWebScrollEvent(int scrollY) {
        // Does nothing until the page registers through $scrollEventListener. With the prefix
        // "javascript:onScroll(" and scrollY 120, the evaluated script is
        // "javascript:onScroll(120)".
        if (!TextUtils.isEmpty(scrollCallBackPrefix)) {
            loadUrlForJs(scrollCallBackPrefix + scrollY + ")");
        }
    }

    /**
     * Cookie 同步
     *
     * @param context
     * @param url
     * @param cookies
     */
    @SuppressLint("NewApi")
    private void syncCookie(Context context, String url, ArrayList<String> cookies) {
        // Each cookie string is written four times, once for each fixed parent domain, all with
        // Max-Age 3600 seconds and Path "/". For example, "Q=abc" becomes
        // "Q=abc;Max-Age=3600;Domain=<root>;Path = /" for each root. The final sync flushes the
        // cookie store.
        Logger.d(TAG, "syncCookie");
        Logger.d(TAG, "syncCookie url    : " + url);
        Logger.d(TAG, "syncCookie cookies: " + cookies.size());

        // CookieSyncManager.getInstance throws unless createInstance has been called first, so
        // this call must stay ahead of the sync at the end.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Logger.d(TAG, "cookie1 .so.com     : " + (cookieManager.getCookie(".so.com") != null));
        Logger.d(TAG, "cookie1 .look.360.cn: " + (cookieManager.getCookie(".look.360.cn") != null));

        for (int i = 0; i < cookies.size(); i++) {
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=" + 60 * 60 + ";Domain=.so.com" + ";Path = /");// domain
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=" + 60 * 60 + ";Domain=.look.360.cn" + ";Path = /");// domain
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=" + 60 * 60 + ";Domain=.qihoo.com" + ";Path = /");// domain
            cookieManager.setCookie(url, cookies.get(i) + ";Max-Age=" + 60 * 60 + ";Domain=.360.com" + ";Path = /");// domain
        }

        CookieSyncManager.getInstance().sync();

        Logger.d(TAG, "cookie2 .so.com     : " + (cookieManager.getCookie(".so.com") != null));
        Logger.d(TAG, "cookie2 .look.360.cn: " + (cookieManager.getCookie(".look.360.cn") != null));
    }

    private String getDomain(String url) {
        Logger.d(TAG, "getDomain:" + url);

        if (url.startsWith("https://")) {
            url = url.substring("https://".length());
        } else if (url.startsWith("http://")) {
            url = url.substring("http://".length());
        }

        final int pos = url.indexOf("/");
        if (pos > 0) {
            url = url.substring(0, pos);
        }

        return url;
    }

    // domain 是 root 本身或其子域名
    private static boolean isDomainOf(String domain, String root) {
        // Requires a dot boundary: with root "r.cn", "r.cn" and "m.r.cn" match but "xr.cn" does
        // not.
        return domain.equals(root) || domain.endsWith("." + root);
    }

    /**
     * Returns true only when the host equals one of five fixed root domains or is a subdomain of
     * one. Login cookies and the $getInfoForMediv and $getMonitorData replies are gated on this
     * check.
     */
    private boolean checkSafeUrl(String url) {
        final String domain = getDomain(url);

        Logger.d(TAG, "checkSafeUrl");
        Logger.d(TAG, "checkSafeUrl url   : " + url);
        Logger.d(TAG, "checkSafeUrl domain: " + domain);

        if (isDomainOf(domain, "360.cn")) {
            return true;
        } else if (isDomainOf(domain, "so.com")) {
            return true;
        } else if (isDomainOf(domain, "qihoo.com")) {
            return true;
        } else if (isDomainOf(domain, "360.com")) {
            return true;
        } else if (isDomainOf(domain, "partner-site.example")) {
            return true;
        }
        return false;
    }

    /**
     * 更新Q 和 T 值到Cookie
     */
    private String updateLoginInfoToCookie(String url) {
        // Every failed precondition returns an empty string without writing cookies: empty URL,
        // failed domain check, login unsupported, no login interface, null info bundle, or an
        // empty Q or T value. On success it writes both cookies through syncCookie and returns
        // them as a script object literal, which $getLoginInfo passes straight to the page
        // callback.
        Logger.d(TAG, "updateLoginInfoToCookie");

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!checkSafeUrl(url)) {
            return "";
        }

        if (!NewsSDK.isSupportLogin()) {
            //不需要同步到cookie 传空
            return "";
        }

        LoginInterface loginInterface = NewsSDK.getLoginInterface();
        if (null == loginInterface) {
            return "";
        }

        Bundle info = new Bundle();

        // The interface may hand back a different Bundle or null; the returned value replaces the
        // empty one passed in.
        info = loginInterface.getLoginInfo(getContext(), info);
        if (info != null) {
            String qihu_Q = info.getString("KEY_LOGININFO_Q");
            String qihu_T = info.getString("KEY_LOGININFO_T");

            String cookie_Q = "Q=" + qihu_Q;
            String cookie_T = "T=" + qihu_T;

            // Both values are required; when either is empty, neither cookie is written, even
            // though both strings were already built above.
            if (TextUtils.isEmpty(qihu_Q) || TextUtils.isEmpty(qihu_T)) {
                return "";
            }

            ArrayList<String> cookies = new ArrayList<String>();
            cookies.add(cookie_Q);
            cookies.add(cookie_T);
            syncCookie(getContext(), url, cookies);

            // Keys are unquoted, so the result is a script object literal rather than strict JSON;
            // it is meant only for direct insertion into a script call.
            return "{Q:\"" + qihu_Q + "\", T:\"" + qihu_T + "\"}";
        }

        return "";
    }

    // 转义后作为JS单引号字符串参数
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. String.valueOf turns null into the text "null". For example, it's
        // becomes it\'s, and a newline becomes the two characters backslash and n.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 关注
     *
     * @param zmt_id
     */
    public void attention(String zmt_id) {
        // The id is escaped because it sits inside single quotes in the generated script.
        loadUrlForJs("javascript:sdk.trigger('zmt:callAttention','" + escapeJsString(zmt_id) + "')");
    }

    public void loadUrlWithLog(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        Logger.d(TAG, "loadUrlWithLog:" + targetUrl);
        if (targetUrl.contains("://")
                && !targetUrl.startsWith("https://")
                && !targetUrl.startsWith("http://")) {
            return;
        }

        mScrollState = 0;
        checkBackFinishForUrl(targetUrl);
        Map<String, String> header = new HashMap<>();
        header.put("Referer", mWebInfoData.url);
        loadUrl(targetUrl, header);
    }

    /**
     * 调用JS方法
     */
    public void loadUrlForJs(String jsFunc) {
        // Only strings starting with "javascript:" are evaluated, so every reply path must build
        // that prefix itself.
        if (TextUtils.isEmpty(jsFunc) || !jsFunc.startsWith("javascript:")) {
            return;
        }

        Logger.d(TAG, "loadUrlForJs:" + jsFunc);
        loadUrl(jsFunc);
    }

    /**
     * 页面 onResume 时通知h5
     */
    public void onActivityResume() {
        // Fires the page's sdk.trigger with no arguments so the page can react to the host
        // activity resuming.
        loadUrlForJs("javascript:sdk.trigger()");
    }

    /**
     * 正文页面 隐藏TitleBar
     */
    public void clearTitleBar() {
        // Clears mShowTitle along with hiding the bar, which stops onTopScroll from moving the bar
        // until a new $news_details message turns it back on.
        if (mTitleBar != null) {
            mTitleBar.hideTitle();
            mShowTitle = false;
        }
    }

    public ShareNewsData getNewsData() {
        return mNewsData;
    }

    public WebInfoData getWebInfoData() {
        return mWebInfoData;
    }

    /**
     * Central dispatcher for console messages. Empty messages are ignored and the external handler
     * is asked first. Prefixed commands are then matched in order, and anything unmatched falls
     * through to the callback-style branch. The whole body sits in a Throwable catch, so malformed
     * JSON, a bad number or a missing mWebInfoData silently drops the message.
     */
    public void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        } else {
            Logger.d(TAG, "message === " + message);
        }
        if (webMessagehandler != null) {
            if (webMessagehandler.handleWebMessage(this, message)) {
                return;
            }
        }

        final Context context = getContext();

        try {
            // The state travels as a JSON string and is parsed to int; a non-numeric value throws
            // and drops the message. syncAttention then updates local follow records and the title
            // icon.
            if (message.startsWith("$callAttention:")) {
                String json = message.substring("$callAttention:".length());
                JSONObject jsonObject = new JSONObject(json);
                String id = jsonObject.optString("id");
                int state = Integer.parseInt(jsonObject.getString("state"));

                syncAttention(id, state);
            } else if (message.startsWith("$callAttentionInit:")) {
                // Only the state matters here. The icon changes only for a native web page in
                // title mode 1, or a web view page in mode 1 or 3, the same combinations
                // syncAttention uses.
                String json = message.substring("$callAttentionInit:".length());
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.optString("id");
                int state = Integer.parseInt(jsonObject.getString("state"));
                if ((isNewsNativieWebPage() && mActivityTitleMode == 1)
                        || (isNewsWebViewPage() && (mActivityTitleMode == 3 || mActivityTitleMode == 1))) {
                    changeTitleAttentionState(state);
                }
            } else if (message.startsWith("$news_details:")) {
                // Rebuilds mNewsData from the page's details payload. Missing keys become empty
                // strings through optString, and the share URL is taken from the view's current
                // URL rather than from the payload.
                String payload = message.substring("$news_details:".length());
                JSONObject jsonObject = new JSONObject(payload);
                mNewsData = new ShareNewsData();
                mNewsData.title = jsonObject.optString("title");
                mNewsData.content = jsonObject.optString("content");
                mNewsData.from = jsonObject.optString("from");
                mNewsData.article_id = jsonObject.optString("article_id");
                mNewsData.icon_url = jsonObject.optString("icon_url");
                mNewsData.home_url = jsonObject.optString("home_url");
                mNewsData.claim_url = jsonObject.optString("claim_url");
                mNewsData.first_image_url = jsonObject.optString("first_image_url");
                mNewsData.share_url = jsonObject.optString("share_url");
                mNewsData.type = jsonObject.optString("type");
                mNewsData.zmt_head_img_url = jsonObject.optString("zmt_head_img_url");
                mNewsData.c = jsonObject.optString("c");
                mNewsData.url = getUrl();

                // Dislike.create returns null for a missing or empty array; showDislikeWindow and
                // showClaimWindow treat null as "no options".
                mDislikes = Dislike.create(jsonObject.optJSONArray("dislike"));
                mReports = Dislike.create(jsonObject.optJSONArray("report"));
                mClaimGuideUrl = jsonObject.optString("claim_guide_url");

                Logger.d(TAG, "get share data from h5: " + mNewsData.toJsonString());

                final String url = getUrl();
                // 判断头部展示
                if (mNewsData.checkDataToTitleBar() && url != null) {
                    mTitleBar.setCenterLeftImg(mNewsData.icon_url);
                    mTitleBar.setCenterTextView(mNewsData.from);
                    if (url.contains(".com/zmt?id=")) {
                        mTitleBar.setHomeUrl(this, "");
                    } else {
                        mTitleBar.setHomeUrl(this, mNewsData.home_url);
                    }
                    mShowTitle = true;
                    mScrollState = 0;
                } else {
                    mTitleBar.hideTitle();
                    mShowTitle = false;
                }
                // The same details are handed to whichever of the two page types hosts this view;
                // any other host gets no header update.
                if (isNewsNativieWebPage()) {
                    ((NewsNativeWebPage) mActivity).updateHeaderByNewsDetail(mNewsData);
                } else if (isNewsWebViewPage()) {
                    ((NewsWebViewPage) mActivity).updateHeaderByNewsDetail(mNewsData);
                }
            } else if (message.startsWith("$activeFeedback:")) {
                // Opens the dislike window, which goes straight to the report window when the
                // details carried no dislike options.
                showDislikeWindow();
            } else if (message.startsWith("$closeWindow")) {
                // Finishes only when the view's context is an Activity; a wrapped context leaves
                // the page open.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            } else if (message.startsWith("$gestureClose:")) {
                // Payload "1" enables dragging on the nearest DragRightDownLayout ancestor, and
                // any other payload disables it. When no such ancestor exists the message has no
                // effect, and the search repeats on each message until one is found.
                String payLoad = message.substring("$gestureClose:".length());
                if (dragContainer == null) {
                    ViewParent viewParent = this.getParent();
                    while (viewParent != null) {
                        if (viewParent instanceof DragRightDownLayout) {
                            dragContainer = (DragRightDownLayout) viewParent;
                            break;
                        }
                        viewParent = viewParent.getParent();
                    }
                }
                if ("1".equals(payLoad)) {
                    if (dragContainer != null)
                        dragContainer.setDragEnable(true, false);
                } else {
                    if (dragContainer != null)
                        dragContainer.setDragEnable(false, false);
                }
            } else if (message.startsWith("$to_imagenative:")) {
                // The payload goes to the native image page unchanged, together with the scene as
                // JSON. In no-image mode the request is ignored. The later scene dereference runs
                // even when the json guard above was false, in which case the throw is swallowed.
                String payLoad = message.substring("$to_imagenative:".length());
                String json = null;
                if (mWebInfoData != null && mWebInfoData.sceneData != null) {
                    json = mWebInfoData.sceneData.toJsonString();
                }

                if (!GlobalControlManager.getEnableNoImageModeStatus(
                        mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene)) {
                    NewsImagePage.startPageWithImageDetail(getContext(), payLoad, json);
                }
            } else if (message.startsWith("$toWebNative:")) {
                // The payload is parsed as a WebInfoData, whose scene is replaced by this page's
                // scene before the jump, so scene reporting carries through.
                String payLoad = message.substring("$toWebNative:".length());
                NewsWebView.WebInfoData webInfoData = NewsWebView.WebInfoData.createFromJson(payLoad);
                webInfoData.sceneData = mWebInfoData.sceneData;
                ActionJump.actionJumpWebByWebInfo(context, webInfoData);
            } else if (message.startsWith("$toCommentNative:")) {
                // Opens the native comment page for this article's raw URL and report id in the
                // current scene.
                CommentInfoPage.launch(mActivity, 1, null, mWebInfoData.rawurl, mWebInfoData.rptid, false, mWebInfoData.sceneData);
            } else if (message.startsWith("is360SeSupportLocalShare&") && (NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2())) {
                // Probe reply for local sharing. The text after "&" is the callback name, and the
                // length check skips the reply when that name is empty. The branch only runs when
                // either share version is enabled.
                String jsCallback = message.substring("is360SeSupportLocalShare&".length());
                if (jsCallback != null && message.length() > "is360SeSupportLocalShare&".length()) {
                    loadUrlForJs("javascript:" + jsCallback + "(true)");
                }
            } else if (message.startsWith("$to_videonative:")) {
                String payLoad = message.substring("$to_videonative:".length());
                NewsVideoPage.startWithData(getContext(), payLoad, mWebInfoData.sceneData);
            } else if (message.startsWith("ShareParams") && (NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2())) {
                // The Base64 part is taken between the first "=" and the last "&". For example, in
                // "ShareParams4X=AAAA&f" the "=" is at index 13 and the "&" at 18, so "AAAA" is
                // decoded. The bytes are Base64-decoded, URL-decoded as UTF-8 and parsed as JSON.
                // A parse failure drops the message before any share starts.
                int paramsStart = message.indexOf("=");
                int paramsEnd = message.lastIndexOf("&");
                if (paramsStart > 0 && paramsEnd > paramsStart && paramsEnd < message.length()) {
                    String paramsBase64 = message.substring(paramsStart + 1, paramsEnd);
                    String params = URLDecoder.decode(new String(Base64.decode(paramsBase64, Base64.DEFAULT)), "UTF-8");
                    Logger.d(TAG, "json:" + params);
                    JSONObject jsonObject = new JSONObject(params);
                    jsonObject.optString("content");
                    // Sharing needs the details sent earlier by $news_details; without them the
                    // message is ignored.
                    if (mNewsData == null) {
                        return;
                    }
                    // Marks the share as coming from the middle of the article so reports can tell
                    // it apart from the bottom-bar share.
                    mNewsData.sharePosition = "detail_middle";
                    // The text after "ShareParams" picks one of five share channels; an unknown
                    // suffix shares nothing. Version 2 of the share utility is used when it is
                    // enabled, otherwise version 1 with a fixed target key.
                    if (message.startsWith("ShareParams4WXFriend")) {
                        if (NewsSDK.isSupportShareV2()) {
                            ShareNewsUtilV2.shareToWechat(getContext(), mNewsData);
                        } else
                            ShareNewsUtil.share(getContext(), mNewsData,
                                    "SHARE_TO_WEIXINPENGYOU");
                    } else if (message.startsWith("ShareParams4WXCircle")) {
                        if (NewsSDK.isSupportShareV2())
                            ShareNewsUtilV2.shareToTimeline(getContext(), mNewsData);
                        else
                            ShareNewsUtil.share(getContext(), mNewsData,
                                    "SHARE_TO_WEIXINPENGYOUQUAN");
                    } else if (message.startsWith("ShareParams4QQFriend")) {
                        if (NewsSDK.isSupportShareV2()) {
                            ShareNewsUtilV2.shareToQQ(getContext(), mNewsData);
                        } else
                            ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_QQ");
                    } else if (message.startsWith("ShareParams4QQZone")) {
                        if (NewsSDK.isSupportShareV2()) {
                            ShareNewsUtilV2.shareToQZone(getContext(), mNewsData);
                        } else
                            ShareNewsUtil.share(getContext(), mNewsData,
                                    "SHARE_TO_QQZONE");
                    } else if (message.startsWith("ShareParams4SinaWB")) {
                        if (NewsSDK.isSupportShareV2()) {
                            ShareNewsUtilV2.shareToWeibo(getContext(), mNewsData);
                        } else
                            ShareNewsUtil.share(getContext(), mNewsData,
                                    "SHARE_TO_XINLANGWEIBO");
                    }

                }
            } else if (message.startsWith("$apullRequestRelateAd:")) {
                // Builds a scene for the in-article ad from the info-page scene and news subscene,
                // copying refer and root scenes from this page. It adds the channel, dislike tag,
                // encoded news URL, zmt name, request id and mv_ext. The result comes back
                // asynchronously through syncApullListener.
                String payLoad = message.substring("$apullRequestRelateAd:".length());
                JSONObject jsonObject = new JSONObject(payLoad);
                String requestId = jsonObject.optString("requestId");
                JSONObject mvext = jsonObject.optJSONObject("mv_ext");
                SceneCommData sceneData = new SceneCommData();
                //正文内广告透传到sdk的场景
                sceneData.scene = NewsSDK.getNewsInfoPageScene();
                sceneData.subscene = NewsSDK.getNewsInfoPageSubsceneNews();
                sceneData.referScene = mWebInfoData.sceneData.referScene;
                sceneData.referSubscene = mWebInfoData.sceneData.referSubscene;
                sceneData.rootScene = mWebInfoData.sceneData.rootScene;
                sceneData.rootSubscene = mWebInfoData.sceneData.rootSubscene;
                String channel = "";
                if (mWebInfoData != null && mWebInfoData.otherData != null) {
                    if (!TextUtils.isEmpty(mWebInfoData.otherData.channel)) {
                        channel = mWebInfoData.otherData.channel;
                    }
                }
                String dislikeTag = getDislikeTag();
                String newsUrl = getNewsUrl();
                String zmtName = getZmtName();
                H5NativeBridge.getInstance().loadApullAd(syncApullListener, sceneData, channel, dislikeTag, newsUrl, zmtName, requestId, mvext);
            } else if (message.startsWith("$apullRequestBigAd:")) {
                // Same request as the related-ad branch, except that the subscene is the ad
                // subscene.
                String payLoad = message.substring("$apullRequestBigAd:".length());
                JSONObject jsonObject = new JSONObject(payLoad);
                String requestId = jsonObject.optString("requestId");
                JSONObject mvext = jsonObject.optJSONObject("mv_ext");
                SceneCommData sceneData = new SceneCommData();
                //大图广告透传到sdk的场景
                sceneData.scene = NewsSDK.getNewsInfoPageScene();
                sceneData.subscene = NewsSDK.getNewsInfoPageSubsceneAd();
                sceneData.referScene = mWebInfoData.sceneData.referScene;
                sceneData.referSubscene = mWebInfoData.sceneData.referSubscene;
                sceneData.rootScene = mWebInfoData.sceneData.rootScene;
                sceneData.rootSubscene = mWebInfoData.sceneData.rootSubscene;
                String channel = "";
                if (mWebInfoData != null && mWebInfoData.otherData != null) {
                    if (!TextUtils.isEmpty(mWebInfoData.otherData.channel)) {
                        channel = mWebInfoData.otherData.channel;
                    }
                }
                String dislikeTag = getDislikeTag();
                String newsUrl = getNewsUrl();
                String zmtName = getZmtName();
                H5NativeBridge.getInstance().loadApullAd(syncApullListener, sceneData, channel, dislikeTag, newsUrl, zmtName, requestId, mvext);
            } else if (message.startsWith("$apullClick:")) {
                // Forwards the clicked ad id and click type to the bridge with the host activity
                // as context.
                String payLoad = message.substring("$apullClick:".length());
                JSONObject jsonObject = new JSONObject(payLoad);
                String adId = jsonObject.optString("adId");
                int clickType = jsonObject.optInt("clickType");
                H5NativeBridge.getInstance().h5ApullClick(mActivity, adId, clickType);
            } else if (message.startsWith("$apullAdPvDot:")) {
                // Reports a page view for the given ad id through the bridge.
                String payLoad = message.substring("$apullAdPvDot:".length());
                JSONObject jsonObject = new JSONObject(payLoad);
                String adId = jsonObject.optString("adId");
                H5NativeBridge.getInstance().h5AdPvDot(adId);
            } else {
                // Callback-style messages. getFunction takes the text between "callback:" and the
                // last "}". For example, "$isLogin:{callback:onLogin}" yields "onLogin", and the
                // reply is evaluated as "javascript:onLogin(<value>)". Messages without a usable
                // callback go to the else branch below.
                String jsFunc = getFunction(message);
                if (!TextUtils.isEmpty(jsFunc) && !TextUtils.isEmpty(message) && message.contains("callback")) {
                    //处理h5带callback回调的接口
                    if (message.startsWith("$apullSdkVersion:")) {
                        //告知h5 apull当前SdkVersion
                        loadUrlForJs("javascript:" + jsFunc + "('1.2.2')");
                    } else if (message.startsWith("$news_pic_mode:")) {
                        // Replies 1 when the SDK network-traffic setting equals 1, otherwise 0.
                        loadUrlForJs("javascript:" + jsFunc + "(" + isNewsPicMode() + ")");
                    } else if (message.startsWith("$news_comment:") && message.contains("cmtsv_callback")) {
                        // This reply also requires the message to contain "cmtsv_callback";
                        // without it, no reply is sent.
                        loadUrlForJs("javascript:" + jsFunc + "(" + isNativeComment() + ")");
                    } else if (message.startsWith("$isSupportCmtNative:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + isSupportCmtNative() + ")");
                    } else if (message.startsWith("$isSupportNativeScroll:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + isSupportNativeScroll() + ")");
                    } else if (message.startsWith("$isTitleBarSupportAttention:")) {
                        //告知h5设置关注按钮是否能展示  1:是可以展示  0:不展示关注  默认为0
                        loadUrlForJs("javascript:" + jsFunc + "(" + isTitleBarSupportAttention() + ")");
                    } else if (message.startsWith("$isH5SupportHeaderOptim:")) {
                        //告知h5是否支持头部优化  1:支持头部优化  0:不支持头部优化  默认为0
                        loadUrlForJs("javascript:" + jsFunc + "(" + isH5SupportHeaderOptim() + ")");
                    } else if (message.startsWith("$commentWindowState:")) {
                        // The comment window state is forwarded to a NewsWebViewPage host first.
                        // The reply is the non-transparent header height, which is 0 on other
                        // hosts.
                        String payLoad = message.substring("$commentWindowState:".length());
                        JSONObject jsonObject = new JSONObject(payLoad);
                        int state = jsonObject.optInt("state");
                        if (isNewsWebViewPage()) {
                            ((NewsWebViewPage) mActivity).onCommentWindowFocus(state);
                        }
                        //告知h5当前原生webview header头部内容占用的高度
                        loadUrlForJs("javascript:" + jsFunc + "(" + h5HeaderHeightForComment() + ")");
                    } else if (message.startsWith("$h5HeaderTransparentHeight:")) {
                        //告知h5当前原生webview header头部透明部分需要占用的高度
                        loadUrlForJs("javascript:" + jsFunc + "(" + h5HeaderTransparentHeight() + ")");
                    } else if (message.startsWith("$scrollEventListener:")) {
                        // Only stores the callback prefix; no reply is sent now, and later scroll
                        // values arrive through callWebScrollEvent.
                        scrollCallBackPrefix = "javascript:" + jsFunc + "(";
                    } else if (message.startsWith("$isSupportAttention:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + isSupportAttention() + ")");
                    } else if (message.startsWith("$isLogin:")) {
                        // When login is unsupported, no reply is sent at all, so the page callback
                        // never runs.
                        if (NewsSDK.isSupportLogin()) {
                            loadUrlForJs("javascript:" + jsFunc + "(" + isLogin(context) + ")");
                        }
                    } else if (message.startsWith("$getLoginInfo:")) {
                        // The reply is the object literal from updateLoginInfoToCookie, or an
                        // empty argument list "fn()" when any of its preconditions fail; this call
                        // also refreshes the cookies.
                        loadUrlForJs("javascript:" + jsFunc + "(" + getLoginInfoQTJson(context) + ")");
                    } else if (message.startsWith("$news_duanzi_zcstate:")) {
                        // All three content-type prefixes answer with the same stored zan-cai
                        // state for this article's unique id.
                        loadUrlForJs("javascript:" + jsFunc + "(" + isZcState() + ")");
                    } else if (message.startsWith("$news_qutu_zcstate:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + isZcState() + ")");
                    } else if (message.startsWith("$news_beauty_zcstate:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + isZcState() + ")");
                    } else if (message.startsWith("$isNativeImageSupport:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + isNativeImageSupport() + ")");
                    } else if (message.startsWith("$isNativeVideoSupport:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + isNativeVideoSupport() + ")");
                    } else if (message.startsWith("$login:")) {
                        if (NewsSDK.isSupportLogin()) {
                            // Starts the host login flow and registers for login results, then
                            // replies true at once without waiting for the outcome. The real
                            // result later re-syncs cookies through onSuccess.
                            LoginInterface loginInterface = NewsSDK.getLoginInterface();
                            if (null != loginInterface) {
                                Bundle info = new Bundle();
                                loginInterface.doLogin(getContext(), info);
                                LoginStatusManager.register(this);
                                loadUrlForJs("javascript:" + jsFunc + "(true)");
                            }
                        }
                    } else if (message.startsWith("$getInfoForMediv:")) {
                        // Device data is sent only when the current page URL passes checkSafeUrl;
                        // otherwise no reply is sent.
                        if (checkSafeUrl(getUrl())) {
                            loadUrlForJs("javascript:" + jsFunc + "(" + getMediaVData() + ")");
                        }
                    } else if (message.startsWith("$getMonitorData:")) {
                        // Same gate as the device-data branch; the reply carries wid, app key,
                        // network type, scenes and source.
                        if (checkSafeUrl(getUrl())) {
                            loadUrlForJs("javascript:" + jsFunc + "(" + getMonitorData() + ")");
                        }
                    } else if (message.startsWith("$isSupportSearch:")) {
                        loadUrlForJs("javascript:" + jsFunc + "(" + getSupportSearch() + ")");
                    } else if (message.startsWith("$isSupportFeedback:")) {
                        //告知h5是否支持反馈  1:支持  0：不支持 默认值1
                        loadUrlForJs("javascript:" + jsFunc + "(" + isSupportFeedback() + ")");
                    } else if (message.startsWith("$isSupportCommentBarShare:")) {
                        //告知h5评论条是否需要分享按钮  1:支持 0:不支持 默认值1
                        loadUrlForJs("javascript:" + jsFunc + "(" + isSupportCommentBarShare() + ")");
                    } else if (message.startsWith("$isSupportCommentBarFavourite:")) {
                        //告知h5评论条是否需要收藏按钮  1:支持 0:不支持
                        loadUrlForJs("javascript:" + jsFunc + "(" + isSupportCommentBarFavourite() + ")");
                    } else if (message.startsWith("$getFavouriteStatus:")) {
                        //告知h5当前文章的收藏状态  1:收藏了 0:没有收藏 默认值0
                        getFavouriteStatus(jsFunc);
                    }
                } else {
                    // This check is separate from the chain below, so a message can open the photo
                    // options and also match one of the following prefixes.
                    if (message.startsWith("$showFaceMeOptions") || message.contains("showFaceMeOptions")) {
                        showOptions();
                    }
                    //底部分享按钮
                    if (message.startsWith("$doCommentBarShare:")) {
                        // The share popup needs the details sent by $news_details and does nothing
                        // without them.
                        doCommentBarShare();
                    } else if (message.startsWith("$doCommentBarFavourite:")) {
                        //底部收藏按钮
                        int state;
                        // Extracts the text from the last "{" up to and including the first "}".
                        // For example, in "$doCommentBarFavourite:{state:1}" the "{" is at 23, so
                        // start is 22, end is 32, and substring(23, 32) is "{state:1}". The
                        // lenient parser accepts the unquoted key, and state 1 adds while 0
                        // deletes.
                        int start = message.lastIndexOf("{") - 1;
                        int end = message.indexOf("}") + 1;
                        if (start > 0 && end > start) {
                            String json = message.substring(start + "{".length(), end);
                            Logger.d(TAG, "h5 $doCommentBarFavourite state = " + json);
                            state = new JSONObject(json).optInt("state");
                            doCommentBarFavourite(state);
                        }
                    } else if (message.startsWith("$news") && message.contains("zcstate")) {
                        int state;
                        // The number between the last "zcstate:" and the first "}" is stored for
                        // this article's unique id, with states 3 and 4 saved as 0. For example,
                        // "$news_x:{zcstate:4}" stores 0.
                        int start = message.lastIndexOf("zcstate:");
                        int end = message.indexOf("}");
                        if (start > 0 && end > start) {
                            String json = message.substring(start + "zcstate:".length(), end);
                            Logger.d(TAG, "h5 state = " + json);
                            state = Integer.parseInt(json);
                            if (state == 3 || state == 4) {
                                state = 0;
                            }
                            NewsStatusPersistence.setZanCaiStatus(mWebInfoData.uniqueid, state);
                            Logger.d(TAG, "set state = " + state);
                        }
                    } else if (message.startsWith("$search") && message.contains("query")) {
                        // The query is the text between the last "query:" and the first "}", and
                        // it opens the native search results with the tag "search_tag".
                        int start = message.lastIndexOf("query:");
                        int end = message.indexOf("}");
                        String query;
                        if (start > 0 && end > start) {
                            query = message.substring(start + "query:".length(), end);
                        } else {
                            query = message.substring(start, end);
                        }
                        ActionJump.actionJumpSearchResult(getContext(), mWebInfoData.sceneData, query, "search_tag");
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * State 1 shows the followed icon and any other value shows the not-followed icon.
     * tag_titlebar_two records which one is shown, and tag_titlebar_one equal to "0" selects the
     * light drawable instead of the black one. Nothing changes when the title bar has no such
     * view.
     */
    private void changeTitleAttentionState(int state) {
        if (state == 1) {
            ImageView view = mTitleBar.getRightButtonLeftView();
            if (view != null) {
                view.setTag(R.id.tag_titlebar_two, "attention");
                if ("0".equals((String) view.getTag(R.id.tag_titlebar_one))) {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(
                            R.drawable.newssdk_newswebview_title_attention_already));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(
                            R.drawable.newssdk_newswebview_title_attention_already_black));
                }
            }
        } else {
            ImageView view = mTitleBar.getRightButtonLeftView();
            if (view != null) {
                view.setTag(R.id.tag_titlebar_two, "attention_no");
                if ("0".equals((String) view.getTag(R.id.tag_titlebar_one))) {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(
                            R.drawable.newssdk_newswebview_title_attention));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(
                            R.drawable.newssdk_newswebview_title_attention_black));
                }
            }
        }
    }

    //告知h5评论条是否需要收藏按钮  1:支持收藏  0：不支持收藏
    private String isSupportCommentBarFavourite() {
        // Answers the page as the string "1" or "0", matching whether a favourite implementation
        // is enabled in the SDK.
        return NewsSDK.isSupportFavourite() ? "1" : "0";
    }

    //$doCommentBarShare为分享按钮的点击事件。
    // sharePosition 为上报需要传的字段，标识来源，从哪儿分享的。
    private String doCommentBarShare() {
        // Opens the share popup only when details exist, tags the share as "detail_bottom" and
        // attaches ReportData built from this page's scenes, plus the source when otherData is a
        // TemplateNews. The return value is always the empty string.
        Logger.d(TAG, "doCommentBarShare");
        if (mNewsData != null) {
            SharePopupWindow window = SharePopupWindow.create(getContext(), this, this, false);
            mNewsData.sharePosition = "detail_bottom";
            ReportData reportData = new ReportData();
            reportData.scene = mWebInfoData.sceneData.scene;
            reportData.subscene = mWebInfoData.sceneData.subscene;
            reportData.referScene = mWebInfoData.sceneData.referScene;
            reportData.referSubscene = mWebInfoData.sceneData.referSubscene;
            reportData.rootScene = mWebInfoData.sceneData.rootScene;
            reportData.rootSubscene = mWebInfoData.sceneData.rootSubscene;
            reportData.stype = mWebInfoData.sceneData.stype;
            if (mWebInfoData != null && mWebInfoData.otherData != null && mWebInfoData.otherData instanceof TemplateNews) {
                reportData.source = ((TemplateNews) mWebInfoData.otherData).source;
            }
            reportData.handleUrl = mNewsData.url;
            mNewsData.reportData = reportData;
            window.show(mNewsData);
        }
        return "";
    }

    //添加收藏功能。
    //$doCommentBarFavourite为收藏按钮的点击事件
    // collected为1：收藏该条内容;
    // collected为0：取消收藏
    private String doCommentBarFavourite(int collected) {
        // Returns "0" when no favourite interface exists or the state is neither 0 nor 1, and "1"
        // after an add (state 1) or a delete (state 0). The entry is keyed by this page's title
        // and URL.
        Logger.d(TAG, "doCommentBarFavourite = " + collected);
        FavouriteInterface favourite = NewsSDK.getFavouriteInterface();
        if (favourite == null) {
            return "0";
        }
        LikeData likeInfo = new LikeData(mWebInfoData.title, mWebInfoData.url);
        Bundle postLikeData = FavouriteUtil.buildArgs(likeInfo);

        if (collected == 1) {
            favourite.add(postLikeData);
        } else if (collected == 0) {
            favourite.delete(postLikeData);
        } else {
            return "0";
        }

        return "1";
    }

    /**
     * Asks the favourite interface asynchronously and replies 1 only when the result bundle has
     * the collected flag equal to 1, otherwise 0. On failure or a missing interface no reply is
     * sent.
     */
    private void getFavouriteStatus(final String jsFunc) {
        FavouriteInterface favourite = NewsSDK.getFavouriteInterface();
        if (favourite == null) {
            return;
        }

        LikeData likeInfo = new LikeData(mWebInfoData.title, mWebInfoData.url);
        Bundle data = FavouriteUtil.buildArgs(likeInfo);

        favourite.check(data, new FavouriteInterface.Listener() {
            @Override
            public void onSuccess(Bundle bundle) {
                int collected = 0;
                if (bundle.getInt(LoginInterface.KEY_FAVOURITE_COLLECTED) == 1) {
                    collected = 1;
                }
                loadUrlForJs("javascript:" + jsFunc + "(" + collected + ")");
            }

            @Override
            public void onFail(int code, Bundle data) {

            }
        });
    }

    /**
     * Returns the trimmed text between "callback:" and the last "}", or an empty string.
     * "callback:" must not be at index 0, and a "}" must follow it. For example,
     * "$x:{a:1,callback:fn}" gives "fn".
     */
    public String getFunction(String message) {
        String func = "";

        final int callbackStart = message.indexOf("callback:");
        final int callbackEnd = message.lastIndexOf("}");

        if (callbackStart > 0 && callbackEnd > callbackStart) {
            func = message.substring(callbackStart + "callback:".length(), callbackEnd);
            func = func.trim();
            Logger.d(TAG, "got function :" + func);
        } else {
            Logger.d(TAG, "got function failed!");
        }
        return func;
    }

    /**
     * Returns 1 whenever the login interface returns any non-null bundle, whatever its contents;
     * returns 0 when login is unsupported or no interface exists.
     */
    private int isLogin(Context context) {
        if (NewsSDK.isSupportLogin()) {
            LoginInterface loginInterface = NewsSDK.getLoginInterface();
            if (null != loginInterface) {
                Bundle reBundle = loginInterface.getLoginInfo(context, new Bundle());
                if (null != reBundle) {
                    return 1;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Reflects the flag set through setSupportNativeCmtList, as 1 or 0.
     */
    private int isNativeComment() {
        if (isSupportCmtListNative) {
            return 1;
        }
        return 0;
    }

    //告知h5设置关注按钮是否能展示  1:是可以展示  0:不展示关注  默认为0
    public int isTitleBarSupportAttention() {
        // Title-bar follow button allowed only in title mode 1 on either of the two native page
        // types.
        if ((isNewsNativieWebPage() || isNewsWebViewPage()) && mActivityTitleMode == 1) {
            return 1;
        }
        return 0;
    }

    //告知h5是否支持头部优化  1:支持头部优化  0:不支持头部优化 默认为0
    public int isH5SupportHeaderOptim() {
        // Header optimisation is reported only for a NewsWebViewPage host in title mode 1 or 2.
        if (isNewsWebViewPage() && (mActivityTitleMode == 2
                || mActivityTitleMode == 1)) {
            return 1;
        }
        return 0;
    }

    //原生header头部透明部分的控件高度，单位是dp
    public int h5HeaderTransparentHeight() {
        // Returns dp. Mode 2 adds the status-bar height converted to dp to a 45 dp bar; for
        // example, a 72 px status bar at density 3 gives 24, so 69. Mode 1 gives a fixed 150, and
        // every other case gives 0.
        int height = 0;
        if (isNewsWebViewPage()) {
            if (mActivityTitleMode == 2) {
                height = 45 + DensityUtil.px2dip(mActivity, ImmersiveUtils.getStatusBarHeightIfNeeded()); //头部透明区域高度
            } else if (mActivityTitleMode == 1) {
                height = 150; //头部透明区域高度
            }
        }
        return height;
    }

    //原生header非透明部分的控件高度，单位是dp
    public int h5HeaderHeightForComment() {
        // The opaque header part is 44 dp on a NewsWebViewPage host and 0 on any other host.
        int height = 0;
        if (isNewsWebViewPage()) {
            height = 44; //头部非透明区域高度
        }
        return height;
    }

    /**
     * Builds the device description by string concatenation as a JSON object with every value
     * quoted, including the numbers; os_type is always "2". mUa is only set by setNews.
     */
    private String getMediaVData() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append("\"ip\":\"" + IPUtil.getIp() + "\",");
        buffer.append("\"user_agent\":\"" + mUa + "\",");
        buffer.append("\"network_type\":\"" + NetUtil.getNetTypeInt(getContext()) + "\",");
        buffer.append("\"app_name\":\"" + PackageUtil.getAppName() + "\",");
        buffer.append("\"package_name\":\"" + NewsSDK.getPkgName() + "\",");
        buffer.append("\"app_version\":\"" + NewsSDK.getVersion() + "\",");
        buffer.append("\"device_id\":\"" + NewsSDK.getImei() + "\",");
        buffer.append("\"os_type\":\"2\",");
        buffer.append("\"os_version\":\"" + Build.VERSION.RELEASE + "\",");
        buffer.append("\"brand\":\"" + Build.BRAND + "\",");
        buffer.append("\"model\":\"" + Build.MODEL + "\",");
        buffer.append("\"screen_width\":\"" + DensityUtil.getScreenWidth(getContext()) + "\",");
        buffer.append("\"screen_height\":\"" + DensityUtil.getScreenHeight(getContext()) + "\",");
        buffer.append("\"screen_density\":\"" + DensityUtil.getScreenDensity(getContext()) + "\",");
        buffer.append("\"carrier_id\":\"" + NetUtil.getCarrier() + "\"");
        buffer.append("}");
        Logger.d(TAG, "getMediaVData:" + buffer.toString());

        return buffer.toString();
    }

    /**
     * Same string-built JSON style as getMediaVData; the scene fields dereference
     * mWebInfoData.sceneData, so setNews must have run.
     */
    private String getMonitorData() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append("\"wid\":\"" + WID.getWid(getContext()) + "\",");
        buffer.append("\"sign\":\"" + NewsSDK.getAppKey() + "\",");
        buffer.append("\"network_type\":\"" + NetUtil.getNetTypeInt(getContext()) + "\",");
        buffer.append("\"refer_scene\":\"" + mWebInfoData.sceneData.referScene + "\",");
        buffer.append("\"source\":\"" + getSource() + "\",");
        buffer.append("\"refer_subscene\":\"" + mWebInfoData.sceneData.referSubscene + "\"");
        buffer.append("}");

        Logger.d(TAG, "getMonitorData:" + buffer.toString());
        return buffer.toString();
    }

    /**
     * The source exists only when otherData is a TemplateNews; every other case yields an empty
     * string.
     */
    private String getSource() {
        if (mWebInfoData != null && mWebInfoData.otherData != null && mWebInfoData.otherData instanceof TemplateNews) {
            return ((TemplateNews) mWebInfoData.otherData).source;
        }
        return "";
    }


    /**
     * Picture mode is reported as 1 only when the SDK network-traffic setting equals 1.
     */
    private int isNewsPicMode() {
        if (NewsSDK.getNetworkTraffic() == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The token is the Unix time in seconds, a "|", and the MD5 of wid, a fixed string and the
     * same time. For example, at time 1000 it reads "1000|" followed by that hash, so the receiver
     * can recompute it from wid and the time.
     */
    private String isSupportAttention() {
        final String wid = WID.getWid(getContext());
        final String timestamp = "" + System.currentTimeMillis() / 1000;
        final String token = timestamp + "|" + Md5Util.md5(wid + "YOUR_ATTENTION_TOKEN_SALT" + timestamp);
        return "{support: \"1\", wid: \"" + wid + "\", token: \"" + token + "\"}";
    }

    /**
     * Reads the stored state by unique id; the first log line prints rawurl, not the key used.
     */
    private int isZcState() {
        if (mWebInfoData != null) {
            int state = NewsStatusPersistence.getZanCaiStatus(mWebInfoData.uniqueid);
            Logger.d(TAG, "uniq_id = " + mWebInfoData.rawurl);
            Logger.d(TAG, "get state = " + state);
            return state;
        }

        return 0;
    }

    /**
     * Repeats the login checks so the reply is empty early; the real work and cookie refresh
     * happen in updateLoginInfoToCookie for the current URL.
     */
    private String getLoginInfoQTJson(Context context) {
        if (!NewsSDK.isSupportLogin()) {
            return "";
        }

        if (null == NewsSDK.getLoginInterface()) {
            return "";
        }

        return updateLoginInfoToCookie(getUrl());
    }

    /**
     * Share result callback from ShareStatusManager; forwards true to the page callback when one
     * is set.
     */
    @Override
    public void onSuccess() {
        Logger.d(TAG, "onSuccess share ");
        if (!TextUtils.isEmpty(mShareCallback)) {
            loadUrlForJs("javascript:" + mShareCallback + "(true)");
        }
    }

    /**
     * Share failure callback; forwards false to the page callback when one is set.
     */
    @Override
    public void onFail(int errorCode) {
        Logger.d(TAG, "onFail share ");
        if (!TextUtils.isEmpty(mShareCallback)) {
            loadUrlForJs("javascript:" + mShareCallback + "(false)");
        }
    }

    /**
     * Login result from LoginStatusManager, registered during $login; re-writes the login cookies
     * for the current page URL.
     */
    @Override
    public void onSuccess(Bundle data) {
        Logger.d(TAG, "onSuccess login ");
        updateLoginInfoToCookie(getUrl());
    }

    @Override
    public void onFail(int errorCode, Bundle data) {
        Logger.d(TAG, "onFail login ");
    }

    /**
     * Logout re-runs the cookie sync for the current URL. updateLoginInfoToCookie writes nothing
     * when the Q or T value is empty.
     */
    @Override
    public void onLogout(Bundle data) {
        Logger.d(TAG, "onLogout logout ");
        updateLoginInfoToCookie(getUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each resume re-syncs login cookies, so a login made elsewhere reaches the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        updateLoginInfoToCookie(getUrl());
    }


    /**
     * 0 means the title bar is in its up position and 1 means it has been moved down;
     * loadUrlWithLog and new details reset it to 0.
     */
    private int mScrollState = 0;
    /**
     * True only while $news_details data fills the title bar; clearTitleBar sets it back to false.
     */
    private boolean mShowTitle = false;

    /**
     * A NewsWebViewPage host handles scrolling itself. Other hosts get the built-in title-bar
     * behaviour in onTopScroll.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (isNewsWebViewPage()) {
            ((NewsWebViewPage) mActivity).pageScroll(t);
        } else {
            onTopScroll(t);
        }
    }

    /**
     * The threshold is 160 dp. At density 3 that is 480 px, so scrolling to y=500 in state 0 moves
     * the bar down, and back to y=400 in state 1 moves it up; exactly 480 changes nothing. In
     * title mode 3 the right image follows the same toggle.
     */
    private void onTopScroll(int y) {
        if (mTitleBar != null && mShowTitle) {
            int half = DensityUtil.dip2px(getContext(), 160);
            if (y > half && mScrollState == 0) {
                mScrollState = 1;
                mTitleBar.moveDown();
                if (mActivityTitleMode == 3) {
                    mTitleBar.showRightImgLeft(true);
                }
            } else if (y < half && mScrollState == 1) {
                mScrollState = 0;
                mTitleBar.moveUp();
                if (mActivityTitleMode == 3) {
                    mTitleBar.showRightImgLeft(false);
                }
            }
        }
    }

    /**
     * 关注的本地化操作
     **/
    public void syncAttention(String zmtid, int attention) {
        // State 1 records the follow locally and shows the follow-success popup. Any other state
        // removes the local records. The title icon then changes only in the same page and mode
        // combinations as $callAttentionInit.
        Logger.d(TAG, "id =" + zmtid + ", state =" + attention);
        if (attention == 1) {
            NewsPortalMediaNoView.addMediaNo(zmtid);
            CommentsHelper.saveAttention(zmtid);
            AlertFollowGuidePopupWindow.showPopupWindow(getContext(), this.getRootView());//显示关注成功
        } else {
            NewsPortalMediaNoView.removeMedia(zmtid);
            CommentsHelper.removeAttention(zmtid);
        }

        if ((isNewsNativieWebPage() && mActivityTitleMode == 1)
                || (isNewsWebViewPage() && (mActivityTitleMode == 3
                || mActivityTitleMode == 1))) {
            changeTitleAttentionState(attention);
        }
    }

    /**
     * Set by onReceivedError and cleared by reload. While true, onPageFinished skips the ready
     * message, title updates and the page-finished callback.
     */
    private boolean isError;

    @Override
    public void reload() {
        isError = false;
        super.reload();
    }

    /**
     * Stops and hides the loader, hides the page and shows the reload view, if one was given.
     */
    public void onWebViewError() {
        if (mLoading != null) {
            mLoading.stopLoading();
            mLoading.setVisibility(View.GONE);
        }
        this.setVisibility(View.INVISIBLE);
        if (null != mReloadView) {
            mReloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops and hides the loader, shows the page and hides the reload view; called only through
     * MSG_PAGE_READY.
     */
    public void onWebViewReady() {
        if (mLoading != null) {
            mLoading.stopLoading();
            mLoading.setVisibility(View.GONE);
        }
        boolean preVisible = mFirstLoad;
        this.setVisibility(View.VISIBLE);
        if (null != mReloadView) {
            mReloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Used for the first load, each overridden link and each back step. It hides the page behind
     * the loader and reports the current URL to the listener when it differs from mPreUrl.
     */
    public void onWebViewLoading() {
        clearTitleBar();
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startLoading();
        }
        this.setVisibility(View.INVISIBLE);
        if (null != mReloadView) {
            mReloadView.setVisibility(View.GONE);
        }

        mUrl = getUrl();
        if (mContentListener != null && mUrl != null && !mUrl.equals(mPreUrl)) {
            mContentListener.onUrlChanged(mUrl);
        }
    }

    /**
     * Starts a 500 ms fade to transparent and marks the view invisible at once; views that are not
     * visible are left alone.
     */
    private void fadeOut(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.startAnimation(animation);
            view.setVisibility(View.INVISIBLE);
        }
    }

    private static final boolean FADE_IN = false;
    private boolean mFirstLoad = true;

    /**
     * Mirror of fadeOut: a 500 ms fade in for a view that is not yet visible.
     */
    private void fadeIn(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Below 100, any running fade is cancelled and a gone bar is shown again. At 100, a 600 ms
     * fade runs with fill-after so the bar stays transparent, and the bar is set to gone when the
     * fade ends.
     */
    public void onWebViewProgress(int newProgress) {
        if (mProgressBar != null) {
            final ProgressBar progressBar = mProgressBar;

            if (newProgress < 100) {
                progressBar.clearAnimation();
            }
            if (newProgress < 100
                    && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                Logger.d(TAG, "onProgressChanged:100");
                progressBar.setProgress(100);
                final AlphaAnimation a = new AlphaAnimation(1F, 0F);
                a.setDuration(600);
                a.setFillAfter(true);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                progressBar.startAnimation(a);
            } else {
                Logger.d(TAG, "onProgressChanged --------> " + newProgress);
            }
        }
    }

    /**
     * Public because hosts may create it; console messages are the page-to-native channel, so
     * every non-empty message goes to handleMessage before the default handling.
     */
    public class NewsWebChromeClient extends CommonWebChromeClientEx {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            String message = cm.message();
            if (!TextUtils.isEmpty(message)) {
                handleMessage(message);
            }
            return super.onConsoleMessage(cm);
        }

        /* 进度百分比 */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress goes to the superclass first, then to the progress bar.
            super.onProgressChanged(view, newProgress);
            onWebViewProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
                if (mContentListener != null) {
                    mContentListener.onTitleChanged(mTitle);
                }

            }
        }
    }

    /**
     * Decides which navigations stay in this view, tracks redirects and drives the error and ready
     * states.
     */
    private class NewsWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.d(TAG, "onReceivedError:" + errorCode);

            // -10 equals WebViewClient.ERROR_UNSUPPORTED_SCHEME; such errors leave the page
            // visible and do not set isError.
            if (errorCode == -10) {
                // protocol is unknown
                return;
            }

            isError = true;

            NewsWebView.this.onWebViewError();
        }

        // 控制网页在当前view中加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation that starts before the current page has finished is treated as a
            // redirect, which also makes Back close the page. http and https URLs go through
            // loadUrlWithLog and update mPreUrl. tel: and sms: open an external app, and any other
            // scheme is consumed without loading. Errors are logged and the method returns false.
            if (view != null && url != null) {
                try {
                    if (!isSameUrl(mPreUrl, url)) {
                        clearTitleBar();
                    }
                    if (!finished) {
                        isRedirect = true;
                        backToFinish = true;
                    }
                    if (url.startsWith("http") || url.startsWith("https")) {
                        loadUrlWithLog(url);
                        onWebViewLoading();
                        Logger.d(TAG, "shouldOverrideUrlLoading url :" + url);

                        if (mTitleBar != null) {
                            mTitleBar.showRightButton(false);
                        }
                        mPreUrl = url;
                    } else {
                        if (url.startsWith("tel:") || url.startsWith("sms:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(intent);
                        }
                        return true;
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e + "");
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d(TAG, "onPageStarted:" + url);
            // Cleared here and set again in onPageFinished, so shouldOverrideUrlLoading can tell
            // whether a page is still loading.
            finished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first finish after a redirect only clears the redirect flag; the ready state
            // waits for the next finish.
            if (!isRedirect) {
                finished = true;
                if (!isError) {
                    Logger.d(TAG, "onPageFinished:" + url);

                    // Keeps the first finished URL as the comparison base when no navigation has
                    // set mPreUrl yet.
                    if (TextUtils.isEmpty(mPreUrl)) {
                        mPreUrl = url;
                    }
                    // With theme id 3 for the root scene, the page is revealed after 1000 ms;
                    // otherwise at once. Any earlier ready message is removed first so only one is
                    // pending.
                    if (3 == ThemeManager.getThemeIdWithScene(mWebInfoData.sceneData.rootScene, mWebInfoData.sceneData.rootSubscene)) {
                        mWeakHandler.removeMessages(MSG_PAGE_READY);
                        Message msg = mWeakHandler.obtainMessage(MSG_PAGE_READY);
                        mWeakHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        mWeakHandler.removeMessages(MSG_PAGE_READY);
                        Message msg = mWeakHandler.obtainMessage(MSG_PAGE_READY);
                        mWeakHandler.sendMessageDelayed(msg, 0);
                    }

                    if (mTitleBar != null) {

                        // Follow-list, claim and report-detail pages hide the title bar's right
                        // button; every other page shows it.
                        if (url.contains("/follow/list")
                                || url.contains(".com/resource/html/claim.html")
                                || url.contains("/report/detail")
                                ) {
                            mTitleBar.showRightButton(false);
                        } else {
                            mTitleBar.showRightButton(true);
                        }

                        // Only the follow-list page gets a fixed label; every other page clears
                        // it.
                        if (url.contains("/follow/list")) {
                            mTitleBar.setSolidTextView("快传号");
                        } else {
                            mTitleBar.setSolidTextView("");
                        }
                    }

                    if (mContentListener != null) {
                        mContentListener.onPageFinished(url);
                    }
                }

            } else {
                Logger.d(TAG, "onPageFinished!!!!!!!!!!!!!!!!!redirect!!!!!!!!!!!!!!!!");
                isRedirect = false;
            }
        }
    }

    /**
     * Downloads are not handled in the view; the URL is handed to an ACTION_VIEW intent, and a
     * failure such as no matching app is swallowed.
     */
    private class NewsDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The result is escaped because it sits inside single quotes in the generated script.
     */
    public void uploadImageMsg(String result) {
        loadUrlForJs("javascript:uploadImageMsg('" + escapeJsString(result) + "')");
    }

    /**
     * Request codes passed to startActivityForResult by showOptions; the host activity receives
     * them in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    /**
     * History entries whose URL contains this path are intermediate pages, and the close button is
     * not shown for them.
     */
    private static final String STR_TRANS_SERVER = "/transcoding?url=";

    /**
     * Returns false when the host should close the page: backToFinish is set or there is no
     * history. Otherwise it steps back, clears the title bar if the URL changed beyond its anchor,
     * hides the right button, enters the loading state and returns true. The close button appears
     * whenever history exists, unless the current URL is an intermediate one.
     */
    public boolean tryGoBack() {
        if (canGoBack()) {
            String tempUrl = getUrl();
            boolean show = true;
            // 屏蔽历史过渡页URL
            if (!TextUtils.isEmpty(tempUrl) && tempUrl.contains(STR_TRANS_SERVER)) {
                show = false;
            }

            if (show) {
                mTitleBar.showCloseButton(true);
            }
        }

        Logger.d(TAG, "tryGoBack backToFinish --> " + backToFinish);
        if (backToFinish) {
            return false;
        }
        if (canGoBack()) {
            goBack();

            String newUrl = getUrl();
            if (!isSameUrl(mPreUrl, newUrl)) {
                clearTitleBar();
            }

            mPreUrl = getUrl();

            if (mTitleBar != null) {
                mTitleBar.showRightButton(false);
            }
            onWebViewLoading();
            return true;
        }
        return false;
    }

    /**
     * Set by a special-list URL or a redirect before finish; nothing in this class sets it back to
     * false, so once set, Back always closes the page.
     */
    private boolean backToFinish = false;
    private boolean hasLoaded = false;
    private boolean isRedirect = false;
    private boolean finished = false;

    /**
     * Each matching substring sets the flag; matches only ever set it, never clear it.
     */
    public void checkBackFinishForUrl(String currentUlr) {
        Logger.d(TAG, "checkBackFinishForUrl current url : " + currentUlr);
        if (TextUtils.isEmpty(currentUlr)) {
            return;
        }

        for (int i = 0; i < mSpecialBackList.size(); i++) {
            String specialKey = mSpecialBackList.get(i);
            if (currentUlr.contains(specialKey)) {
                backToFinish = true;
                Logger.d(TAG, "set back to finish !");
            }
        }
    }

    // 判断两个URL是否相同(忽略#之后的锚点)
    private boolean isSameUrl(String url1, String url2) {
        // Equal strings, or strings that differ only by a trailing "#" anchor, count as the same.
        // For example, "a/b" and "a/b#c" match, "a/b" and "a/bc" do not, and an empty side always
        // gives false.
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false;
        }

        if (url1.equals(url2)) {
            return true;
        }
        if (url1.startsWith(url2)) {
            if (url1.substring(url2.length()).startsWith("#")) {
                return true;
            }
        } else if (url2.startsWith(url1)) {
            if (url2.substring(url1.length()).startsWith("#")) {
                return true;
            }
        }
        return false;
    }

    public void setWebContentChangedListener(IWebContentChanged listener) {
        mContentListener = listener;
    }


    /**
     * MSG_INITSIZE delivers the size once and drops the listener. MSG_PAGE_READY reveals the page.
     * Other codes are ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_INITSIZE:
                if (sizeInitListener != null) {
                    sizeInitListener.onWebSizeDone(msg.arg1, msg.arg2);
                    sizeInitListener = null;
                }
                break;
            case MSG_PAGE_READY:
                onWebViewReady();
                break;
        }
    }

    /**
     * Maps modes -2 to 2 onto the five legacy text sizes; any other value gives NORMAL.
     */
    public WebSettings.TextSize getTextSizeWithMode(int mode) {
        WebSettings.TextSize tempTextSize = WebSettings.TextSize.NORMAL;
        if (mode == -2) {
            tempTextSize = WebSettings.TextSize.SMALLEST;
        } else if (mode == -1) {
            tempTextSize = WebSettings.TextSize.SMALLER;
        } else if (mode == 0) {
            tempTextSize = WebSettings.TextSize.NORMAL;
        } else if (mode == 1) {
            tempTextSize = WebSettings.TextSize.LARGER;
        } else if (mode == 2) {
            tempTextSize = WebSettings.TextSize.LARGEST;
        }
        return tempTextSize;
    }

    /**
     * Modes -2 to 6 give 100 plus 10 times the mode, so mode 3 gives 130; any other value gives
     * 100.
     */
    public int getTextZoomWithMode(int mode) {
        int zoom = 100;
        if (mode == -2) {
            zoom = 80;
        } else if (mode == -1) {
            zoom = 90;
        } else if (mode == 0) {
            zoom = 100;
        } else if (mode == 1) {
            zoom = 110;
        } else if (mode == 2) {
            zoom = 120;
        } else if (mode == 3) {
            zoom = 130;
        } else if (mode == 4) {
            zoom = 140;
        } else if (mode == 5) {
            zoom = 150;
        } else if (mode == 6) {
            zoom = 160;
        }
        return zoom;
    }

    /**
     * Bottom dialog offering camera capture or gallery pick. The dialog is shown before its window
     * content is set, and the result goes to the host activity's onActivityResult with the codes
     * above. Launch errors are swallowed, and the dialog closes either way.
     */
    @SuppressLint("InflateParams")
    public void showOptions() {
        final View view = LayoutInflater.from(mActivity).inflate(
                R.layout.newssdk_webview_photosdialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();

        dialog.getWindow().setContentView(view);

        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        LinearLayout mTakePhotosTv = (LinearLayout) view
                .findViewById(R.id.newssdk_webview_dialog_takephotos);
        LinearLayout mPhotosTv = (LinearLayout) view.findViewById(R.id.newssdk_webview_dialog_photos);

        mTakePhotosTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mSourceIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mActivity.startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                } catch (Throwable e) {
                }
                dialog.dismiss();
            }
        });

        mPhotosTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mSourceIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    mSourceIntent.setType("image/*");
                    mActivity.startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                } catch (Throwable e) {
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Page descriptor that carries the load URL, raw URL, report id, unique id, title, scene,
     * source template and zmt object between pages, also in JSON form.
     */
    public static class WebInfoData {
        public String url;
        public String rawurl;
        public String rptid;
        public String relate_api;//相关阅读接口请求地址
        public String uniqueid;
        public String title;

        public SceneCommData sceneData;//所属创点详情页场景
        public TemplateBase otherData;//创点传过来的Template信息
        public JSONObject zmt;

        /**
         * sceneData is never null: a null argument is replaced with an empty SceneCommData.
         */
        public WebInfoData(SceneCommData sceneData) {
            this.sceneData = new SceneCommData();
            if (sceneData != null) {
                this.sceneData = sceneData;
            }
        }

        /**
         * Copies the news template's fields and keeps the template itself as otherData, so
         * getSource and reports can read it later.
         */
        public void parseFrom(TemplateNews news) {
            url = news.u;
            rawurl = news.rawurl;
            rptid = news.rpt;
            relate_api = news.relate_api;
            uniqueid = news.uniqueid;
            title = news.t;
            otherData = news;
            zmt = news.zmt;
        }

        /**
         * Related-news items use trans_url as the load URL.
         */
        public void parseFrom(TemplateRelateNews news) {
            url = news.trans_url;
            rawurl = news.rawurl;
            rptid = news.rptid;
            relate_api = news.relate_api;
            uniqueid = news.uniqueid;
            title = news.title;
            otherData = news;
            zmt = news.zmt;
        }

        /**
         * url is written under both "trans_url" and "url", and sceneData is nested as a JSON
         * string, which matches what createFromJson reads back.
         */
        public String toJsonString() {
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "trans_url", url);
            JsonHelper.putStringJo(jo, "url", url);
            JsonHelper.putStringJo(jo, "rawurl", rawurl);
            JsonHelper.putStringJo(jo, "rptid", rptid);
            JsonHelper.putStringJo(jo, "relate_api", relate_api);
            JsonHelper.putStringJo(jo, "uniqueid", uniqueid);
            JsonHelper.putStringJo(jo, "title", title);
            if (otherData != null) {
                JsonHelper.putJsonObjectJo(jo, "otherData", otherData.toJson());
            }
            if (sceneData != null) {
                JsonHelper.putStringJo(jo, "sceneData", sceneData.toJsonString());
            }
            JsonHelper.putJsonObjectJo(jo, "zmt", zmt);
            return jo.toString();
        }

        /**
         * Empty input returns a descriptor with only an empty scene. trans_url is preferred over
         * url. A missing unique id falls back to the MD5 of the URL. Parse errors keep whatever
         * fields were already filled.
         */
        public static WebInfoData createFromJson(String json) {
            WebInfoData wid = new WebInfoData(null);
            if (TextUtils.isEmpty(json)) {
                return wid;
            }

            try {
                JSONObject jo = new JSONObject(json);
                if (jo.has("trans_url")) {
                    wid.url = jo.optString("trans_url");
                } else {
                    wid.url = jo.optString("url");
                }
                wid.rawurl = jo.optString("rawurl");
                wid.rptid = jo.optString("rptid");
                wid.relate_api = jo.optString("relate_api");
                wid.uniqueid = jo.optString("uniqueid");
                wid.title = jo.optString("title");

                String otherData = jo.optString("otherData");
                if (!TextUtils.isEmpty(otherData)) {
                    wid.otherData = TemplateBase.createFromJsonString(otherData);
                }

                String sceneData = jo.optString("sceneData");
                if (!TextUtils.isEmpty(sceneData)) {
                    wid.sceneData = SceneCommData.createFromJsonString(sceneData);
                }

                if (TextUtils.isEmpty(wid.uniqueid)) {
                    wid.uniqueid = StringUtils.md5(wid.url);
                }

                wid.zmt = jo.optJSONObject("zmt");
            } catch (Exception e) {
            }
            return wid;
        }
    }

    /**
     * URL-encodes the load URL with UTF-8 for the ad request; an empty URL or an encoding error
     * gives an empty string.
     */
    public String getNewsUrl() {
        String newsUrl = "";
        if (mWebInfoData != null && !TextUtils.isEmpty(mWebInfoData.url)) {
            try {
                newsUrl = URLEncoder.encode(mWebInfoData.url, "utf8");
            } catch (Exception e) {
            }
        }
        return newsUrl;
    }

    /**
     * Empty string when there is no zmt object, otherwise its name field, which optString also
     * turns into empty when missing.
     */
    public String getZmtName() {
        if (mWebInfoData != null && mWebInfoData.zmt != null) {
            return mWebInfoData.zmt.optString("name");
        } else {
            return "";
        }
    }

    private String getAppCachePath() {
        return "";
    }

    /**
     * The capability replies from here to isSupportNativeScroll are fixed values, so those page
     * queries always get the same answer.
     */
    private String getSupportSearch() {
        return "1";
    }

    private int isNativeImageSupport() {
        return 1;
    }

    private int isNativeVideoSupport() {
        return 1;
    }

    private int isSupportCmtNative() {
        return 1;
    }

    private String isSupportCommentBarShare() {
        return "1";
    }

    private String isSupportFeedback() {
        return "1";
    }

    public int isSupportNativeScroll() {
        return 1;
    }

    /**
     * Option lists parsed from $news_details; null means the page sent none.
     */
    private List<Dislike> mDislikes;
    private List<Dislike> mReports;
    /**
     * Selections remembered by finishClick from its previous call, so it can tell a first
     * submission from a change.
     */
    private String mLastClaim;
    private String mLastDislike;

    /**
     * webview 不喜欢
     */
    static class Dislike {
        /**
         * One dislike or report option. monitorData is the code sent in reports, and "10" marks
         * the user's free-text entry. selected is read by the report builders, while
         * selectedPrefix and inNightMode are set on the item when its view is created.
         */
        String prefix;
        String content;
        String monitorData;
        String suffix;
        String selectedPrefix;
        boolean selected;
        boolean inNightMode;

        /**
         * Returns null for a null or empty array so callers can treat the result as "no options".
         * Entries that throw JSONException are skipped, and the list keeps the page's order.
         */
        static List<Dislike> create(JSONArray ja) {
            if (ja == null || ja.length() < 1) {
                return null;
            }
            List<Dislike> list = new ArrayList<Dislike>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo = (JSONObject) ja.get(i);
                    if (jo != null) {
                        Dislike d = new Dislike();
                        d.prefix = jo.optString("prefix");
                        d.content = jo.optString("content");
                        d.suffix = jo.optString("suffix");
                        d.monitorData = jo.optString("monitorData");
                        list.add(d);
                    }
                } catch (JSONException e) {
                }
            }
            return list;
        }

        /**
         * Options without content get no view, and the window skips their separator as well. The
         * prefix and night mode are stored on the option before the item view is built.
         */
        static View createItemView(Dislike d, String selectedPrefix, boolean inNightMode) {
            if (d == null || TextUtils.isEmpty(d.content)) {
                return null;
            }
            d.selectedPrefix = selectedPrefix;
            d.inNightMode = inNightMode;
            return new WebDislikeItemView(NewsSDK.getContext(), d);
        }
    }


    /**
     * Night mode follows this page's scene and is false before setNews.
     */
    private boolean inNightMode() {
        return mWebInfoData != null && mWebInfoData.sceneData != null &&
                ThemeManager.inNightMode(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene);
    }

    // 点击事件
    public void showDislikeWindow() {
        // Without dislike options, the report window opens directly in its share-window form,
        // which hides its back arrow.
        if (mDislikes == null || mDislikes.size() < 1) {
            showClaimWindow("from_share_window");
            return;
        }

        final PopupWindowView pw = new PopupWindowView(NewsWebView.this, true);

        LinearLayout contentView = new LinearLayout(NewsSDK.getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);

        // 标题
        DislikeTitle title = new DislikeTitle(getContext(), inNightMode());
        title.setTitle(getResources().getString(R.string.newssdk_webview_dislike_dislike));
        title.hideBack();
        contentView.addView(title);

        // Label passed to each item view; the report window uses its own label.
        String prefix = "已减少  ";

        ViewGroup.LayoutParams itemLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));


        for (Dislike d : mDislikes) {
            View child = Dislike.createItemView(d, prefix, inNightMode());
            View sep = new View(NewsSDK.getContext());
            sep.setBackgroundResource(R.drawable.newssdk_report_divider);
            if (inNightMode()) {
                sep.setBackgroundColor(0xff999999);
            }
            if (child != null) {
                contentView.addView(child);
                contentView.addView(sep, itemLp);
            }
        }

        TextView report_arrow = new TextView(getContext());
        report_arrow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        report_arrow.setPadding(DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 30),
                DensityUtil.dip2px(getContext(), 10));
        report_arrow.setText(getResources().getString(R.string.newssdk_webview_dislike_report_arrow));
        contentView.addView(report_arrow);

        report_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                // Opens the report window in its dislike-window form, so its back action returns
                // here.
                showClaimWindow("from_dislike_window");
            }
        });

        View space = new View(getContext());

        if (inNightMode()) {
            space.setBackgroundColor(0xff999999);
        } else {
            space.setBackgroundColor(0xffe8e8e8);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));
        contentView.addView(space, params);

        TextView bottom = new TextView(getContext());
        bottom.setBackgroundColor(0xffffffff);
        bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        bottom.setText(getResources().getString(R.string.finish));
        bottom.setGravity(Gravity.CENTER);
        bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        contentView.addView(bottom, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 46)));

        pw.setOnTouchOutsideListener(new PopupWindowView.OnTouchOutsideListener() {
            @Override
            public void onTouchOutside() {
                pw.dismiss();
            }
        });
        pw.setOnBackListener(new PopupWindowView.OnKeyBackListener() {
            @Override
            public void onBack() {
                pw.dismiss();
            }
        });

        if (inNightMode()) {
            contentView.setBackgroundColor(0xff1b1b1b);
            report_arrow.setTextColor(0xffdddddd);
            bottom.setTextColor(0xffdddddd);
            bottom.setBackgroundColor(0xff1b1b1b);
        } else {
            contentView.setBackgroundColor(0xfff8f8f8);
            report_arrow.setTextColor(0xff010101);
            bottom.setTextColor(0xff010101);
            bottom.setBackgroundColor(0xffffffff);
        }
        pw.setContentView(contentView);
        pw.showAtLocation(Gravity.BOTTOM, 0, 0);

        // The panel slides up from below on each show; see getAnim.
        contentView.startAnimation(getAnim());
    }


    /**
     * Does nothing without report options. The back action reopens the dislike window, and the
     * right action sends the report. The free-text entry (code "10") is not listed, and "other"
     * opens the input window, passing on fromWhere.
     */
    public void showClaimWindow(final String fromWhere) {
        if (mReports == null || mReports.size() < 1) {
            return;
        }

        final PopupWindowView pw = new PopupWindowView(NewsWebView.this, true);
        LinearLayout contentView = new LinearLayout(NewsSDK.getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);

        DislikeTitle title = new DislikeTitle(getContext(), inNightMode());
        title.showRight();
        title.setTitle(getResources().getString(R.string.newssdk_webview_dislike_report));
        contentView.addView(title);
        if ("from_share_window".equals(fromWhere)) {
            title.hideBack();
        }
        title.setOnBackListener(new PopupWindowView.OnKeyBackListener() {
            @Override
            public void onBack() {
                pw.dismiss();
                showDislikeWindow();
            }
        });

        title.setRightListener(new DislikeTitle.RightListener() {

            @Override
            public void rightClick() {
                reportClaim();
            }
        });


        // Label passed to each report item view in place of the dislike label.
        String prefix = "已举报  ";

        ViewGroup.LayoutParams itemLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));

        for (Dislike d : mReports) {
            // The free-text entry is edited through the input window, not shown as a fixed option.
            if ("10".equals(d.monitorData)) {
                continue;
            }

            View child = Dislike.createItemView(d, prefix, inNightMode());
            View sep = new View(NewsSDK.getContext());
            sep.setBackgroundResource(R.drawable.newssdk_report_divider);

            if (child != null) {
                if (inNightMode()) {
                    sep.setBackgroundColor(0xff999999);
                }
                contentView.addView(child);
                contentView.addView(sep, itemLp);
            }
        }

        TextView other = new TextView(getContext());
        other.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        other.setTextColor(0xff010101);
        other.setText(getResources().getString(R.string.newssdk_webview_dislike_other_tucao));
        other.setPadding(DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 30),
                DensityUtil.dip2px(getContext(), 10));
        contentView.addView(other);

        other.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                pw.dismiss();
                showDislikInputWindow(fromWhere);
            }
        });

        View space = new View(getContext());

        if (inNightMode()) {
            space.setBackgroundColor(0xff999999);
        } else {
            space.setBackgroundColor(0xffe8e8e8);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));
        contentView.addView(space, params);

        TextView bottom = new TextView(getContext());
        bottom.setBackgroundColor(0xffffffff);
        bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        bottom.setText(getResources().getString(R.string.finish));
        bottom.setGravity(Gravity.CENTER);
        bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        contentView.addView(bottom, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 46)));

        pw.setOnTouchOutsideListener(new PopupWindowView.OnTouchOutsideListener() {
            @Override
            public void onTouchOutside() {
                pw.dismiss();
            }
        });
        pw.setOnBackListener(new PopupWindowView.OnKeyBackListener() {
            @Override
            public void onBack() {
                pw.dismiss();
            }
        });

        if (inNightMode()) {
            contentView.setBackgroundColor(0xff1b1b1b);
            other.setTextColor(0xffdddddd);
            bottom.setTextColor(0xffdddddd);
            bottom.setBackgroundColor(0xff1b1b1b);
        } else {
            contentView.setBackgroundColor(0xfff8f8f8);
            other.setTextColor(0xff010101);
            bottom.setTextColor(0xff010101);
            bottom.setBackgroundColor(0xffffffff);
        }
        pw.setContentView(contentView);
        pw.showAtLocation(Gravity.BOTTOM, 0, 0);
        contentView.startAnimation(getAnim());
    }

    /**
     * Chooses a toast from the current selections compared with the previous call's. On a first
     * submission, dislike alone, report alone or both each have their own message. Later, the
     * modify message appears whenever the selection differs from last time. For example, first
     * "3|" with no report shows the reduce toast, and then "3|5|" shows the modify toast.
     */
    public void finishClick() {
        String dislike_tag = getDislikeReport();
        String claim_tag = getClaimReport();
        if (TextUtils.isEmpty(mLastDislike) && TextUtils.isEmpty(mLastClaim)) {
            if (TextUtils.isEmpty(dislike_tag) || TextUtils.isEmpty(claim_tag)) {
                if (!TextUtils.isEmpty(dislike_tag)) {
                    showToastWindow(getResources().getString(R.string.newssdk_webview_dislike_toast_reduce));
                } else if (!TextUtils.isEmpty(claim_tag)) {
                    showToastWindow(getResources().getString(R.string.newssdk_webview_dislike_toast_report));
                }
            } else {
                showToastWindow(getResources().getString(R.string.newssdk_webview_dislike_toast_reduce_report));
            }
        } else {
            if (!TextUtils.isEmpty(mLastDislike) && TextUtils.isEmpty(mLastClaim)) {
                if (!(mLastDislike.equals(dislike_tag) && TextUtils.isEmpty(claim_tag))) {
                    showToastWindow(getResources().getString(R.string.newssdk_webview_dislike_toast_modify));
                }
            } else if (TextUtils.isEmpty(mLastDislike) && !TextUtils.isEmpty(mLastClaim)) {
                if (!(TextUtils.isEmpty(dislike_tag) && mLastClaim.equals(claim_tag))) {
                    showToastWindow(getResources().getString(R.string.newssdk_webview_dislike_toast_modify));
                }
            } else if (!TextUtils.isEmpty(mLastDislike) && !TextUtils.isEmpty(mLastClaim)) {
                if (!(mLastDislike.equals(dislike_tag) && mLastClaim.equals(claim_tag))) {
                    showToastWindow(getResources().getString(R.string.newssdk_webview_dislike_toast_modify));
                }
            }
        }
        mLastDislike = dislike_tag;
        mLastClaim = claim_tag;


    }

    /**
     * Submitting needs non-empty text; it is saved as the "10" option, the report is sent and the
     * popup closes. Otherwise a toast asks for input. Both back controls return to the report
     * window only when that window was opened from the dislike window.
     */
    public void showDislikInputWindow(final String fromWhere) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_dislike_input_window, null);
        TextView tv_report = (TextView) contentView.findViewById(R.id.tv_dislike_input);
        TextView title_content = (TextView) contentView.findViewById(R.id.tv_dislike_title_content);
        final EditText et_input = (EditText) contentView.findViewById(R.id.et_dislike_input);
        TextView title_back = (TextView) contentView.findViewById(R.id.tv_dislike_title_back);
        ImageView img_back = (ImageView) contentView.findViewById(R.id.iv_dislike_title_back);

        final PopupWindowView pw = new PopupWindowView(NewsWebView.this, true);

        pw.setOnTouchOutsideListener(new PopupWindowView.OnTouchOutsideListener() {
            @Override
            public void onTouchOutside() {
                pw.dismiss();
            }
        });
        pw.setOnBackListener(new PopupWindowView.OnKeyBackListener() {
            @Override
            public void onBack() {
                pw.dismiss();
            }
        });
        if (inNightMode()) {
            contentView.setBackgroundColor(0xff1b1b1b);
            title_content.setTextColor(0xffdddddd);
            title_back.setTextColor(0xffdddddd);
        } else {
            contentView.setBackgroundColor(0xfff8f8f8);
            title_content.setTextColor(0xff010101);
            title_back.setTextColor(0xff010101);
        }
        pw.setContentView(contentView);
        pw.showAtLocation(Gravity.BOTTOM, 0, 0);
        contentView.startAnimation(getAnim());

//弹出键盘
        et_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the soft keyboard for the input field that just received focus.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
//发表点击
        tv_report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = et_input.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    saveUserInput(input);
                    reportClaim();
                    pw.dismiss();
                } else {
                    showToastWindow(getResources().getString(R.string.newssdk_webview_dislike_toast_empty));
                }
            }
        });

        title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if ("from_dislike_window".equals(fromWhere)) {
                    showClaimWindow(fromWhere);
                }
            }
        });
        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if ("from_dislike_window".equals(fromWhere)) {
                    showClaimWindow(fromWhere);
                }
            }
        });
    }

    /**
     * Slides the panel from one full own height below its place to its place in 200 ms.
     */
    public Animation getAnim() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        anim.setDuration(200);
        return anim;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }

    private boolean isNewsWebViewPage() {
        return mActivity instanceof NewsWebViewPage;
    }

    private boolean isNewsNativieWebPage() {
        return mActivity instanceof NewsNativeWebPage;
    }

    public void setActivityTitleMode(int mode) {
        mActivityTitleMode = mode;
    }

    /**
     * Keeps the user's text as the report option with code "10". A null list becomes a one-item
     * list, and an existing "10" entry has its text replaced while keeping its selected flag. A
     * new entry is added as selected.
     */
    public void saveUserInput(String input) {
        if (TextUtils.isEmpty(input)) {
            return;
        }

        if (mReports == null) {
            mReports = new ArrayList<Dislike>();
            Dislike d = new Dislike();
            d.content = input;
            d.selected = true;
            d.monitorData = "10";
            mReports.add(d);
        } else {
            boolean hasTagVal = false;
            for (Dislike d : mReports) {
                if ("10".equals(d.monitorData)) {
                    d.content = input;
                    hasTagVal = true;
                }
            }

            if (!hasTagVal) {
                Dislike d = new Dislike();
                d.content = input;
                d.selected = true;
                d.monitorData = "10";
                mReports.add(d);
            }
        }
    }

    /**
     * Non-focusable centred popup that fades in over 400 ms and is dismissed 1500 ms later through
     * the view's handler.
     */
    public void showToastWindow(String toast_word) {
        if (TextUtils.isEmpty(toast_word)) {
            return;
        }
        final PopupWindowView pw = new PopupWindowView(NewsWebView.this, false);

        View popupLayout = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_dislike_toast_window, new LinearLayout(getContext()), false);
        TextView toast = (TextView) popupLayout.findViewById(R.id.tv_webview_dislike_toast);
        toast.setText(toast_word);

        pw.setContentView(popupLayout);
        pw.showAtLocation(Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        popupLayout.startAnimation(animation);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pw.dismiss();
            }
        }, 1500);
    }

    /**
     * Joins the codes of selected dislike options with "|", leaving a trailing separator; for
     * example, "1|3|". Empty when none is selected.
     */
    public String getDislikeReport() {
        String dislike_tag = "";

        if (mDislikes != null && mDislikes.size() > 0) {
            for (Dislike d : mDislikes) {
                if (d.selected) {
                    dislike_tag = dislike_tag + d.monitorData + "|";
                }
            }
        }
        return dislike_tag;
    }

    /**
     * Joins the codes of every option except the first, selected or not, and needs at least two
     * options. For example, options a, b, c give "b|c|".
     */
    public String getDislikeTag() {
        String dislike_tag = "";
        if (mDislikes != null && mDislikes.size() > 1) {
            for (int i = 1; i < mDislikes.size(); i++) {
                Dislike dislike = mDislikes.get(i);
                dislike_tag = dislike_tag + dislike.monitorData + "|";
            }
        }
        return dislike_tag;
    }

    /**
     * Like getDislikeReport but with "," as separator, so selected codes 2 and 10 give "2,10,".
     */
    public String getClaimReport() {
        String claim_tag = "";
        if (mReports != null && mReports.size() > 0) {
            for (Dislike d : mReports) {
                if (d.selected) {
                    claim_tag = claim_tag + d.monitorData + ",";
                }
            }
        }
        return claim_tag;
    }

    /**
     * Sends selected dislike codes, URL-encoded with the one-argument encoder, as the ext
     * parameter; "1|3|" becomes "1%7C3%7C". URL, c and channel are filled only when both
     * descriptor and details exist.
     */
    public void reportDislike() {
        String dislike_tag = getDislikeReport();
        if (!TextUtils.isEmpty(dislike_tag)) {
            dislike_tag = URLEncoder.encode(dislike_tag);

            TemplateNews reportNews = new TemplateNews();
            if (mWebInfoData != null && mNewsData != null) {
                reportNews.u = mWebInfoData.url;
                reportNews.c = mNewsData.c;
                if (mWebInfoData.otherData != null) {
                    reportNews.channel = mWebInfoData.otherData.channel;
                }
            }
            ReportManager.reportNewsClickDetail(getContext(), reportNews, "dislike",
                    "t_detail", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + dislike_tag);
        }
    }

    /**
     * Builds the selected codes and, if the "10" entry is selected, its text; both are
     * URL-encoded. The report is sent when either is non-empty, so "2,10," becomes "2%2C10%2C" in
     * claimtype.
     */
    public void reportClaim() {
        String claim_type = "";
        String claim_text = "";
        if (mReports != null && mReports.size() > 0) {
            for (Dislike r : mReports) {
                if (r.selected) {
                    claim_type = claim_type + r.monitorData + ",";
                    if ("10".equals(r.monitorData)) {
                        claim_text = r.content;
                    }
                }
            }
            claim_type = URLEncoder.encode(claim_type);
            claim_text = URLEncoder.encode(claim_text);
            if (!TextUtils.isEmpty(claim_text) || !TextUtils.isEmpty(claim_type)) {
                TemplateNews reportNews = new TemplateNews();
                if (mWebInfoData != null && mNewsData != null) {
                    reportNews.u = mWebInfoData.url;
                    reportNews.c = mNewsData.c;
                }

                ReportManager.reportNewsClickDetail(getContext(), reportNews, "claim",
                        "t_detail", SdkConst.getNewsCommonRuntimeReportUrl(), "&claimtype=" + claim_type + "&claimtext=" + claim_text);
            }

        }
    }

}
