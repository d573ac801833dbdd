/*
 * Shows one full-screen ad from the first item of a TemplateApullMv: a banner image and, for
 * native items (adm_type 3), an app logo, title and description. A tap on the banner or the button
 * goes through handleClickWithBannerClick, which tries a deep link first and then, by
 * interaction_type and banner_click, starts the download, install or open flow, the detail page,
 * or a web or browser jump, and finally notifies the registered SplashAction. The view registers
 * for download callbacks in initView and keeps the item's status field in step with them; that
 * status later picks the branch a tap takes in handleAppClick. A finished install sends a one-time
 * report and may open the app automatically. Clicks and callbacks read the template and item
 * without null checks on every path, so updateView must have set them first.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.EventTrack;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.action.ApullActionJumpUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.export.splash.SplashUtil;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.List;

public class ContainerFullScreenExitAdMv extends ApullContainerBase implements View.OnClickListener, DownloadSyncInterface, SplashInterface {
    /**
     * Read once when the class loads, so changing the SDK debug flag later does not affect logging
     * here.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "containerFullScreenAdMv";
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;


    private ImageView mImageAd;
    private TemplateApullMv mTemplateApullMv;
    private SplashAction mSplashAdSplashActionListener;
    /**
     * Route memory shared by handleAppClick and handleAppDetailClick: 0 until the first tap, 1
     * once a tap took the download path, 2 once the detail page was opened. After that, later taps
     * keep to the same route.
     */
    private int downloadClient;

    private ImageView ivAdAppIcon;
    private TextView tvAppTitle;
    private TextView tvAppDesc;
    private TextView tvGameAdDesc;
    private GestureDetector detector;

    public ContainerFullScreenExitAdMv(Context context, ApullTemplateBase template) {
        super(context, template);
    }

    public ContainerFullScreenExitAdMv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerFullScreenExitAdMv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(ApullTemplateBase template) {
        // A null template or a false isLandScape selects the portrait layout.
        if (template != null && template.isLandScape) {
            inflate(getContext(), R.layout.activity_full_screen_exit_adview_landscape, this);
        } else {
            inflate(getContext(), R.layout.activity_full_screen_exit_adview, this);
        }
        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        mImageAd.setOnClickListener(this);
        ivAdAppIcon = (ImageView) findViewById(R.id.iv_ad_app_icon);
        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView) findViewById(R.id.tv_app_desc);
        tvGameAdDesc = (TextView) findViewById(R.id.tv_game_ad_desc);
        // Texts start blank and the game description starts hidden; updateText fills only the
        // fields whose data is present.
        tvAppTitle.setText(null);
        tvAppDesc.setText(null);
        tvGameAdDesc.setText(null);
        tvGameAdDesc.setVisibility(GONE);
        findViewById(R.id.tv_btn).setOnClickListener(this);
        // Makes the container fill its parent in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // Registers this view with DownloadSatusManager; the on* download and install methods
        // below receive the resulting callbacks.
        DownloadSatusManager.registerDef(this);
    }

    /**
     * Builds a detector whose single tap runs the same handler as onClick; scroll and fling are
     * left unconsumed.
     */
    private void initGesture() {
        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets GestureDetector keep following the
                // gesture, so onSingleTapUp can fire.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleClickWithBannerClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }


    /**
     * First entry of the template's mv_list, set by updateView. Every click, download and install
     * path reads its fields and writes its status.
     */
    ApullMvItem mApullMvAdSplashItem;

    @Override
    public void updateView(ApullTemplateBase templateBase) {
        // Returns early for null input, a non-Mv template, or the template instance already shown.
        // The identity check keeps the page-view reports below from being sent twice for the same
        // template.
        if (null == templateBase || !(templateBase instanceof TemplateApullMv) || templateBase == mTemplateApullMv) {
            printLog("updateView", "mTemplateApullMv == null" + mTemplateApullMv);
            return;
        }
        // The view is made visible and the template stored before the list is checked. With an
        // empty list, mApullMvAdSplashItem keeps whatever it held before.
        setVisibility(View.VISIBLE);
        mTemplateApullMv = (TemplateApullMv) templateBase;
        if (mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.size() == 0) {
            printLog("updateView", "mTemplateApullMv.mv_list == " + mTemplateApullMv.mv_list);
            return;
        }

        // Only the first item is displayed, even when the list holds several.
        mApullMvAdSplashItem = mTemplateApullMv.mv_list.get(0);
        // A null image URL stops here, so no text is filled and no page-view report is sent.
        if (mApullMvAdSplashItem.getImageUrl() == null) {
            printLog("updateView", "mApullMvAdSplashItem.getImageUrl() == " + mApullMvAdSplashItem.getImageUrl());
            return;
        }

        ImageLoaderWrapper.getInstance().displayImage(mApullMvAdSplashItem.getImageUrl(), mImageAd, ImageDownloaderConfig.getDefaultBannerOptions(getContext()));
        if (null != mTemplateApullMv &&
                mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0) {
            updateImage();
            updateText();
        }
        // Runs only once an item with an image URL is in place, so each new template is reported
        // at most once.
        SplashUtil.adjustRelated(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullSspMvPv(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvPv(getContext(), mTemplateApullMv);
    }

    private void updateImage() {
        // Only native items (adm_type 3) show a logo. It is shown only when _native.img is
        // non-null and the logo URL is non-empty, and it is drawn with corners rounded to a
        // 6-pixel radius. Any failure is swallowed, leaving the icon as the layout defines it.
        if (mApullMvAdSplashItem.adm_type == 3) {
            if (mApullMvAdSplashItem.adm != null && mApullMvAdSplashItem.adm._native != null) {
                try {
                    if (ivAdAppIcon != null && mApullMvAdSplashItem.adm._native.img != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.logo)) {
                        ivAdAppIcon.setVisibility(VISIBLE);
                        String url = mApullMvAdSplashItem.adm._native.logo;
                        DisplayImageOptions option = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6)).build();
                        ImageLoaderWrapper.getInstance().displayImage(url, ivAdAppIcon, option);
                    }
                } catch (Throwable e) {
                    // do nothing
                }
            }
        }
    }


    private void updateText() {
        if (mApullMvAdSplashItem.adm_type == 3) {
            if (mApullMvAdSplashItem.adm != null && mApullMvAdSplashItem.adm._native != null) {
                // Each field is set only when its text is non-empty, so otherwise the view keeps
                // the text it already holds.
                if (tvAppTitle != null && mApullMvAdSplashItem.adm._native.title != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.title.text)) {
                    tvAppTitle.setText(mApullMvAdSplashItem.adm._native.title.text);
                }
                if (tvAppDesc != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.desc)) {
                    tvAppDesc.setText(mApullMvAdSplashItem.adm._native.desc);
                    // The same description also goes into tvGameAdDesc, which initView hides.
                    tvGameAdDesc.setText(mApullMvAdSplashItem.adm._native.desc);
                }
            }
        }

    }

    @Override
    public void registerActionListener(SplashAction listener) {
        mSplashAdSplashActionListener = listener;
    }

    @Override
    public ApullTemplateBase getTemplate() {
        return mTemplateApullMv;
    }

    @Override
    public int getSplashType() {
        return 2;
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        //do nothing
    }

    @Override
    public void onThemeChanged() {
        //do nothing
    }

    @Override
    public void onClick(View v) {
        // The banner image and the button share one handler.
        int id = v.getId();
        if (id == R.id.splashad_imageView) {
            handleClickWithBannerClick();
        } else if (id == R.id.tv_btn) {
            handleClickWithBannerClick();
        }
    }

    /**
     * Tries the deep link first. If it opens, two click reports are sent, plus an app-opened
     * report for interaction_type 3, and the method returns without notifying the listener.
     * Otherwise, for interaction_type 3, banner_click 1 or 4 goes to handleAppClick and 2 or 3
     * goes to the detail page, while 0 or any other value does nothing. interaction_type 2 goes to
     * the web jump. In every non-deep-link case the listener is told of the click, even when no
     * action was taken.
     */
    public void handleClickWithBannerClick() {
        if (mApullMvAdSplashItem == null) {
            return;
        }
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink)) {
            boolean deepLinkSuccess = handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname);
            if (deepLinkSuccess) {
                ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
                ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
                if (mApullMvAdSplashItem.interaction_type == 3) {
                    ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
                }
                return;
            }
        }
        if (mApullMvAdSplashItem.interaction_type == 3) {
            if (mApullMvAdSplashItem.banner_click != 0) {
                if (mApullMvAdSplashItem.banner_click == 1) {
                    handleAppClick(TYPE_IMAGE);
                } else if (mApullMvAdSplashItem.banner_click == 2) {
                    handleAppDetailClick();
                } else if (mApullMvAdSplashItem.banner_click == 3) {
                    handleAppDetailClick();
                } else if (mApullMvAdSplashItem.banner_click == 4) {
                    handleAppClick(TYPE_IMAGE);
                }
            }
        } else if (mApullMvAdSplashItem.interaction_type == 2) {
            handleAdjumpClick();
        }
        if (mSplashAdSplashActionListener != null) {
            mSplashAdSplashActionListener.onClick();
        }
    }

    /**
     * type 0 means a tap during a download does not pause it. Every call shown here passes 0.
     */
    public void handleAppClick(int type) {
        // Refreshes the status against the device. An installed package with filter_type 0 becomes
        // INSTALL_FINISHED. A missing package whose status still says INSTALL_FINISHED drops back
        // to DOWNLOAD, so the tap below starts a new download.
        if (!TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
            if (PackageUtil.isPkgInstalled(getContext(), mApullMvAdSplashItem.package_name)) {
                if (mApullMvAdSplashItem.filter_type == 0) {
                    mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                }
            } else {
                if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                }
            }
        }
        // Statuses that call for a fresh start go through the network check. If the detail page
        // was opened earlier (downloadClient 2), the tap goes there instead.
        if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD//开始
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED//暂停
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED//已经取消
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED//失败
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED//安装失败
        ) {
            if (downloadClient == 2) {
                handleAppDetailClick();
            } else {
                downloadClient = 1;
                startDownloadAppWithTips();
            }
        } else if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOADING
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS//下载中
        ) {
            // While a download is running, the tap marks the download route but changes nothing
            // else for TYPE_IMAGE.
            if (downloadClient == 2) {
                handleAppDetailClick();
            } else {
                downloadClient = 1;
                if (type != TYPE_IMAGE) {
                    pauseDownloadApp();
                }
            }
        } else if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            // A user tap is reported as app-opened, not auto-opened.
            openApp(false);
        }
    }

    /**
     * Reports the click, then opens the item's URL after macro replacement. open_type 0 or 1 uses
     * the in-app web view, and 2 sends an ACTION_VIEW intent to an outside activity. Any other
     * open_type opens nothing, and because a URL existed the package fallback below is skipped
     * too.
     */
    private void handleAdjumpClick() {
        if (mTemplateApullMv != null) {
            ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
            boolean none = true;
            if (mApullMvAdSplashItem.interaction_type == 2) {
                if (mApullMvAdSplashItem.interaction_object != null &&
                        !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.url)) {
                    String url = mApullMvAdSplashItem.interaction_object.url;
                    // The replaced URL is written back into the item, so a second tap runs
                    // replaceMacros on the already-replaced string.
                    mApullMvAdSplashItem.interaction_object.url = EventTrack.replaceMacros(url, 0);
                    none = false;
                    switch (mApullMvAdSplashItem.open_type) {
                        case 0:
                        case 1:
                            ApullActionJumpUtil.startAdWebView(getContext(), mApullMvAdSplashItem.interaction_object.url, null, null);
                            break;
                        case 2:
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setData(Uri.parse(mApullMvAdSplashItem.interaction_object.url));
                                getContext().startActivity(intent);
                            } catch (Exception e) {

                            }
                            break;
                    }
                }
            }
            //单击事件二次判定
            if (none && !TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
                try {
                    Intent intent = new Intent();
                    PackageManager manager = getContext().getPackageManager();
                    intent = manager.getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(intent);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reached only through the network check's OK path. It sends both click reports and the
     * begin-download report, starts the download, then shows a toast naming the app.
     */
    public void startDownloadApp() {
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);
        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);
        try {
            String extraMsg = String.format("正在下载“%s”", mApullMvAdSplashItem.app_name);
            Toast.makeText(getContext(), extraMsg, Toast.LENGTH_SHORT).show();
            printLog("startDownloadApp", null);
        } catch (Exception e) {
        }
    }

    public void pauseDownloadApp() {
        printLog("pauseDownloadApp", null);
        // The paused_reported flag limits the pause report to once per template, while the pause
        // itself and its toast run on every call.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);
        try {
            String extraMsg = mApullMvAdSplashItem.app_name + "下载已暂停";
            Toast.makeText(getContext(), extraMsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Cancel does nothing, so no download starts and no click is reported. downloadClient has
     * already been set to 1 by the caller.
     */
    public void startDownloadAppWithTips() {
        startRunableWithWIFITips(new ApullAlertDialogPopupWindow.AlertListener() {

            @Override
            public void onClickOk() {
                startDownloadApp();
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    @Override
    protected void startRunableWithWIFITips(ApullAlertDialogPopupWindow.AlertListener listener) {
        // With no connection, only a toast is shown and the listener is never called. On a
        // non-WiFi connection, the listener is handed to a confirmation popup. On WiFi, onClickOk
        // runs at once. Exceptions from showing the popup are swallowed, so in that case nothing
        // happens.
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), "提示", "当前网络类型不是WiFi，如果继续将会消耗您的数据网络流量，继续？", listener);
                try {
                    popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }
            } else if (listener != null) {
                listener.onClickOk();
            }
        } else {
            Toast.makeText(getContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends both click reports, then an auto-opened or app-opened report depending on auto. It
     * then tries three ways to open the app in order: the deep link, the auto_extra_info_ui
     * command, and the package launch intent. Each is tried only if the one before did not handle
     * it.
     */
    protected void openApp(boolean auto) {
        printLog("openApp", null);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        if (auto) {
            ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);
        } else {
            ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
        }
        boolean handle = false;
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink)) {
            handle = handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname);
        }
        if (!handle && !TextUtils.isEmpty(mApullMvAdSplashItem.auto_extra_info_ui)) {
            handle = ApullCmdHandle.applyCmd(getContext(), mApullMvAdSplashItem.auto_extra_info_ui, mTemplateApullMv, mApullMvAdSplashItem);
        }
        if (!handle && !TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
            try {
                Intent intent = new Intent();
                PackageManager manager = getContext().getPackageManager();
                intent = manager.getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns a bitmap decoded from the file FileDownloadManager holds for this URL. It returns
     * null for an empty URL, when no file is known, or when decoding fails.
     */
    private Bitmap getImageBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String filePath = FileDownloadManager.getInstance().getDownloadedFile(url);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Parses the URI with flags 0, then clears component and selector so the intent resolves only
     * by ACTION_VIEW and its data, optionally limited to packageName. It starts the activity only
     * after queryIntentActivities with MATCH_DEFAULT_ONLY finds a handler. The result is true only
     * when startActivity returned normally; a parse error, no handler or a start failure gives
     * false.
     */
    public boolean handleDeepLink(Context context, String deepLink, String packageName) {
        boolean deepLinkSuccess = false;
        try {
            if (!TextUtils.isEmpty(deepLink)) {
                final Intent intent = Intent.parseUri(deepLink, 0);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
                final PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    context.startActivity(intent);
                    deepLinkSuccess = true;
                }
            }
        } catch (Exception e) {
        }
        return deepLinkSuccess;
    }

    /**
     * Counterpart of handleAppClick. With downloadClient 1 it sends the tap back to the download
     * flow. Otherwise it sets 2, reports, and opens the detail page. Since each method hands off
     * only on the other's value, the two cannot call each other in a loop.
     */
    protected void handleAppDetailClick() {
        if (downloadClient == 1) {
            handleAppClick(TYPE_IMAGE);
        } else {
            downloadClient = 2;
            ApullReportManager.reportApullSspAppDetail(getContext(), mTemplateApullMv);
            ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
        }
    }

    // 下载状态改变时UI的处理
    @Override
    public void onDownload(String downloadid) {
        printLog("onDownload", null);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
            updateStatusInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress, String filepath) {
        printLog("onProgressUpdate progress" + progress, downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // The progress and the file path are stored alongside the status.
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            mApullMvAdSplashItem.filePath = filepath;
            mApullMvAdSplashItem.progress = progress;
            updateStatusInUi();
        }

    }

    @Override
    public void onDownloadFinished(String downloadid, String filepath) {
        printLog("onDownloadFinished downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
            mApullMvAdSplashItem.filePath = filepath;
            // The downloaded report is sent once per template, guarded by its flag. The template
            // is then passed to ApullTemplateCacheUtil.refresh after the status and flag changes.
            if (null != mTemplateApullMv
                    && !mTemplateApullMv.downloaded_reported) {
                mTemplateApullMv.downloaded_reported = true;
                ApullReportManager.reportApullSspMvDownloaded(getContext(), mTemplateApullMv);
            }
            ApullTemplateCacheUtil.refresh(mTemplateApullMv);
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errorCode) {
        printLog("onDownloadFailed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        printLog("onDownloadPaused downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        printLog("onDownloadResumed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // A resumed download is stored as UPDATE_PROGRESS, so a tap then follows the
            // in-progress branch.
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        printLog("onDownloadCanceled downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
            updateStatusInUi();
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        printLog("onStartInstallApk downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL;
            updateStatusInUi();
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        printLog("onInstallingApk downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALLING;
            updateStatusInUi();
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        printLog("onApkInstalled downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // Here the status check always passes, so handleAppInstalled runs directly on the
            // callback's thread instead of being posted through updateStatusInUi.
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            mApullMvAdSplashItem.iType = iType;
            if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                handleAppInstalled();
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        printLog("onApkInstallFailed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
            updateStatusInUi();
        }
    }

    /**
     * Posts to the view's message queue. The status is read when the runnable runs, not when it is
     * posted, and only INSTALL_FINISHED has any effect there.
     */
    private void updateStatusInUi() {
        printLog("updateStatusInUi downloadid", null);
        post(new Runnable() {

            @Override
            public void run() {
                if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    handleAppInstalled();
                }
            }
        });
    }

    /**
     * Sends the installed report once per template. Auto-open uses the template's default item and
     * its auto_opened_in_ui flag, so it happens at most once even if both install paths reach this
     * method.
     */
    public void handleAppInstalled() {
        printLog("handleAppInstalled downloadid", null);
        if (null != mTemplateApullMv && !mTemplateApullMv.installed_reported) {
            mTemplateApullMv.installed_reported = true;
            ApullReportManager.reportApullSspMvInstalled(getContext(), mTemplateApullMv);
        }
        ApullMvItem item = mTemplateApullMv.getDefaultItem();
        boolean openAutomatically = item.isAutoOpenUi();
        if (openAutomatically && !item.auto_opened_in_ui) {
            item.auto_opened_in_ui = true;
            openApp(true);
        }
    }

    /**
     * Logs as "method--extra" and only when DEBUG was true at class load.
     */
    private void printLog(String methodName, String extra) {
        if (DEBUG) {
            Log.i(TAG, methodName + "--" + extra);
        }
    }
}
