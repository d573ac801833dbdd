/*
 * Shows a full-screen splash ad that promotes one app and drives its download, install and launch.
 * initView inflates a portrait or landscape layout and registers the view for download status
 * callbacks. updateView then binds the first app item of a TemplateApullApp to the banner, icon
 * and texts, and reports impressions. Banner and button clicks are routed by form_type and
 * banner_click to the download flow, the detail page or an external jump, and the SplashAction
 * listener is told of each one. Download callbacks whose id matches the template rewrite
 * apullAppItem.status, and a finished install triggers an automatic open at most once per item.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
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
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.EventTrack;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.export.splash.SplashUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.List;

public class ContainerFullScreenAdAdApp extends ApullContainerBase implements View.OnClickListener, DownloadSyncInterface, SplashInterface {
    private static final String TAG = "fullScreenAdApp";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Set by registerActionListener and may stay null, so each use checks it; it gets onSkip from
     * the close button and onClick after every banner or button click.
     */
    private SplashAction mSplashAdSplashActionListener;
    /**
     * Bound by updateView and also used there to skip rebinding the same instance. The download
     * callbacks read its downloadid, so they rely on updateView having bound a template first.
     */
    private TemplateApullApp templateApullApp;
    /**
     * The first entry of app_list; its status field decides what handleAppClick does.
     */
    ApullAppItem apullAppItem;
    /**
     * 0 before any click, 1 once a click took the download path, 2 once the detail page was
     * opened. handleAppClick and handleAppDetailClick each hand off to the other when the value
     * says the other path was chosen first, so later clicks repeat the first choice.
     */
    private int downloadClient;
    private GestureDetector detector;

    private ImageView mImageAd;
    private ImageView ivAdAppIcon;
    private TextView tvAppTitle;
    private TextView tvAppDesc;

    /**
     * Passed as the type to handleAppClick; with this value, a click while downloading records the
     * choice but does not pause.
     */
    private static final int TYPE_IMAGE = 0;

    public ContainerFullScreenAdAdApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerFullScreenAdAdApp(Context context, ApullTemplateBase templateBase) {
        super(context, templateBase);
    }

    public ContainerFullScreenAdAdApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(ApullTemplateBase templateData) {
        // A null template falls back to the portrait layout; only an explicit isLandScape flag
        // picks the landscape one.
        if (templateData != null && templateData.isLandScape) {
            inflate(getContext(), R.layout.activity_insert_screen_adview_landscape, this);
        } else {
            inflate(getContext(), R.layout.activity_full_screen_adview, this);
        }
        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        mImageAd.setOnClickListener(this);
        ivAdAppIcon = (ImageView)findViewById(R.id.iv_ad_app_icon);
        tvAppTitle = (TextView)findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView)findViewById(R.id.tv_app_desc);
        // Cleared because updateText only writes non-empty descriptions, so an item without them
        // leaves these views blank.
        tvAppTitle.setText(null);
        tvAppDesc.setText(null);
        //下载按钮
        findViewById(R.id.tv_btn).setOnClickListener(this);

        // The close button ends the ad through onSkip; the text ad label is shown and the image
        // logo hidden.
        findViewById(R.id.iv_ad_close).setOnClickListener(this);
        findViewById(R.id.iv_ad_close).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_splash_ad_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_ad_logo).setVisibility(View.GONE);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // From here on, the on* download callbacks below receive events, before any template is
        // bound.
        DownloadSatusManager.registerDef(this);
    }

    @Override
    public void updateView(ApullTemplateBase templateData) {
        // Rejects null, non-app templates and the already bound instance, so calling again with
        // the same object neither redraws nor reports a second impression.
        if (templateData == null || !(templateData instanceof TemplateApullApp) || templateData == templateApullApp) {
            printLog("updateView", "templateApullApp == null" + templateApullApp);
            return;
        }
        // Visibility is set before the list check, so an empty app_list leaves a visible but empty
        // container.
        setVisibility(View.VISIBLE);
        this.templateApullApp = (TemplateApullApp) templateData;

        if (templateApullApp.app_list == null || templateApullApp.app_list.size() == 0) {
            printLog("updateView", "templateApullApp.app_list == " + templateApullApp.app_list);
            return;
        }

        apullAppItem = templateApullApp.app_list.get(0);

        // Without a banner the method stops before the icon, texts and impression reports, so
        // nothing is reported for an ad that shows no image.
        if (TextUtils.isEmpty(apullAppItem.banner)) {
            printLog("updateView", "apullAppItem.banner == " + apullAppItem.banner);
            return;
        }
        ImageLoaderWrapper.getInstance().displayImage(apullAppItem.banner,
                mImageAd,
                ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

        if (templateApullApp != null && templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
            updateImage();
            updateText();
        }
        SplashUtil.adjustRelated(getContext(), templateApullApp);

        // Impressions go to both reporting channels, and only after the banner load has been
        // started.
        ApullReportManager.reportApullSspAppPv(getContext(), templateApullApp);
        ApullReportManager.reportApullDjAppPv(getContext(), templateApullApp);
    }

    private void updateImage() {
        // With no icon URL the icon keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(apullAppItem.image_url)) {
            ivAdAppIcon.setVisibility(View.VISIBLE);
            final String iconUrl = apullAppItem.image_url;
            // Rounds the icon corners with a radius of 6 pixels.
            DisplayImageOptions optionsVU = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(6)).build();
            ImageLoaderWrapper.getInstance().displayImage(iconUrl, ivAdAppIcon, optionsVU);
        }
    }


    private void updateText() {
        // The long description goes into the title view and the short one into the description
        // view.
        if (tvAppTitle != null && !TextUtils.isEmpty(apullAppItem.long_desc)) {
            tvAppTitle.setText(apullAppItem.long_desc);
        }
        if (tvAppDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {
            tvAppDesc.setText(apullAppItem.short_desc);
        }
    }

    @Override
    public void registerActionListener(SplashAction listener) {
        mSplashAdSplashActionListener = listener;
    }

    @Override
    public int getSplashType() {
        return 2;
    }

    @Override
    public ApullTemplateBase getTemplate() {
        return templateApullApp;
    }

    @Override
    public void onImageEnableChange(boolean loadImage) {

    }

    @Override
    public void onThemeChanged() {

    }


    @Override
    public void onClick(View v) {
        // Banner and download button share the same handling; the close button only skips and
        // reports no click.
        final int fId = v.getId();
        if (fId == R.id.splashad_imageView) {
            handleClickWithBannerClick();

        } else if (fId == R.id.tv_btn) {
            handleClickWithBannerClick();

        } else if (fId == R.id.iv_ad_close) {
            if (mSplashAdSplashActionListener != null) {
                mSplashAdSplashActionListener.onSkip();
            }
        }
    }


    public void handleClickWithBannerClick() {
        // For form_type 0, banner_click chooses the action: 1 and 4 take the download or open
        // path, 2 and 3 open the detail page. form_type 1 is an external jump. Any other value, or
        // a null item, does nothing here, yet the listener below still gets onClick.
        if (apullAppItem != null && apullAppItem.form_type == 0) {
            if (apullAppItem.banner_click == 0) { // 没有点击事件

            } else if (apullAppItem.banner_click == 1) {

                handleAppClick(TYPE_IMAGE);

            } else if (apullAppItem.banner_click == 2) {
                handleAppDetailClick();
            } else if (apullAppItem.banner_click == 3) {

                handleAppDetailClick();

            } else if (apullAppItem.banner_click == 4) {

                handleAppClick(TYPE_IMAGE);
            }

        } else if (apullAppItem != null && apullAppItem.form_type == 1) { // 广告跳转
            handleAdjumpClick();
        }

        if(mSplashAdSplashActionListener!=null){
            mSplashAdSplashActionListener.onClick();
        }
    }

    /**
     * type 0 means a click while status is 2 or 3 does not pause. Every caller here passes
     * 0.
     */
    public void handleAppClick(final int type) {
        // Reconciles the stored status with what is really installed. Example: the app was
        // installed (status INSTALL_FINISHED) and later removed, so the status drops back to
        // DOWNLOAD and this click starts a new download. An installed app only counts as finished
        // when filter_type is 0.
        if (!TextUtils.isEmpty(apullAppItem.pkgname)) {
            final boolean isInstalled = PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname);
            if (isInstalled) {
                if (apullAppItem.filter_type == 0) {
                    apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                }
            } else {
                if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                }
            }
        }
        // Every status meaning no transfer is running, including a finished but not yet installed
        // download, restarts the download behind the network prompt.
        if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED ||
                apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED ||
                apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED ||
                apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) { //开始下载
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            startDownloadAppWithTips();
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) { //暂停
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) { //开启
            openApp(false);
        }
    }


    private void handleAdjumpClick() {
        if (templateApullApp == null) {
            return;
        }
        // The click is reported before any launch is tried, so it counts even if no activity
        // starts.
        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
        boolean isOpenApp = false;
        if (!TextUtils.isEmpty(apullAppItem.file_url)) {
            String urlSrc = apullAppItem.file_url;
            // The macro-replaced URL is written back into the item, and that stored value is what
            // gets launched.
            apullAppItem.file_url = EventTrack.replaceMacros(urlSrc, 0);
            // Set as soon as a URL exists, even if startActivity then throws, so the package
            // launch below is only tried when file_url is empty.
            isOpenApp = true;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setData(Uri.parse(apullAppItem.file_url));
                getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
        if (!isOpenApp && !TextUtils.isEmpty(apullAppItem.pkgname)) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package with no launch activity;
                // the following setFlags then throws, and the catch swallows it, so nothing opens.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public void startDownloadApp() {
        // Reports click and download start, then hands the item to ApullDownloadUtil; the toast,
        // which says the named app is downloading, is shown in a try so that a toast failure
        // cannot affect the download.
        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
        ApullReportManager.reportApullAppBeginDownload(getContext(), templateApullApp);
        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            Toast.makeText(getContext(), String.format("正在下载“%s”", apullAppItem.app_name), Toast.LENGTH_SHORT).show();
            printLog("startDownloadApp", null);
        } catch (Exception e) {

        }
    }

    public void pauseDownloadApp() {
        printLog("pauseDownloadApp", null);
        // The pause report is sent only once per template, tracked by paused_reported, while the
        // pause request and its toast happen on every call.
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            Toast.makeText(getContext(), apullAppItem.app_name + "下载已暂停", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    public void startDownloadAppWithTips() {
        // Cancelling the mobile data prompt does nothing, so the status stays as it was.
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
    protected void startRunableWithWIFITips(final ApullAlertDialogPopupWindow.AlertListener listener) {
        // Three outcomes: offline shows a toast asking to retry later and never calls the
        // listener; mobile data shows a confirm popup centred on this view and lets the user
        // decide; Wi-Fi calls onClickOk at once. If the popup fails to show, the exception is
        // swallowed and no download starts.
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                final ApullAlertDialogPopupWindow wifiDlg = new ApullAlertDialogPopupWindow(getContext(),
                        "提示", "当前网络类型不是WiFi，如果继续将会消耗您的数据网络流量，继续？", listener);
                try {
                    wifiDlg.showAtLocation(ContainerFullScreenAdAdApp.this, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }
            } else {
                if (listener != null) {
                    listener.onClickOk();
                }
            }
        } else {
            Toast.makeText(getContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    protected void openApp(boolean isAuto) {
        printLog("openApp", null);
        // Click and open are reported before the launch is tried, so they count even when
        // launching fails.
        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
        if (isAuto) {
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
        } else {
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }
        boolean ret = true;

        // launch the package only when no command handled the open
        if (!TextUtils.isEmpty(apullAppItem.auto_extra_info_ui)) {
            // ret stays true when there is no auto_extra_info_ui, so the package launch below goes
            // ahead.
            ret = !ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }
        if (ret && !TextUtils.isEmpty(apullAppItem.pkgname)) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when the URI parses, at least one activity resolves with
     * MATCH_DEFAULT_ONLY, and startActivity does not throw. The action is forced to VIEW, and
     * pkgName, when given, restricts the target app.
     */
    public boolean handleDeepLink(Context context, String deeplink, String pkgName) {
        boolean ok = false;
        try {
            if (!TextUtils.isEmpty(deeplink)) {
                Intent intent = null;
                intent = Intent.parseUri(deeplink, 0);
                intent.setAction("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(pkgName)) {
                    intent.setPackage(pkgName);
                }
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    context.startActivity(intent);
                    ok = true;
                }
            }
        } catch (Exception e) {
        }

        return ok;
    }


    protected void handleAppDetailClick() {
        // If the download path was chosen first, the detail request is turned into an app click,
        // so the detail page is not opened.
        if (downloadClient == 1) {
            handleAppClick(TYPE_IMAGE);
            return;
        }
        downloadClient = 2;
        // The detail report and jump happen on every call that reaches here, not once per
        // template.
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    @Override
    public void onDownload(String downloadid) {
        printLog("onDownload", null);
        // Every download callback ignores ids other than the bound template's downloadid, and an
        // empty id never matches.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
            updateStatusInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress, String filePath) {
        printLog("onProgressUpdate progress" + progress, downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Progress and file path are kept on the item, and the status used is the same one
            // onDownloadResumed sets, so a click treats both as downloading.
            apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            apullAppItem.filePath = filePath;
            apullAppItem.progress = progress;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadFinished(String downloadid, String filePath) {
        printLog("onDownloadFinished downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
            apullAppItem.filePath = filePath;
            // The downloaded report is sent once per template, guarded by downloaded_reported.
            if (templateApullApp != null && !templateApullApp.downloaded_reported) {
                templateApullApp.downloaded_reported = true;
                ApullReportManager.reportApullSspAppDownloaded(getContext(), templateApullApp);
            }
            ApullTemplateCacheUtil.refresh(templateApullApp);
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int i) {
        printLog("onDownloadFailed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        printLog("onDownloadPaused downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        printLog("onDownloadResumed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // A resumed download uses the same status as a progress update.
            apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        printLog("onDownloadCanceled downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
            updateStatusInUi();
        }
    }

    @Override
    public void onStartInstallApk(String packageName) {
        printLog("onStartInstallApk downloadid", packageName);
        // The install callbacks compare the package name against the template's downloadid, not
        // against apullAppItem.pkgname.
        if (!TextUtils.isEmpty(packageName) && packageName.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL;
            updateStatusInUi();
        }
    }

    @Override
    public void onInstallingApk(String packageName) {
        printLog("onInstallingApk downloadid", packageName);
        if (!TextUtils.isEmpty(packageName) && packageName.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALLING;
            updateStatusInUi();
        }
    }

    @Override
    public void onApkInstalled(String packageName, int iType) {
        printLog("onApkInstalled downloadid", packageName);
        if (!TextUtils.isEmpty(packageName) && packageName.equals(templateApullApp.downloadid)) {
            // The status is set just before the check, so the check always passes and
            // handleAppInstalled runs directly on the callback's thread instead of through the
            // posted runnable.
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            apullAppItem.iType = iType;
            if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                handleAppInstalled();
            }
        }
    }

    @Override
    public void onApkInstallFailed(String packageName) {
        printLog("onApkInstallFailed downloadid", packageName);
        if (!TextUtils.isEmpty(packageName) && packageName.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
            updateStatusInUi();
        }
    }

    private void updateStatusInUi() {
        printLog("updateStatusInUi downloadid", null);
        // Posting runs the check on the view's UI thread, and the status is read when the runnable
        // runs, not when it is posted. Only INSTALL_FINISHED triggers any action; other statuses
        // change no visible state here.
        post(new Runnable() {
            @Override
            public void run() {
                if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    handleAppInstalled();
                }
            }
        });

    }

    public void handleAppInstalled() {
        printLog("handleAppInstalled downloadid", null);
        // The installed report is sent once per template, guarded by installed_reported.
        if (templateApullApp != null && !templateApullApp.installed_reported) {
            templateApullApp.installed_reported = true;
            ApullReportManager.reportApullSspAppInstalled(getContext(), templateApullApp);
        }
        // This local item comes from getDefaultAppItem and hides the field of the same name; its
        // auto_opened_in_ui flag keeps the automatic open to at most one per item, even if install
        // events repeat.
        ApullAppItem apullAppItem = templateApullApp.getDefaultAppItem();
        if (!apullAppItem.auto_opened_in_ui) {
            apullAppItem.auto_opened_in_ui = true;
            openApp(true);
        }
    }

    private void printLog(String tag, String msg) {
        // Logging happens only in debug builds; a null msg is printed as the text null.
        if (DEBUG) {
            Log.i(TAG,tag+ "--" + msg);
        }
    }
}
