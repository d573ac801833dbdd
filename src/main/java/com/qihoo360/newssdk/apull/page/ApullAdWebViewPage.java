/*
 * Shows one URL from the launching intent in a web view, with a title bar, a loading, error or
 * page state, an optional share button, photo upload through a chooser, and a theme background
 * with a night mask. onCreate runs initData to resolve and rewrite the URL, sets window flags,
 * inflates the layout, then runs initView to configure and load the web view and loadTemplateAsync
 * to parse the template for sharing. After that it applies the theme and shows the loading view
 * with a 4-second fallback. The isError flag is shared by the web client, the retry click and that
 * fallback, and decides whether the page may be revealed. The upload callbacks stored by the
 * chrome client are answered and cleared in onActivityResult.
 */
package com.qihoo360.newssdk.apull.page;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qihoo360.mobilesafe.mt.SafeAsyncTask;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.display.ApullBackgroundManager;
import com.qihoo360.newssdk.apull.control.display.ApullThemeManager;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoIntroduceFragment;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.view.action.ApullActivityParamUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow.AlertListener;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.CommonWebViewClientEx;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.SettingPopupWindow;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.WebViewResourceHelper;
import com.qihoo360.newssdk.video.net.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale" })
public class ApullAdWebViewPage extends Activity implements GlobalControlInterface, ThemeChangeInterface {
	private static final String TAG = "ApullAdWebViewPage";
	private static final boolean DEBUG = NewsSDK.isDebug();

	CommonTitleBar mTitleBar;
	View mRoot;
	CommonWebView mWebView;
	ProgressBar mProgressBar;
	private View mTranslucentMask;

	// Written on the background thread in loadTemplateAsync and read in its onPostExecute; it
	// stays null when parsing fails.
	ApullTemplateBase template;

	// The page URL after placeholder substitution; several inner classes declare their own url
	// parameter or local that hides this field.
	String url;
	// Set to true by onReceivedError and back to false by the retry click; while true, neither
	// onPageFinished nor the 4-second fallback may replace the error view.
	boolean isError;

	// Kept so onDestroy can cancel template parsing if the page closes first.
	private SafeAsyncTask<String, Integer, Boolean> asyncTask;

	private SceneCommData sceneCommData;

	// Theme id of the root scene; only the night id changes what initTheme draws.
	private int mThemeId;

	/**
	 * 5.0以下文件选择参数
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * 5.0 及以上文件选择参数
	 */
	ValueCallback<Uri[]> mUploadCallbackAboveL;
	// Request code that onActivityResult uses to recognise the image chooser's answer.
	private final static int FILE_CHOOSER_RESULT_CODE = 1;
	// Target of the camera capture, recreated on every chooser launch; it is returned when the
	// chooser result has no data, which is how a camera capture arrives.
	private Uri imageUri;

	private View mNetErrorView;
	private LoadingView mLoadingView;
	private String mDiversionChannel;
	private int use_system_download;

	// Boolean extra; when true the right title button is hidden and the AndroidWebview bridge is
	// exposed to page script.
	public static String KEY_ISFEEDBACK = "KEY_ISFEEDBACK";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a URL there is nothing to show, so the activity ends before any layout or
		// registration happens.
		if (!initData()) {
			finish();
			return;
		}

		// The flags are OR-ed into the current window attributes before setContentView, so the
		// page can appear over the lock screen for scenes that force it.
		if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

			attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;// 解锁
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
			getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}

		// If the first layout throws, the second layout is tried, and only if that also fails is
		// the URL handed to another app through a VIEW intent; either way this branch then calls
		// finish().
		try {
			setContentView(R.layout.newssdk_page_ad_webview);
		} catch (Throwable e) {
			Log.e(TAG, "err1 " + e);
			try {
				setContentView(R.layout.newssdk_page_ad_webview2);
			} catch (Exception e2) {
				Log.e(TAG, "err2 " + e2);
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e3) {
					//pass
				}
			}
			finish();
			return;
		}

		// initView must run before initTheme, because initTheme uses mRoot, mTitleBar and
		// mTranslucentMask, which initView looks up.
		initView();
		loadTemplateAsync();
		if (sceneCommData != null) {
			// hashCode() as a string serves as this page's unique id for the global control
			// registration.
			GlobalControlManager.registerGlobalChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene, hashCode() + "", this);
			// 非首页场景，不添加夜间模式
			initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
		} else {
			initTheme(0, 0);
		}
		if (sceneCommData != null) {
			ApullThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.rootScene, sceneCommData.rootSubscene, hashCode() + "", this);
		}
		// If onPageFinished has not fired after 4000 ms, the page is shown anyway unless an error
		// was recorded.
		showLoading();
		mLoadingView.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isError) {
						showWebView();
					}
				} catch (Exception e) {
					Log.e(TAG, e + "");
				}
			}
		}, 4000);

	}

	// Chooses the root background from the scene's style. For the transparent styles it may
	// replace that with a configured color or image file. Then it themes the title bar and toggles
	// the night mask.
	private void initTheme(int rootScene, int rootSubscene) {
		int style = ApullThemeManager.getThemeRStyleWithScene(rootScene, rootSubscene);
		TypedArray ta = getResources().obtainTypedArray(style);
		if (ta == null) {
			int bg = Color.parseColor("#ffffff");
			mRoot.setBackgroundColor(bg);
		}

		// The default 0xffffff has alpha byte 0, so a missing attribute gives a fully transparent
		// background, not white.
		int bg = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xffffff);
		ta.recycle();
		mRoot.setBackgroundColor(bg);

		ApullBackgroundManager.BackgroundItem backgroudItem = ApullBackgroundManager.getBackground(rootScene, rootSubscene);
		// The override applies only to the two transparent styles with a non-empty background
		// value; for a color type it is parsed as a color string, for an image type as a file
		// path.
		if ((style == ApullThemeManager.THEME_R_STYLE_TRANSPARENT || style == ApullThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) && backgroudItem != null && !TextUtils.isEmpty(backgroudItem.background)) {
			// 0: 颜色背景
			if (backgroudItem.backgroundType == ApullBackgroundManager.TYPE_COLOR) {
				mRoot.setBackgroundColor(Color.parseColor(backgroudItem.background));

			}
			// 1: 图片背景
			if (backgroudItem.backgroundType == ApullBackgroundManager.TYPE_IMAGE_PATH) {
				try {
					File bgFile = new File(backgroudItem.background);
					if (bgFile.exists()) {
						Bitmap bmp = BitmapFactory.decodeFile(backgroudItem.background);
						BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
						mRoot.setBackgroundDrawable(bmpDrawable);
					}
				} catch (Exception e) {
					// A decode or drawable failure falls back to plain white.
					mRoot.setBackgroundColor(Color.WHITE);
				}
			}

		}

		if (mTitleBar != null) {
			mTitleBar.initTheme(style);
		}
		mThemeId = ApullThemeManager.getThemeIdWithScene(rootScene, rootSubscene);
		// The mask is hidden first so that switching away from night removes it; 0x80000000 is
		// black at alpha 0x80, about half opacity.
		mTranslucentMask.setVisibility(View.GONE);
		// 3: 夜间主题
		if (mThemeId == ApullThemeManager.THEME_ID_NIGHT) {
			mTranslucentMask.setVisibility(View.VISIBLE);
			mTranslucentMask.setBackgroundColor(0x80000000);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is detached from its parent before destroy; removeAllViews clears every
		// child of that parent, and the cast requires the parent to be a ViewGroup.
		if (mWebView != null) {
			((ViewGroup) mWebView.getParent()).removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		SafeAsyncTask.safeCancle(asyncTask);
	}

	// Returns false when no URL can be found. The parameter utility is asked first and the plain
	// "url" extra second; use_system_download is read only on that second path.
	private boolean initData() {
		Intent intent = getIntent();
		url = ApullActivityParamUtil.getUrlWithIntent(intent);
		sceneCommData = ApullActivityParamUtil.getSceneCommDataWithIntent(intent);
		mDiversionChannel = intent.getStringExtra("news_channel");
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("url");
			use_system_download = intent.getIntExtra("use_system_download", 0);
		}

		if (TextUtils.isEmpty(url)) {
			return false;
		}
		//替换imei和impid参数
		if (url.contains("ads.example") || url.contains("impressions.example")) {
			String mImei = NewsSDK.getImei();
			if (!TextUtils.isEmpty(mImei)) {
				mImei = mImei.replace(" ", "").toLowerCase();
				url = url.replace("__imei_md5__", Md5Util.md5(mImei));
			}
			double maxDouble = 9.0E16D;
			double minDouble = 1.0E16D;
			// ret lies in [1e16, 1e17), so the id always has 17 digits; with random 0.5 it is 1e16
			// + 4.5e16 = 55000000000000000. The "#" pattern prints it with no grouping, fraction
			// or exponent.
			double ret = minDouble + (Math.random() * maxDouble);
			DecimalFormat df = new DecimalFormat("#");
			url = url.replace("__impid__", df.format(ret));
		}
		return true;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		mRoot = findViewById(R.id.adwebviewpage_root);

		mLoadingView = (LoadingView) findViewById(R.id.lv_ad_web_loading);
		mNetErrorView = findViewById(R.id.adwebviewpage_newswebview_error);
		mTitleBar = (CommonTitleBar) findViewById(R.id.adwebviewpage_newstitlebar);
		mTitleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));

		mProgressBar = (ProgressBar) findViewById(R.id.adwebviewpage_pb_progress);
		mWebView = (CommonWebView) findViewById(R.id.adwebviewpage_newswebview);
		mTranslucentMask = findViewById(R.id.lv_ad_wev_translucentmask);

		mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_close));

		mNetErrorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView != null) {
					isError = false;
					mWebView.reload();
				}
			}
		});
		mTitleBar.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		boolean isFeedback = intent.getBooleanExtra(KEY_ISFEEDBACK, false);

		// In feedback mode the right button is hidden; otherwise it opens the settings popup for
		// the URL this page loaded, not for the page currently shown.
		if (isFeedback) {
			mTitleBar.showRightButton(false);
		} else {
			mTitleBar.setRightButtonOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SettingPopupWindow popup = SettingPopupWindow.create(ApullAdWebViewPage.this, mRoot, url);
					popup.show();
				}
			});
		}

		WebSettings webSettings = mWebView.getSettings();
		// If any of these setters throws, the web view's helper is called and only JavaScript is
		// enabled again, so wide viewport and password saving stay at their defaults on that path.
		try {
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);// 显示全图
			webSettings.setSavePassword(false);// 保存密码提示 直接不保存
		} catch (Exception e) {
			mWebView.fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
			webSettings.setJavaScriptEnabled(true);
		}
		//增加nightmode的标识

		String mAgent;

		// The night marker depends on the scene and subscene, while initTheme uses the root scene
		// pair; the two can differ.
		if (sceneCommData != null && ApullThemeManager.getThemeIdWithScene(sceneCommData.scene, sceneCommData.subscene) == ApullThemeManager.THEME_ID_NIGHT) {
			mAgent = webSettings.getUserAgentString() + " Acme NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion() + "  NewsSDKConfigTheme/Night ";
		} else {
			mAgent = webSettings.getUserAgentString() + " Acme NewsSDK/" + NewsSDK.getNewsSdkVersion() + "/" + NewsSDK.getVersion();
		}

		webSettings.setUserAgentString(mAgent);

		webSettings.setDomStorageEnabled(true);
		// 隐藏webview竖直滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new CommonWebViewClientEx() {

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				Logger.d(TAG, "onPageFinished isError==" + isError + ",url ==" + url);
				// Reveals the page only if no error was recorded during this load.
				if (!isError) {
					showWebView();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Leaves the error view up until the user taps it, which clears the flag and
				// reloads.
				isError = true;
				showNetErrorView();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				try {
					Logger.d(TAG, "shouldOverrideUrlLoading url ==" + url);
					// "http" already matches "https", so every web link goes to the base client,
					// and tel: and sms: go to the dialer or messaging app. Any other scheme
					// becomes a browsable VIEW intent with component and selector cleared, and it
					// is started only if some activity resolves it. Every non-web path, including
					// an exception, returns true, so the web view never tries to load such a
					// scheme itself.
					if (url.startsWith("http") || url.startsWith("https")) {
						return super.shouldOverrideUrlLoading(view, url);
					} else if (url.startsWith("tel:") || url.startsWith("sms:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						ApullAdWebViewPage.this.startActivity(intent);
						return true;
					} else {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						intent.setData(Uri.parse(url));
						List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
						if (infos != null && infos.size() > 0) { //可以处理该协议url
							ApullAdWebViewPage.this.startActivity(intent);
							return true;
						}
						return true;
					}
				} catch (Exception e) {

				}
				return true;
			}

		});

		mWebView.setWebChromeClient(new CommonWebChromeClientEx() {

			// These overloads have no @Override; older platform web views find them by name, and
			// all three store the single-URI callback and open the same chooser.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				openImageChooserActivity();
			}

			// Stores the multi-URI callback for onActivityResultAboveL and returns true. That
			// return obliges this page to answer the callback, with null when cancelled, before
			// the web view will offer another file chooser.
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				try {
					if (!isCameraPermissionOK()) {
						Toast.makeText(ApullAdWebViewPage.this, "需要开启「相机」权限", Toast.LENGTH_SHORT).show();
					}
					// requestPermission is posted 900 ms later on this thread's looper, after the
					// chooser has been launched.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							requestPermission();
						}
					}, 900);
					mUploadCallbackAboveL = filePathCallback;
					openImageChooserActivity();
				} catch (Exception e) {
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, final int newProgress) {
				super.onProgressChanged(view, newProgress);
				try {
					// A new load under 100% clears any earlier fade and shows the bar if it is GONE. At
					// 100% it fades out over 600 ms, and fillAfter keeps it faded.
					if (newProgress < 100 && mProgressBar.getAnimation() != null) {
						mProgressBar.clearAnimation();
					}
					if (newProgress < 100 && mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
					if (newProgress == 100) {
						mProgressBar.setProgress(100);
						AlphaAnimation aan = new AlphaAnimation(1f, 0.0f);
						aan.setDuration(600);
						aan.setFillAfter(true);
						mProgressBar.startAnimation(aan);
					}
				} catch (Throwable e) {
					Log.e(TAG, e + "");
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				try {
					String msg = cm.message();
					// The toast appears only for that exact console text and only when this page
					// shows the feedback URL; post queues it on the web view's message queue.
					if ("请勾选举报问题分类".equals(msg) && AppInfoIntroduceFragment.APP_FEEDBACK_URL.equals(url)) {
						mWebView.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ApullAdWebViewPage.this, "请勾选举报问题分类", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Throwable e) {
					Log.e(TAG, e + "");
				}
				return super.onConsoleMessage(cm);
			}
		});

		boolean isFeedbackPage = intent.getBooleanExtra(KEY_ISFEEDBACK, false);
		// The bridge is added only for feedback pages, and before loadUrl so the first load
		// already has it.
		if (isFeedbackPage) {
			mWebView.addJavascriptInterface(new AndroidWebview(), "AndroidWebview");
		}

		mWebView.loadUrl(url);
		mWebView.setDownloadListener(new MyDownLoadListener());

		try {
			// 检查并增加内置库 begin
			WebViewResourceHelper.addChromeResourceIfNeeded(this);
			// 检查并增加内置库 end
		} catch (Exception e) {
		}

		// The long-press handler is attached last, once the web view is configured.
		initLongClickEvent();
	}

	/**
	 * 异步解析模版
	 */
	private void loadTemplateAsync() {
		//异步获取模版数据
		asyncTask = new SafeAsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// 从intent中获取模版数据
					template = ApullActivityParamUtil.getTemplateWithIntent(getIntent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return template != null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					//验证,模版数据正确,且可以分享,才显示分享按钮
					if (template != null && template instanceof TemplateApullNews && getIntent().getBooleanExtra("show_share", false)) {
						TemplateApullNews imp = (TemplateApullNews) template;
						boolean canShare = false;
						final String title;
						final String url;
						String imgUrl = "";
						if (imp.news_list != null && imp.news_list.size() > 0) {
							ApullNewsItem item = imp.news_list.get(0);
							title = item.title;
							url = item.url;
							if (item.thumb_image != null && item.thumb_image.size() >= 1) {
								imgUrl = item.thumb_image.get(0).url;
							}
						} else {
							return;
						}
						if (TextUtils.isEmpty(title) || TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(url)) {
							canShare = false;
						} else {
							Logger.d(TAG, "initData ,msharetitle = " + title + ", mshareurl = " + url + ", mshareimgpath = " + imgUrl);
							canShare = true;
						}

						if (canShare && getIntent().getBooleanExtra("show_share", false)) {
							final String shareImage = imgUrl;
							mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_share_button_image_detail));
							mTitleBar.showRightImgLeft(true);
							mTitleBar.setRightButtonLeftOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle shareArgs = new Bundle();
									shareArgs.putString("KEY_SHARE_URL", url);
									shareArgs.putString("KEY_SHARE_TITLE", title);
									shareArgs.putString("KEY_SHARE_DESCRIPTION", title);
									shareArgs.putString("KEY_SHARE_BIGIMAGEURL", shareImage);
									shareArgs.putString("KEY_SHARE_FROM", "");
									NewsSDK.getShareInterface().doShare(ApullAdWebViewPage.this, shareArgs);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The "" argument is ignored, since doInBackground reads the template from the intent.
		asyncTask.execute("");
	}

	/**
	 * 初始化WebView长按事件
	 */
	private void initLongClickEvent() {
		// Link, image and linked-image hits open the settings popup for the hit's extra, a link or
		// image URL. Returning false leaves the default long-press handling in place.
		mWebView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final WebView wv = (WebView) v;
				final HitTestResult result = wv.getHitTestResult();
				if (result == null) {
					return false;
				}
				int type = result.getType();

				Logger.d(TAG, "onLongClick type:" + type);
				String extra;
				switch (type) {
					case HitTestResult.SRC_ANCHOR_TYPE:
						extra = result.getExtra();
						if (!TextUtils.isEmpty(extra)) {
							SettingPopupWindow popup = SettingPopupWindow.create(ApullAdWebViewPage.this, mRoot, extra);
							popup.show();
						}
						break;
					case HitTestResult.IMAGE_TYPE:
						extra = result.getExtra();
						if (!TextUtils.isEmpty(extra)) {
							SettingPopupWindow popup = SettingPopupWindow.create(ApullAdWebViewPage.this, mRoot, extra);
							popup.show();
						}
						break;
					case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
						extra = result.getExtra();
						if (!TextUtils.isEmpty(extra)) {
							SettingPopupWindow popup = SettingPopupWindow.create(ApullAdWebViewPage.this, mRoot, extra);
							popup.show();
						}
						break;
				}
				return false;
			}
		});
	}

	// Registered under the name "AndroidWebview", only for feedback pages. close() shows a toast
	// that depends on connectivity and then finishes the activity.
	public class AndroidWebview {
		@JavascriptInterface
		public void close() {
			if (NetUtil.isConnected(ApullAdWebViewPage.this)) {
				Toast.makeText(ApullAdWebViewPage.this, "提交成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ApullAdWebViewPage.this, "提交失败，请检查网络环境", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 按键事件重写</br>
	 * KeyEvent.KEYCODE_BACK 网页可后退时先在网页内后退</br>
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through web history, and the activity handles back only
		// when the web view has no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {
			if (mWebView != null) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Every download is handed to whichever app opens its URL through ACTION_VIEW. User agent,
	// content disposition, MIME type and length are ignored, and failures are dropped silently.
	private class MyDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ApullAdWebViewPage.this.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	// Shows the spinner and hides the error view, but leaves the web view's visibility as it is.
	private void showLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.startLoading();
		}
		if (mNetErrorView != null) {
			mNetErrorView.setVisibility(View.GONE);
		}
	}

	// Ends loading and shows the page. It is called from onPageFinished and from the 4-second
	// fallback, so calling it twice is harmless.
	final void showWebView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
			mLoadingView.stopLoading();
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
		if (mNetErrorView != null) {
			mNetErrorView.setVisibility(View.GONE);
		}
	}

	// Exact opposite of showWebView: hides the spinner and the page and shows the retry view.
	final void showNetErrorView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
			mLoadingView.stopLoading();
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
		if (mNetErrorView != null) {
			mNetErrorView.setVisibility(View.VISIBLE);
		}
	}

	// 通过隐式Intent调用相机或图库
	final void openImageChooserActivity() {
		try {
			File imageStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "captured_media_360");
			if (!imageStorageDir.exists()) {
				imageStorageDir.mkdirs();
			}
			File file = new File(imageStorageDir + File.separator + "IMG_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg");
			imageUri = Uri.fromFile(file);

			final List<Intent> cameraIntents = new ArrayList<Intent>();
			final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			final PackageManager packageManager = getPackageManager();
			final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
			for (ResolveInfo res : listCam) {
				final String packageName = res.activityInfo.packageName;
				final Intent intent = new Intent(captureIntent);
				intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				intent.setPackage(packageName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				cameraIntents.add(intent);
			}

			final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
			galleryIntent.setType("image/*");

			final Intent chooserIntent = Intent.createChooser(galleryIntent, null);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
			startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// After Lollipop 5.0+
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// Results are built in order. Clip data gives one URI per item, and a data string then
		// replaces them with its single URI. With no intent at all, or nothing found, the camera's
		// imageUri is used. A cancelled or failed result delivers null. Either way the callback is
		// answered once and cleared.
		if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
			return;
		}

		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (intent != null) {
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData();
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if (dataString != null)
						results = new Uri[]{ Uri.parse(dataString) };
				}else{
					results = new Uri[]{ imageUri };
				}
				if(results == null) {
					results = new Uri[]{ imageUri };
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mUploadCallbackAboveL.onReceiveValue(results);
		mUploadCallbackAboveL = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//android 5.0+ 和 android 5.0一下都走到该方法
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			// With no pending callback the result is ignored; otherwise the multi-URI callback
			// takes priority over the single-URI one.
			if (null == mUploadMessage && null == mUploadCallbackAboveL)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (mUploadCallbackAboveL != null) {
				//5.0及以上使用此返回值
				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (mUploadMessage != null) {
				//5.0以下使用此返回值
				if (data == null && resultCode == RESULT_OK)
					result = imageUri;
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

	// Asks before downloading. On a non-Wi-Fi connection it shows a data-usage confirmation; on
	// Wi-Fi it shows the file name; with no connection it shows only a toast. OK starts the
	// download and toasts; cancel does nothing, and failures to show the dialog are dropped.
	private void startDownloadAppWithTips(final String downloadId, final String fileName, final String downloadUrl) {

		Logger.d(TAG, "startDownloadAppWithTips downloadId:" + downloadId);

		String title;
		String msg;

		if (NetUtil.isConnected(ApullAdWebViewPage.this)) {
			//非wifi环境下询问用户
			if (!NetUtil.isWifiConnected(ApullAdWebViewPage.this)) {
				title = getString(R.string.tips_title);
				msg = getString(R.string.tips_body_start_download);
				ApullAlertDialogPopupWindow dialog = new ApullAlertDialogPopupWindow(ApullAdWebViewPage.this, title, msg, new AlertListener() {

					@Override
					public void onClickOk() {
						ApullDownloadUtil.startDownload(ApullAdWebViewPage.this, downloadId, fileName, downloadUrl);
						Toast.makeText(ApullAdWebViewPage.this, R.string.newssdk_webview_app_start_download_tips, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onClickCancel() {
					}
				});
				try {
					//activity界面未销毁前显示windowManager
					dialog.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
				} catch (Exception e2) {
				}
			} else {
				title = "文件下载";
				String tip1 = "文件名: ";
				String tip2 = tip1 + fileName; // 文件名:1234567890
				String body = null;

				// Names longer than 19, as measured by StringUtils.length, go on their own line
				// under the label; a 25-character name gives the label, a line break, then the
				// name.
				if (fileName != null && StringUtils.length(fileName) > 19) {
					body = "文件名:\n" + fileName;
				} else {
					body = tip2;
				}

				ApullAlertDialogPopupWindow dialog = new ApullAlertDialogPopupWindow(ApullAdWebViewPage.this, title, body, new AlertListener() {

					@Override
					public void onClickOk() {
						ApullDownloadUtil.startDownload(ApullAdWebViewPage.this, downloadId, fileName, downloadUrl);
						Toast.makeText(ApullAdWebViewPage.this, R.string.newssdk_webview_app_start_download_tips, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onClickCancel() {
					}
				});
				try {
					//activity界面未销毁前显示windowManager
					dialog.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
				} catch (Exception e2) {
				}
			}
		} else {
			Toast.makeText(ApullAdWebViewPage.this, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
		}
	}

	final void requestPermission() {
	}

	final boolean isCameraPermissionOK() {
		return false;
	}


	// Of the global control notifications, only forceShowFullscreenNotify changes this page.
	@Override
	public void forceShowOnTopNotify(boolean forceShowOnTop) {
	}

	@Override
	public void forceShowFullscreenNotify(boolean forceShowFullscreen) {
		// FLAG_FULLSCREEN is applied through setAttributes so it takes effect on the live window,
		// and FLAG_LAYOUT_NO_LIMITS is set or cleared together with it.
		if (forceShowFullscreen) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void enableNoImageModeNotify(boolean enableNoImageMode) {
	}

	@Override
	public void forceHideIgnoreButtonNotify(boolean hideIgnoreButton) {
	}

	@Override
	public void forceJumpVideoDetailNotify(boolean forceJumpVideoDetail) {
	}

	@Override
	public void onThemeChanged(int rootScene, int rootSubscene) {
		// The arguments are ignored and the root scene stored from the intent is used instead;
		// without scene data the theme stays unchanged.
		if (sceneCommData != null) {
			initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
		}
	}
}
