/*
 * Shows one app ad as a banner inside a splash screen and drives its download, install, open and
 * jump actions. initView inflates one of four layouts, wires the click targets and registers this
 * view with DownloadSatusManager for the DownloadSyncInterface callbacks. updateView then binds
 * the first item of a TemplateApullApp, loads its icon and description, and sends page-view
 * reports. Clicks go through handleClickWithBannerClick to the download, detail-page or jump
 * handling, and the SplashAction listener is told afterwards. Download callbacks that match the
 * template's downloadid rewrite apullAppItem.status, which later clicks read; reaching the
 * installed state posts work that reports the install and opens the app once.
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
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.List;

/**
 * Banner广告App模板view
 */
public class ContainerBannerAdApp extends ApullContainerBase implements View.OnClickListener, DownloadSyncInterface,
        SplashInterface {

    /**
     * Gates printLog, so the debug output appears only when the SDK runs in debug mode.
     */
    private final static boolean DEBUG = NewsSDK.isDebug();
    private final static String TAG = "bannerAdApp";

    /**
     * Click kinds passed to handleAppClick; only a type other than TYPE_IMAGE pauses a download
     * that is already running.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;

    private GestureDetector detector;
    /**
     * Template currently bound. updateView compares against it to skip rebinding the same
     * instance, and every download callback matches events against its downloadid.
     */
    private TemplateApullApp templateApullApp;
    /**
     * First entry of the template's app_list, or null when that list is empty. Click handling and
     * the download callbacks both read and rewrite its status field.
     */
    ApullAppItem apullAppItem;

    // 1-由App点击发起下载，2-由详情页发起下载
    private int downloadClient;

    /**
     * Set through registerActionListener; gets onClick after each banner click and onSkip when the
     * close icon is tapped.
     */
    private SplashAction mSplashAdSplashActionListener;

    private ImageView ivAdAppIcon;

    private TextView tvAppTitle;


    private ImageView mAdClose;

    /**
     * Passes the template on to ApullContainerBase; all view setup happens in initView.
     */
    public ContainerBannerAdApp(Context context, ApullTemplateBase base) {
        super(context, base);

    }

    public ContainerBannerAdApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerBannerAdApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Picks the layout from two flags, checking landscape first, e.g. isLandScape false with
     * isBigType true inflates newssdk_banner_adview_big, and both false inflates
     * newssdk_banner_adview.
     */
    @Override
    public void initView(ApullTemplateBase templateBase) {

        if (templateBase != null && templateBase.isLandScape) {
            if (templateBase.isBigType) {
                this.inflate(getContext(), R.layout.comm_banner_adview_landscape_big, this);
            } else {
                this.inflate(getContext(), R.layout.comm_banner_adview_landscape, this);
            }
        } else if (templateBase.isBigType) {
            this.inflate(getContext(), R.layout.newssdk_banner_adview_big, this);
        } else {
            this.inflate(getContext(), R.layout.newssdk_banner_adview, this);
        }

        ImageView mAdLogo = (ImageView) findViewById(R.id.iv_ad_logo);

        mAdClose = (ImageView) findViewById(R.id.iv_ad_close);

        //logo
        ivAdAppIcon = (ImageView) findViewById(R.id.iv_banner_app_icon);
        //标题
        tvAppTitle = (TextView) findViewById(R.id.tv_banner_ad_title);

        // Starts the title empty; updateText only fills it when long_desc is non-empty, so an item
        // without a description shows a blank title.
        tvAppTitle.setText(null);
        mAdLogo.setImageResource(R.drawable.icon_ssp_logo);


        // The header area and the button share one click path in onClick; the close icon takes the
        // skip path.
        findViewById(R.id.rl_banner_ad_head).setOnClickListener(this);
        findViewById(R.id.tv_banner_btn).setOnClickListener(this);
        mAdClose.setOnClickListener(this);


        // Wrap-content size so the banner takes the size of its inflated content in the host
        // layout.
        LinearLayout.LayoutParams linparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(linparam);

        // Registers this view so download and install status changes reach the callbacks further
        // down.
        DownloadSatusManager.register(this);

    }

    /**
     * 更新模板UI
     */
    @Override
    public void updateView(ApullTemplateBase templateBase) {

        // Runs only for a new TemplateApullApp instance; passing the already bound template again,
        // or any other template type, changes nothing.
        if (templateBase != null && templateBase instanceof TemplateApullApp && templateBase != templateApullApp) {
            setVisibility(View.VISIBLE);
            templateApullApp = (TemplateApullApp) templateBase;

            // With no app items the click handler finds apullAppItem null and does nothing, and no
            // page view is reported.
            if (templateApullApp.app_list == null || templateApullApp.app_list.size() == 0) {
                printLog("updateView", "templateApullApp.app_list == " + templateApullApp.app_list);
                apullAppItem = null;
                return;
            }

            apullAppItem = templateApullApp.app_list.get(0);

            // With no banner data, the method returns before the image, text and page-view
            // reports. apullAppItem stays set, so clicks still work.
            if (apullAppItem.banner == null) {
                printLog("updateView", "apullAppItem.banner == " + apullAppItem.banner);
                return;
            }


            if (templateApullApp != null && templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
                updateImage();
                updateText();
            }

            SplashUtil.adjustRelated(getContext(),templateApullApp);
            // Both page-view reports go out once for each newly bound template, because rebinding
            // the same instance is skipped above.
            ApullReportManager.reportApullSspAppPv(getContext(), templateApullApp);

            ApullReportManager.reportApullDjAppPv(getContext(), templateApullApp);
        } else {
            printLog("updateView", "templateApullApp == null" + templateApullApp);
        }

    }


    private void updateImage() {


        // With an empty image_url the icon keeps the visibility and content it has in the layout.
        if (!TextUtils.isEmpty(apullAppItem.image_url)) {


            ivAdAppIcon.setVisibility(View.VISIBLE);


            String imgurl = apullAppItem.image_url;

            // Icon is drawn with rounded corners of radius 6 through the image loader's displayer.
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6))

                    .build();

            ImageLoaderWrapper.getInstance().displayImage(imgurl, ivAdAppIcon, options);
        }


    }

    private void updateText() {

        if (tvAppTitle != null) {

            if (!TextUtils.isEmpty(apullAppItem.long_desc)) {
                tvAppTitle.setText(apullAppItem.long_desc);
            }
        }

    }

    @Override
    public void registerActionListener(SplashAction listener) {
        mSplashAdSplashActionListener = listener;
    }

    /**
     * Image-mode changes need no handling in this banner.
     */
    @Override
    public void onImageEnableChange(boolean isImageEnable) {

    }

    /**
     * Theme changes need no handling in this banner.
     */
    @Override
    public void onThemeChanged() {

    }

    @Override
    public ApullTemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * 用户点击广告块或关闭按钮
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.rl_banner_ad_head || id == R.id.tv_banner_btn) {
            handleClickWithBannerClick();
        } else if (id == R.id.iv_ad_close) {
            mSplashAdSplashActionListener.onSkip();
        }
    }


    public void handleClickWithBannerClick() {

        // form_type 0 is handled as an app download or detail ad, form_type 1 as a jump ad. When
        // an item is bound, the listener is notified afterwards.
        if (apullAppItem == null) {
            return;
        }
        // banner_click 1 and 4 go to handleAppClick, 2 and 3 go to the detail page. Zero or any
        // other value skips the ad action, but the listener below is still notified.
        if (apullAppItem.form_type == 0) {


            if (apullAppItem.banner_click != 0) {

                if (apullAppItem.banner_click == 1) {

                    handleAppClick(TYPE_IMAGE);

                } else if (apullAppItem.banner_click == 2) {
                    handleAppDetailClick();

                } else if (apullAppItem.banner_click == 3) {
                    handleAppDetailClick();


                } else if (apullAppItem.banner_click == 4) {

                    handleAppClick(TYPE_IMAGE);

                }
            }


        } else if (apullAppItem.form_type == 1) {


            handleAdjumpClick();

        }

        // Notified after the ad action, also when form_type is neither 0 nor 1.
        if (mSplashAdSplashActionListener != null) {
            mSplashAdSplashActionListener.onClick();
        }


    }


    /**
     * 处理App点击事件，根据状态进行具体的事件
     */
    public void handleAppClick(int type) {
        // Corrects the stored status against the device before branching. An installed package
        // with filter_type 0 becomes install-finished and opens below. A package marked installed
        // but no longer present drops back to the download state, so the click starts a fresh
        // download.
        if (!TextUtils.isEmpty(apullAppItem.pkgname)) {
            // 根据apk是否已安装修正状态
            if (PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
                if (apullAppItem.filter_type == 0) {
                    apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                }
            } else {
                if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                }
            }

        }

        // Statuses set by the callbacks below: 1 start, 3 progress or resume, 4 paused, 5
        // canceled, 7 failed, 8 finished, 9 install started, 10 installing, 11 install failed, 12
        // installed. Status 10 has no branch, so a click while installing does nothing.
        if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD ||
                apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED
                || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL
                || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            // downloadClient 2 means the detail page started this download, so the click goes
            // there again. Otherwise the banner claims the download (value 1) and starts it after
            // the network check.
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            } else {
                downloadClient = 1;
                startDownloadAppWithTips();
            }
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {

            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            } else {
                downloadClient = 1;
                // Image clicks leave a running download alone; only other click types pause it.
                if (type != TYPE_IMAGE) {
                    pauseDownloadApp();
                }


            }
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            // false marks this as a user-initiated open for reporting, unlike the automatic open
            // after install.
            openApp(false);

        }

    }

    /**
     * 处理Adjump点击事件
     */
    private void handleAdjumpClick() {

        // Reports the click first, then tries file_url as a view intent and falls back to
        // launching pkgname only when there is no file_url.
        if (templateApullApp != null) {

            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);


            boolean deepLink = false;

            if (!TextUtils.isEmpty(apullAppItem.file_url)) {


                String file_url = apullAppItem.file_url;


                // The macro-substituted URL is written back onto the item, so later clicks start
                // from the already replaced value.
                apullAppItem.file_url = EventTrack.replaceMacros(file_url, 0);

                // Set before startActivity, so even when starting fails and the exception is
                // swallowed, the package-launch fallback is skipped.
                deepLink = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setData(Uri.parse(apullAppItem.file_url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                }

            }


            if (!deepLink) {
                if (!TextUtils.isEmpty(apullAppItem.pkgname)) {


                    try {
                        // getLaunchIntentForPackage gives null when the package has no launcher
                        // activity; setFlags then throws, the catch absorbs it, and nothing opens.
                        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage
                                (apullAppItem.pkgname);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        getContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                }

            }
        }

    }

    /**
     * 开始下载App
     */
    public void startDownloadApp() {

        // Reports the click and the download start before handing the item to ApullDownloadUtil;
        // the toast names the app from app_name.
        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);

        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);

        ApullReportManager.reportApullAppBeginDownload(getContext(), templateApullApp);

        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {

            String textTips = String.format("正在下载“%s”", apullAppItem.app_name);
            Toast.makeText(getContext(), textTips, Toast.LENGTH_SHORT).show();

            printLog("startDownloadApp", null);
        } catch (Exception e) {
        }

    }

    /**
     * 暂停下载
     */
    public void pauseDownloadApp() {


        printLog("pauseDownloadApp", null);
        // paused_reported on the template limits the pause report to one per template, while the
        // pause itself runs on every call.
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;

            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);

        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String textTips = apullAppItem.app_name + "下载已暂停";
            Toast.makeText(getContext(), textTips, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }


    }

    /**
     * The download starts only from onClickOk; cancelling the Wi-Fi prompt leaves the item's
     * status unchanged.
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


    /**
     * Three outcomes: no connection shows a toast and runs nothing, a non-Wi-Fi connection asks
     * first through a popup, and Wi-Fi calls onClickOk directly. If showing the popup throws,
     * neither button can fire, so nothing starts.
     */
    @Override
    protected void startRunableWithWIFITips(ApullAlertDialogPopupWindow.AlertListener listenter) {
        if (NetUtil.isConnected(this.getContext())) {
            if (!NetUtil.isWifiConnected(this.getContext())) {
                ApullAlertDialogPopupWindow mAlert = new ApullAlertDialogPopupWindow(this.getContext(), "提示",
                        "当前网络类型不是WiFi，如果继续将会消耗您的数据网络流量，继续？", listenter);
                try {
                    mAlert.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }

            } else if (listenter != null) {
                listenter.onClickOk();
            }
        } else {
            Toast.makeText(this.getContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开App
     *
     * @param isAutoOpen 是否为安装完成后自动打开
     */
    protected void openApp(boolean isAutoOpen) {

        printLog("openApp", null);
        // Counts as a click for both report channels, then records a manual or an automatic open.
        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
        if (isAutoOpen) {
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);

        } else {
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);

        }

        // applyCmd returning true means the extra-info command took care of the open, so the
        // launch intent is skipped; with no command, or when it returns false, the package is
        // launched.
        boolean isNoExtraInfo = true;
        if (!TextUtils.isEmpty(apullAppItem.auto_extra_info_ui))
            isNoExtraInfo = !ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);


        if (isNoExtraInfo) {

            if (!TextUtils.isEmpty(apullAppItem.pkgname)) {

                try {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    getContext().startActivity(intent);
                } catch (Exception e) {

                }
            }


        }
    }


    /**
     * 处理deeplink
     *
     * @param packgename 限定跳转的包名
     * @return 是否已跳转
     */
    public boolean handleDeepLink(Context context, String deelink, String packgename) {
        boolean jumped = false;


        try {

            if (!TextUtils.isEmpty(deelink)) {
                Intent resolveIntent = Intent.parseUri(deelink, 0);

                resolveIntent.setAction(Intent.ACTION_VIEW);
                resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(packgename)) {
                    resolveIntent.setPackage(packgename);
                }
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(resolveIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    context.startActivity(resolveIntent);
                    jumped = true;

                }


            }


        } catch (Exception e) {

        }


        return jumped;
    }


    /**
     * 用户点击打开具体的详情页
     */
    protected void handleAppDetailClick() {


        // downloadClient 1 means the banner started the download, so the click is sent to
        // handleAppClick instead. Otherwise the detail page claims the item (value 2), reports and
        // opens it; from then on handleAppClick also sends clicks here, so whichever path starts
        // first keeps them.
        if (downloadClient == 1) {
            handleAppClick(TYPE_IMAGE);
            return;
        } else {
            downloadClient = 2;

            ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
            ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
        }
    }


    /**
     * Each callback ignores ids that don't match templateApullApp.downloadid, so events for other
     * downloads leave this item untouched.
     */
    @Override
    public void onDownload(String downloadid) {

        printLog("onDownload", null);

        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {

            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;


            updateStatusInUi();

        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress, String filePath) {

        printLog("onProgressUpdate progress" + progress, downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {

            // Progress and file path are kept on the item, next to the status that handleAppClick
            // reads.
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


            // downloaded_reported limits the downloaded report to one per template, even if the
            // finish callback arrives again.
            if (templateApullApp != null && !templateApullApp.downloaded_reported) {
                templateApullApp.downloaded_reported = true;
                ApullReportManager.reportApullSspAppDownloaded(getContext(), templateApullApp);

            }

            ApullTemplateCacheUtil.refresh(templateApullApp);

            updateStatusInUi();

        }

    }

    @Override
    public void onDownloadFailed(String downloadid, int errorCode) {


        printLog("onDownloadFailed downloadid", downloadid);

        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Failed status lets the next click start the download again through the Wi-Fi check.
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;


            updateStatusInUi();

        }


    }

    @Override
    public void onDownloadPaused(String downloadid) {

        printLog("onDownloadPaused downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Paused status makes the next click resume through the download path, not pause
            // again.
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;


            updateStatusInUi();

        }


    }

    @Override
    public void onDownloadResumed(String downloadid) {
        printLog("onDownloadResumed downloadid", downloadid);

        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // A resumed download goes back to the in-progress status, so image clicks leave it
            // running again.
            apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;

            updateStatusInUi();

        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {

        printLog("onDownloadCanceled downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Cancelled status, like failed, lets the next click start the download again.
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;


            updateStatusInUi();

        }


    }

    @Override
    public void onStartInstallApk(String downloadid) {
        printLog("onStartInstallApk downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {

            // Install-started status still counts as downloadable in handleAppClick, so a click
            // goes through the download path again.
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL;


            updateStatusInUi();

        }

    }

    @Override
    public void onInstallingApk(String downloadid) {
        printLog("onInstallingApk downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Installing status has no branch in handleAppClick, so banner clicks do nothing until
            // installation ends.
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALLING;


            updateStatusInUi();

        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {

        printLog("onApkInstalled downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Stores iType with the finished status; only this status makes the posted UI work
            // open the app.
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            apullAppItem.iType = iType;

            updateStatusInUi();

        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        printLog("onApkInstallFailed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Install-failed status is in handleAppClick's download group, so the next click goes
            // through the download path again.
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
            updateStatusInUi();
        }
    }

    /**
     * 统一封装更新UI，在UI线程执行
     */
    private void updateStatusInUi() {
        // Posts to the view's queue so the work runs on the UI thread. The status is read when the
        // runnable runs, not when the callback fires, so a later change made in between wins.
        printLog("updateStatusInUi downloadid", null);

        post(new Runnable() {

            @Override
            public void run() {

                if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    handleAppInstalled();
                }

            }
        });

    }

    /**
     * The install report goes out once per template through installed_reported. The app item here
     * comes from getDefaultAppItem and hides the field, and its auto_opened_in_ui flag lets the
     * automatic open happen only once.
     */
    public void handleAppInstalled() {

        printLog("handleAppInstalled downloadid", null);

        if (templateApullApp != null && !templateApullApp.installed_reported) {
            templateApullApp.installed_reported = true;
            ApullReportManager.reportApullSspAppInstalled(getContext(), templateApullApp);

        }

        ApullAppItem apullAppItem = templateApullApp.getDefaultAppItem();


        if (apullAppItem.auto_opened_in_ui) {


        } else {
            apullAppItem.auto_opened_in_ui = true;
            openApp(true);
        }
    }

    /**
     * Logs method and detail joined by "--", only when DEBUG is set; a null detail prints as the
     * text null.
     */
    private void printLog(String method, String s) {
        if (DEBUG)
            Log.i(TAG, method + "--" + s);
    }

    @Override
    public int getSplashType() {
        return 2;
    }


}
