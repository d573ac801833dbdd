/*
 * Hosts a WebView for one portal channel and connects its page to native features. start() sets up
 * the view, user agent and cookies, appends uid and sign query parameters, registers for status
 * updates and loads the channel URL. The page talks to native code by writing prefixed console
 * messages, which PortalWebChromeClient passes to handleMessage; replies go back as javascript:
 * URLs through the static loadUrlForJs. Image picking goes through the host Activity: showOptions
 * launches the camera or gallery, and the static onActivityResultReceiver later sends the chosen
 * file path to the page. Login callbacks and onResume refresh the login cookies, but only for URLs
 * whose host passes checkSafeUrl.
 */
package com.qihoo360.newssdk.page.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.sync.LoginStatusManager;
import com.qihoo360.newssdk.control.sync.LoginSyncInterface;
import com.qihoo360.newssdk.control.sync.ShareStatusManager;
import com.qihoo360.newssdk.control.sync.ShareSyncInterface;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.ShareNewsUtilV2;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.IPUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Detail: 门户模式 - webview控件
 */
public class NewsPortalWebview extends LinearLayout implements ThemeChangeInterface, LoginSyncInterface,
		ShareSyncInterface, ViewControlInterface, WeakHandler.IWeakHandleMsg {

	/**
	 * Read once when the class loads; it gates all logging and also lets checkSafeUrl accept the
	 * development host.
	 */
	final static boolean DEBUG = NewsSDK.isDebug();

	private static final String TAG = "NewsPortalWebview";

	private static final String DEFAULT_UA = "mobilesafe/business";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResultReceiver
	 * against the broadcast's "requestCode" extra.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;

	private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

	/**
	 * Activity used to show the photo dialog, start camera and gallery activities, and open other
	 * pages through ActionJump.
	 */
	Activity mActivity;

	/**
	 * Static, so every instance shares it: each start() call overwrites it, and loadUrlForJs and
	 * the receiver act on the WebView of the most recently started instance.
	 */
	private static CommonWebView mWebView;
	protected SceneCommData mSceneCommData = new SceneCommData();
	private ProgressBar mProgressBar;
	/**
	 * Share data filled in by a "$news_details:" message; "ShareParams" messages share nothing
	 * until it is set.
	 */
	private ShareNewsData mNewsData;
	/**
	 * Channel URL. start() writes cookies against the bare value and then appends uid and sign
	 * query parameters to it.
	 */
	private String mUrl;
	/**
	 * User agent built in start(); getMediaVData also reports it to the page.
	 */
	private String mUa;
	/**
	 * Name of the JavaScript function that the share callbacks call with true or false; they skip
	 * the call while it is empty.
	 */
	private String mShareCallback = null;
	/**
	 * Static so the static receiver can see it. The camera option sets it, the receiver ignores
	 * broadcasts while it is null, and the receiver clears it after each broadcast it handles.
	 */
	static Intent mSourceIntent;
	/**
	 * Camera output path: a millisecond-timestamp .jpg inside a headImg directory on external
	 * storage.
	 */
	static String filePath;
	/**
	 * Channel id taken from the channel object; start() does nothing while it is empty.
	 */
	protected String mChannel;
	private TemplateChannel mChannelObj;

	/**
	 * Only stores its inputs and builds no views; channel id and URL stay null when channelObj is
	 * null, and that makes start() return early.
	 */
	public NewsPortalWebview(Context context, SceneCommData sceneCommData, TemplateChannel channelObj, Activity Activity) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		mActivity = Activity;
		mSceneCommData = sceneCommData;

		mChannelObj = channelObj;
		if (mChannelObj != null) {
			mChannel = mChannelObj.c;
			mUrl = mChannelObj.u;
		}
	}

	public void start() {
		if (DEBUG) {
			Log.d(TAG, "start channel=" + mChannel);
		}

		// Precondition for start(): the scene must be positive and the channel non-empty.
		// Otherwise no layout is inflated and the view fields of this instance stay unset.
		if (mSceneCommData.scene <= 0 || TextUtils.isEmpty(mChannel)) {
			return;
		}

		inflate(getContext(), R.layout.newssdk_layout_webview, this);

		mProgressBar = (ProgressBar) findViewById(R.id.fragment_webview_progress);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mWebView = (CommonWebView) findViewById(R.id.fragment_webview);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);

		WebSettings webSettings = mWebView.getSettings();
		// If enabling JavaScript throws, CommonWebView's workaround runs and the call is retried
		// once; a second failure propagates out of start().
		try {
			webSettings.setJavaScriptEnabled(true);
		} catch (Exception e) {
			mWebView.fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();

			webSettings.setJavaScriptEnabled(true);
		}
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);

		// 使 webview 能够自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    // The result is the WebView's default agent followed by the SDK marker, SDK version and host
    // version, joined with "/".
    mUa = webSettings.getUserAgentString() + " Example NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion();
		if (!TextUtils.isEmpty(mUa)) {
			webSettings.setUserAgentString(mUa);
		}

		if (DEBUG) {
			Log.d(TAG, "ua = " + webSettings.getUserAgentString());
		}
		// Login cookies are written before the query parameters are added to mUrl.
		updateLoginInfoToCookie(mUrl);

		// Reports wifi only when the device is connected and on wifi; any other state, including
		// offline, gives non-wifi.
		final boolean net_status_ok = NetUtil.isConnected(getContext()) && NetUtil.isWifiConnected(getContext());
		final String networkTypeCookie = net_status_ok ? "360_mse_nettype=wifi" : "360_mse_nettype=non-wifi";
		// Mixed content mode and third-party cookie acceptance exist only from API 21, hence the
		// guard.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}

		ArrayList<String> cookieList = new ArrayList<String>();
		cookieList.add(networkTypeCookie);
		if (!TextUtils.isEmpty(mUrl)) {
			syncCookie(getContext(), mUrl, cookieList);
			mUrl += (mUrl.contains("?") ? "&" : "?") + "uid=" + NewsSDK.getMid() + "&sign=" + NewsSDK.getAppKey();
			// The registration key is the md5 of the final URL, appended parameters included.
			ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, StringUtils.md5(mUrl), this);
		}
		// Paired with the unregister call in onDestroy.
		ShareStatusManager.register(this);

		// Client events go to protected hooks so subclasses can override page handling.
		mWebView.setWebViewClient(new NewsWebView.CommonWebViewClient() {
			protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NewsPortalWebview.this.onReceivedError(view, errorCode, description, failingUrl);
			};

			protected void onPageStarted(WebView view, String url, Bitmap favicon) {
				NewsPortalWebview.this.onPageStarted(view, url, favicon);
			}

			protected void onPageFinished(WebView view, String url) {
				NewsPortalWebview.this.onPageFinished(view, url);
			}

			@Override
			protected boolean shouldOverrideUrlLoading(WebView view, String url) {
				return NewsPortalWebview.this.shouldOverrideUrlLoading(view, url);
			}
		});

		// This client turns console output into native commands.
		mWebView.setWebChromeClient(new PortalWebChromeClient());
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	/**
	 * Subclass hook; does nothing here.
	 */
	protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	protected void onPageFinished(WebView view, String url) {
	}

	/**
	 * tel: and sms: links go to the system through ACTION_VIEW and count as handled. If starting
	 * the activity throws, the error is swallowed and false lets the WebView try the URL itself.
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			if (url.startsWith("tel:") || url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getContext().startActivity(intent);
				return true;
			}
		} catch (Throwable e) {

		}
		return false;
	}

	/**
	 * Handler callback; does nothing here.
	 */
	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * Dispatches on message prefixes. The first group handles its own parsing and sends no reply
	 * to a "callback:"; later branches need a callback name from getFunction. Any exception is
	 * swallowed by the outer catch.
	 */
	protected void handleMessage(String strMsg) {
		if (TextUtils.isEmpty(strMsg)) {
			return;
		}
		if (DEBUG) {
			LogX.logDebug(TAG, "message === " + strMsg);
		}
		try {
			// Matches the token anywhere in the message, not only as a prefix.
			if (strMsg.startsWith("$showFaceMeOptions") || strMsg.contains("showFaceMeOptions")) {
				showOptions();
				return;
			} else if (strMsg.startsWith("$news_details:")) {
				// The text after the prefix must be a JSON object. If parsing fails, jsonObject
				// stays null, the first optString throws into the outer catch, and mNewsData is
				// left as a new empty object.
				String jsonString = strMsg
						.substring("$news_details:".length());
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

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
				// The page URL comes from the WebView, not from the JSON.
				mNewsData.url = mWebView.getUrl();

				if (DEBUG) {
					LogX.logDebug(TAG, "get share data from h5: " + mNewsData.toJsonString());
				}
				return;
			} else if (strMsg.startsWith("is360SeSupportLocalShare&")) {
				if ((NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2())) {
					int start = "is360SeSupportLocalShare&".length();
					if (strMsg.length() > start) {
						String callback = strMsg.substring(start);
						loadUrlForJs("javascript:" + callback + "(true)");
					}
				}
				return;
			} else if (strMsg.startsWith("$toWebNative:")) {
				NewsWebView.WebInfoData webInfoData = NewsWebView.WebInfoData
						.createFromJson(strMsg.substring("$toWebNative:".length()));
				webInfoData.sceneData = mSceneCommData;
				ActionJump.actionJumpWebByWebInfo(mActivity, webInfoData);
				return;
			} else if (strMsg.startsWith("ShareParams")) {
				if ((NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2())) {
					// The payload lies between the first "=" and the last "&". For
					// "ShareParams4QQFriend=abc&cb" that is "abc": Base64 text that decodes to
					// URL-encoded JSON.
					int start = strMsg.indexOf("=");
					int end = strMsg.lastIndexOf("&");
					if (start > 0 && end > start && end < strMsg.length()) {
						String parmBase64 = strMsg.substring(start + 1, end);
						String jsonStr = null;
						JSONObject jsonObject = null;
						try {
							jsonStr = new String(Base64.decode(parmBase64, Base64.DEFAULT));
							jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
							if (DEBUG) {
								LogX.logDebug(TAG, "json:" + jsonStr);
							}
							jsonObject = new JSONObject(jsonStr);
							String content = jsonObject.optString("content");

							// Sharing uses the data from an earlier "$news_details:" message, so
							// nothing is shared without it.
							if (mNewsData == null) {
								return;
							}
							// detail_middle: 详情页中间
							mNewsData.sharePosition = "detail_middle";
							if (strMsg.startsWith("ShareParams4WXFriend")) {
								 if (NewsSDK.isSupportShareV2()) {
									 ShareNewsUtilV2.shareToWechat(getContext(), mNewsData);
								 } else {
									 ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_WEIXINPENGYOU");
								 }
							} else if (strMsg.startsWith("ShareParams4WXCircle")) {
								 if (NewsSDK.isSupportShareV2()) {
									 ShareNewsUtilV2.shareToTimeline(getContext(), mNewsData);
								 } else {
									 ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_WEIXINPENGYOUQUAN");
								 }
							} else if (strMsg.startsWith("ShareParams4QQFriend")) {
								  if (NewsSDK.isSupportShareV2()) {
								      ShareNewsUtilV2.shareToQQ(getContext(), mNewsData);
								  } else {
								      ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_QQ");
								  }
							} else if (strMsg.startsWith("ShareParams4QQZone")) {
								  if (NewsSDK.isSupportShareV2()) {
								      ShareNewsUtilV2.shareToQZone(getContext(), mNewsData);
								  } else {
								      ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_QQZONE");
								  }
							} else if (strMsg.startsWith("ShareParams4SinaWB")) {
								  if (NewsSDK.isSupportShareV2()) {
								      ShareNewsUtilV2.shareToWeibo(getContext(), mNewsData);
								  } else {
								      ShareNewsUtil.share(getContext(), mNewsData, "SHARE_TO_XINLANGWEIBO");
								  }
							}
						} catch (Throwable e1) {
						}
					}
				}
				return;
			}
			// Messages not handled above need a callback name; without one, only the search case
			// applies.
			String function = getFunction(strMsg);
			if (TextUtils.isEmpty(function)) {
				if (strMsg.startsWith("$search") && strMsg.contains("query")) {
					// Example: "$search{query:abc}" gives start 8 and end 17; start moves to 14,
					// so the query is "abc".
					int start = strMsg.lastIndexOf("query:");
					int end = strMsg.indexOf("}");
					if (start > 0 && end > start) {
						start += "query:".length();
					}
					String query = strMsg.substring(start, end);
					ActionJump.actionJumpSearchResult(getContext(), mSceneCommData, query, "search_tag");
				}
				return;
			}
			if (TextUtils.isEmpty(strMsg) || !strMsg.contains("callback")) {
				return;
			}
			// apull sdk版本号
			if (strMsg.startsWith("$apullSdkVersion:")) {
				// Always replies with the same fixed version string.
				loadUrlForJs("javascript:" + function + "('1.2.2')");
				return;
			}
			if (strMsg.startsWith("$news_pic_mode:")) {
				loadUrlForJs("javascript:" + function + "(" + isNewsPicMode() + ")");
				return;
			}
			if (strMsg.startsWith("$isSupportCmtNative:")) {
				loadUrlForJs("javascript:" + function + "(" + isSupportCmtNative() + ")");
				return;
			}
			if (strMsg.startsWith("$isSupportNativeScroll:")) {
				loadUrlForJs("javascript:" + function + "(" + isSupportNativeScroll() + ")");
				return;
			}
			if (strMsg.startsWith("$isSupportAttention:")) {
				loadUrlForJs("javascript:" + function + "(" + isSupportAttention() + ")");
				return;
			}
			if (strMsg.startsWith("$isLogin:")) {
				// Sends no reply at all when login is unsupported.
				if ((NewsSDK.isSupportLogin())) {
					loadUrlForJs("javascript:" + function + "(" + isLogin(getContext()) + ")");
				}
				return;
			}
			if (strMsg.startsWith("$getLoginInfo:")) {
				// When login data is unavailable the helper returns "", so the page gets a call
				// with no argument.
				loadUrlForJs("javascript:" + function + "(" + getLoginInfoQTJson(getContext()) + ")");
				return;
			}
			if (strMsg.startsWith("$isNativeImageSupport:")) {
				loadUrlForJs("javascript:" + function + "(" + isNativeImageSupport() + ")");
				return;
			}
			if (strMsg.startsWith("$isNativeVideoSupport:")) {
				loadUrlForJs("javascript:" + function + "(" + isNativeVideoSupport() + ")");
				return;
			}
			// Starts login and registers for its result so onSuccess and onLogout can refresh
			// cookies. It reports true at once, before login finishes.
			if (strMsg.startsWith("$login:")) {
				if (NewsSDK.isSupportLogin()) {
					LoginInterface loginInterface = NewsSDK.getLoginInterface();
					if (null != loginInterface) {
						loginInterface.doLogin(getContext(), new Bundle());
						LoginStatusManager.register(this);
						loadUrlForJs("javascript:" + function + "(" + true + ")");
					}
				}
				return;
			}
			if (strMsg.startsWith("$getInfoForMediv:")) {
				// Device details go only to pages whose current host passes checkSafeUrl; other
				// pages get no reply.
				if (checkSafeUrl(mWebView.getUrl())) {
					loadUrlForJs("javascript:" + function + "(" + getMediaVData() + ")");
				}
				return;
			}
			if (strMsg.startsWith("$isSupportSearch:")) {
				loadUrlForJs("javascript:" + function + "(" + getSupportSearch() + ")");
				return;
			}
			if (strMsg.startsWith("$isSupportFeedback:")) {
				loadUrlForJs("javascript:" + function + "(" + isSupportFeedback() + ")");
				return;
			}
			if (strMsg.startsWith("$isSupportCommentBarShare:")) {
				loadUrlForJs("javascript:" + function + "(" + isSupportCommentBarShare() + ")");
				return;
			}
			if (strMsg.startsWith("$isSupportCommentBarFavourite:")) {
				loadUrlForJs("javascript:" + function + "(" + isSupportCommentBarFavourite() + ")");
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fixed capability answers, sent back as reply arguments.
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

	/**
	 * Besides returning the Q/T literal, it rewrites the login cookies for the current page URL.
	 */
	private String getLoginInfoQTJson(Context context) {
		if (NewsSDK.isSupportLogin() && NewsSDK.getLoginInterface() != null) {
			return updateLoginInfoToCookie(mWebView.getUrl());
		}
		return "";
	}

	/**
	 * Returns 1 when the login interface returns any non-null bundle, whatever it contains.
	 */
	private int isLogin(Context context) {
		if (NewsSDK.isSupportLogin()) {
			LoginInterface loginInterface = NewsSDK.getLoginInterface();
			if (null != loginInterface) {
				Bundle bundle = loginInterface.getLoginInfo(context, new Bundle());
				if (bundle != null) {
					return 1;
				}
			}
		}
		return 0;
	}

	private int isSupportCmtNative() {
		return 1;
	}

	/**
	 * The token is the seconds timestamp, then "|", then md5 of wid + constant + timestamp. The
	 * result is a JavaScript object literal with unquoted keys, not strict JSON.
	 */
	private String isSupportAttention() {
		String wid = WID.getWid(getContext());
		String stime = "" + System.currentTimeMillis() / 1000;
		String token = stime + "|" + Md5Util.md5(wid + "YOUR_JS_TOKEN_SECRET" + stime);
		return "{" + "support: \"" + "1" + "\", wid: \"" + wid + "\", token: \"" + token + "\"" + "}";
	}

	private String isSupportCommentBarShare() {
		return "1";
	}

	private String isSupportCommentBarFavourite() {
		return (NewsSDK.isSupportFavourite() ? "1" : "0");
	}

	/**
	 * Returns 1 only when the SDK's network traffic setting equals 1, otherwise 0.
	 */
	private int isNewsPicMode() {
		return (NewsSDK.getNetworkTraffic() == 1 ? 1 : 0);
	}

	/**
	 * Builds a JSON object by string concatenation; every value is sent as a string, and os_type
	 * is always "2".
	 */
	private String getMediaVData() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"ip\":\"" + IPUtil.getIp() + "\",");
		builder.append("\"user_agent\":\"" + mUa + "\",");
		builder.append("\"network_type\":\"" + NetUtil.getNetTypeInt(getContext()) + "\",");
		builder.append("\"app_name\":\"" + PackageUtil.getAppName() + "\",");
		builder.append("\"package_name\":\"" + NewsSDK.getPkgName() + "\",");
		builder.append("\"app_version\":\"" + NewsSDK.getVersion() + "\",");
		builder.append("\"device_id\":\"" + NewsSDK.getImei() + "\",");
		builder.append("\"os_type\":\"" + "2" + "\",");
		builder.append("\"os_version\":\"" + android.os.Build.VERSION.RELEASE + "\",");
		builder.append("\"brand\":\"" + android.os.Build.BRAND + "\",");
		builder.append("\"model\":\"" + android.os.Build.MODEL + "\",");
		builder.append("\"screen_width\":\"" + DensityUtil.getScreenWidth(getContext()) + "\",");
		builder.append("\"screen_height\":\"" + DensityUtil.getScreenHeight(getContext()) + "\",");
		builder.append("\"screen_density\":\"" + DensityUtil.getScreenDensity(getContext()) + "\",");
		builder.append("\"carrier_id\":\"" + NetUtil.getCarrier() + "\"");
		builder.append("}");

		if (DEBUG) {
			LogX.logDebug(TAG, "getMediaVData:" + builder.toString());
		}
		return builder.toString();
	}

	private String isSupportFeedback() {
		return "1";
	}

	public int isSupportNativeScroll() {
		return 1;
	}

	/**
	 * Example: "$isLogin:{callback:cb}" gives "cb", the trimmed text between "callback:" and the
	 * last "}". Returns "" when the marker is missing, sits at index 0, or has no "}" after it.
	 */
	public String getFunction(String msg) {
		int start = msg.indexOf("callback:");
		int end = msg.lastIndexOf("}");
		if (start > 0 && end > start) {
			String function = msg.substring(start + "callback:".length(), end);
			function = function.trim();
			if (DEBUG) {
				LogX.logDebug(TAG, "got function :" + function);
			}
			return function;
		}
		if (DEBUG) {
			LogX.logDebug(TAG, "got function failed!");
		}
		return "";
	}

	/**
	 * js接口，提供native向webview传递图片信息
	 * 
	 * @param msg
	 */
	public static void uploadImageMsg(String msg) {
		// The message becomes a single-quoted string argument to the page's uploadImageMsg
		// function.
		String js_msg = "javascript:uploadImageMsg('" + msg + "')";
		loadUrlForJs(js_msg);
	}

	/**
	 * 执行js调用
	 * 
	 * @param url
	 */
	public static void loadUrlForJs(String url) {
		// Runs on the shared static WebView, so the script runs in whatever page that view is
		// showing.
		if (!TextUtils.isEmpty(url) || !url.startsWith("javascript:")) {
			if (DEBUG) {
				LogX.logDebug(TAG, "loadUrlForJs:" + url);
			}
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Shows a bottom dialog with camera and album choices. Its content view is set on the window
	 * after show(), because AlertDialog installs its own layout when it is first shown.
	 */
	public void showOptions() {
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.newssdk_webview_photosdialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(contentView);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		LinearLayout camera = (LinearLayout) contentView.findViewById(R.id.newssdk_webview_dialog_takephotos);
		LinearLayout album = (LinearLayout) contentView.findViewById(R.id.newssdk_webview_dialog_photos);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File path = new File(Environment.getExternalStorageDirectory(), "headImg");
					if (!path.exists()) {
						path.mkdirs();
					}
					filePath = path + "/" + System.currentTimeMillis() + ".jpg";
					File file = new File(filePath);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file));
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					}
				}
				// Saved so the static receiver knows a result is pending.
				mSourceIntent = intent;
				mActivity.startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Opens a document picker limited to images; the result comes back to the Activity
				// under REQUEST_CODE_PICK_IMAGE.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Filter to show only images, using the image MIME data type.
				intent.setType("image/*");
				mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			}
		});
	}

	/**
	 * Chrome client that uses console messages as the page-to-native command channel and drives
	 * the progress bar.
	 */
	private class PortalWebChromeClient extends CommonWebChromeClientEx {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String strMsg = consoleMessage.message();
			if (!TextUtils.isEmpty(strMsg)) {
				handleMessage(strMsg);
			}
			// Still calls super, so the default console handling also runs.
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Shows the bar again when a new load starts, including while the previous fade
			// animation is still attached; clearing it makes the bar opaque again.
			if (newProgress < 100 && (mProgressBar.getVisibility() == GONE || mProgressBar.getAnimation() != null)) {
				mProgressBar.clearAnimation();
				mProgressBar.setVisibility(VISIBLE);
			}

			mProgressBar.setProgress(newProgress);

			if (DEBUG) {
				Log.d(TAG, "progress === " + newProgress);
			}
			// 进度100%
			if (newProgress == 100) {
				mProgressBar.setProgress(100); // 进度条达到100
				AlphaAnimation aa = new AlphaAnimation(1, 0);// 透明度将为1到0
				aa.setDuration(600);// 设置动画的执行时间
				aa.setFillAfter(true);// 动画结束后停留在最后一帧
				mProgressBar.startAnimation(aa);

			}
		};
	}

	@Override
	public void onThemeChanged(int themeRStyle, int themeStyle) {
		if (DEBUG) {
			Log.d(TAG, "channel " + mChannel + " themeRStyle chanege");
		}

	}

	/**
	 * Static receiver. It reads the "requestCode" extra and the data URI from the broadcast and
	 * acts only while mSourceIntent is set.
	 */
	public static final BroadcastReceiver onActivityResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mSourceIntent == null) {
				return;
			}
			final int requestCode = intent.getIntExtra("requestCode", -1);
			switch (requestCode) {
			case REQUEST_CODE_IMAGE_CAPTURE:
				// If the saved intent has no data, it falls back to filePath: it attaches a file
				// URI when the file exists and sends the path even when it does not. Otherwise it
				// sends the broadcast's data path only if that file exists.
				if (mSourceIntent.getData() == null) {
					if (!TextUtils.isEmpty(filePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							mSourceIntent.setData(uri);
						}
						uploadImageMsg(filePath);
					}
				} else if (mSourceIntent.getData() != null) {
					final String absolutePth = intent.getData().getPath();
					File file = new File(absolutePth);
					if (file.exists()) {
						uploadImageMsg(intent.getData().getPath());
					}
				}
				break;
			case REQUEST_CODE_PICK_IMAGE:
				// Same handling as the capture case.
				if (mSourceIntent.getData() == null) {
					if (!TextUtils.isEmpty(filePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							mSourceIntent.setData(uri);
						}
						uploadImageMsg(filePath);
					}
				} else if (mSourceIntent.getData() != null) {
					final String absolutePth = intent.getData().getPath();
					File file = new File(absolutePth);
					if (file.exists()) {
						uploadImageMsg(intent.getData().getPath());
					}
				}
				break;
			default:
				break;
			}

			// Cleared after every broadcast, including unknown request codes, so each broadcast
			// ends the pending request.
			mSourceIntent = null;
		}
	};

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onFocus(boolean focus) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back-key DOWN is always consumed and tracked. The matching UP goes back in WebView
		// history when possible and otherwise falls to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null)
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP && state.isTracking(event) && !event.isCanceled()
						&& mWebView != null && mWebView.canGoBack()) {
					mWebView.goBack(); // 后退
					return true;
				}
			return super.dispatchKeyEvent(event);
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		ShareStatusManager.unregister(this);
		LoginStatusManager.unregister(this);
	}

	@Override
	public void onTimer() {
	}

	/**
	 * Share result callbacks: they call the page callback with true or false when a name is set.
	 */
	@Override
	public void onSuccess() {
		if (DEBUG) {
			LogX.logDebug(TAG, "onSuccess share ");
		}
		if (!TextUtils.isEmpty(mShareCallback)) {
			String cmd = "javascript:" + mShareCallback + "(true)";
			loadUrlForJs(cmd);
		}
	}

	@Override
	public void onFail(int errCode) {
		if (DEBUG) {
			LogX.logDebug(TAG, "onFail share ");
		}
		if (!TextUtils.isEmpty(mShareCallback)) {
			String cmd = "javascript:" + mShareCallback + "(false)";
			loadUrlForJs(cmd);
		}
	}

	@Override
	public void onSuccess(Bundle loginData) {
		if (DEBUG) {
			LogX.logDebug(TAG, "onSuccess login ");
		}
		updateLoginInfoToCookie(mWebView.getUrl());
	}

	@Override
	public void onFail(int errCode, Bundle loginData) {
		if (DEBUG) {
			LogX.logDebug(TAG, "onFail login ");
		}
	}

	@Override
	public void onLogout(Bundle loginData) {
		if (DEBUG) {
			LogX.logDebug(TAG, "onLogout logout ");
		}
		updateLoginInfoToCookie(mWebView.getUrl());
	}

	/**
	 * Returns "" for an empty URL, a host that fails checkSafeUrl, or missing login data. When
	 * both Q and T are non-empty, it writes them as cookies and returns the literal {Q:"..",
	 * T:".."}.
	 */
	private String updateLoginInfoToCookie(String url) {
		if (DEBUG) {
			LogX.logDebug(TAG, "updateLoginInfoToCookie");
		}
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		if (!checkSafeUrl(url)) {
			return "";
		}

		if (NewsSDK.isSupportLogin()) {
			LoginInterface loginInterface = NewsSDK.getLoginInterface();
			if (null != loginInterface) {
				Bundle bundle = loginInterface.getLoginInfo(getContext(), new Bundle());
				if (bundle != null) {
					String Q = bundle.getString("KEY_LOGININFO_Q");
					String T = bundle.getString("KEY_LOGININFO_T");
					String cookieQ = "Q=" + Q;
					String cookieT = "T=" + T;
					if (!TextUtils.isEmpty(Q) && !TextUtils.isEmpty(T)) {
						ArrayList<String> cookieList = new ArrayList<String>();
						cookieList.add(cookieQ);
						cookieList.add(cookieT);
						syncCookie(getContext(), url, cookieList);
						return "{" + "Q:\"" + Q + "\", T:\"" + T + "\"" + "}";
					}
				}
			}
		}
		return "";
	}

	/**
	 * Accepts only http or https URLs whose host equals one of the fixed base hosts or is a
	 * subdomain of one; the development host counts only in debug builds.
	 */
	private boolean checkSafeUrl(String url) {
		String domain = getDomain(url);
		if (DEBUG) {
			LogX.logDebug(TAG, "checkSafeUrl");
			LogX.logDebug(TAG, "checkSafeUrl url   : " + url);
			LogX.logDebug(TAG, "checkSafeUrl domain: " + domain);
		}
		if (TextUtils.isEmpty(domain))
			return false;
		if (isHostOf(domain, "news-a.example"))
			return true;
		else if (isHostOf(domain, "news-b.example"))
			return true;
		else if (isHostOf(domain, "news-c.example"))
			return true;
		else if (isHostOf(domain, "news-d.example"))
			return true;
		else if (isHostOf(domain, "news-dev.example") && DEBUG)
			return true;
		return false;
	}

	private static boolean isHostOf(String host, String base) {
		// The leading dot blocks lookalike hosts: with base "site.example", "m.site.example"
		// matches but "xsite.example" does not.
		return host.equals(base) || host.endsWith("." + base);
	}

	private String getDomain(String url) {
		if (DEBUG) {
			LogX.logDebug(TAG, "getDomain:" + url);
		}
		// Backslashes are rejected before parsing because URL parsers can treat them differently
		// when finding the host. The host is lowercased with Locale.US so locale case rules cannot
		// change it.
		if (url.indexOf('\\') >= 0) {
			return "";
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return "";
		}
		String host = uri.getHost();
		if (host == null) {
			return "";
		}
		return host.toLowerCase(Locale.US);
	}

	@SuppressLint("NewApi")
	private void syncCookie(Context context, String url, ArrayList<String> cookies) {
		if (DEBUG) {
			LogX.logDebug(TAG, "syncCookie");
			LogX.logDebug(TAG, "syncCookie url    : " + url);
			LogX.logDebug(TAG, "syncCookie cookies: " + cookies.toString());
		}

		// CookieSyncManager must be created before getInstance() is called, and sync() then
		// flushes the cookie store.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (DEBUG) {
			LogX.logDebug(TAG, "cookie1 .news-b.example       : " + cookieManager.getCookie(".news-b.example"));
			LogX.logDebug(TAG, "cookie1 .portal.news-a.example: " + cookieManager.getCookie(".portal.news-a.example"));
		}

		// Each cookie is set four times against the given URL, once per fixed domain, and expires
		// after 3600 seconds (one hour).
		int maxAge = 3600;
		for (int index = 0; index < cookies.size(); index++) {
			cookieManager.setCookie(url, cookies.get(index) + ";Max-Age=" + maxAge + ";Domain=.news-b.example;Path = /");
			cookieManager.setCookie(url, cookies.get(index) + ";Max-Age=" + maxAge + ";Domain=.portal.news-a.example;Path = /");
			cookieManager.setCookie(url, cookies.get(index) + ";Max-Age=" + maxAge + ";Domain=.news-c.example;Path = /");
			cookieManager.setCookie(url, cookies.get(index) + ";Max-Age=" + maxAge + ";Domain=.news-d.example;Path = /");
		}

		CookieSyncManager.getInstance().sync();

		if (DEBUG) {
			LogX.logDebug(TAG, "cookie2 .news-b.example       : " + cookieManager.getCookie(".news-b.example"));
			LogX.logDebug(TAG, "cookie2 .portal.news-a.example: " + cookieManager.getCookie(".portal.news-a.example"));
		}
	}

	@Override
	public void onResume() {
		if (DEBUG) {
			LogX.logDebug(TAG, "onResume");
		}
		updateLoginInfoToCookie(mUrl);
	}
}
