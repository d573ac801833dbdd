/*
 * Full-screen interstitial that advertises one app: it shows a banner, an icon and two text lines,
 * then turns taps into a download, an app launch, a detail page or a URL jump. updateView takes
 * the first item of a TemplateApullApp, and every later click and callback reads and changes that
 * same apullAppItem. Registering with DownloadSatusManager in initView lets download events come
 * back through the DownloadSyncInterface callbacks. Each callback only updates status, except
 * install completion, which is handled on the UI thread to report it and open the app once. The
 * host Context must be an Activity, because invalid data and some clicks cast it and call finish.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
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
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.List;

/**
 * View that hosts the interstitial ad; it is also its own click listener, download listener and
 * splash interface, so the host gets clicks through SplashAction and the download layer drives
 * status changes.
 */
public class ContainerInsertScreenAdApp extends ApullContainerBase implements View.OnClickListener, DownloadSyncInterface, SplashInterface {

    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final String TAG = "insertScreenAdApp";

    private static final int TYPE_IMAGE = 0;

    /**
     * First entry of templateApullApp.app_list, set by updateView; the click and download methods
     * read it without a null check, so they rely on updateView having succeeded first.
     */
    ApullAppItem apullAppItem;

    //下面开始app类
    private ImageView ivAdAppIcon;
    private TextView tvAppTitle;
    private TextView tvAppDesc;
    private View rlAdImage;
    private View tvAdLogo;
    private ImageView mImageAd;

    private TemplateApullApp templateApullApp;

    private GestureDetector detector;

    /**
     * Remembers which path the first tap took: 0 before any tap, 1 once the download path ran, 2
     * once the detail page opened. handleAppClick and handleAppDetailClick each hand off to the
     * other path once the other value is set, so later taps repeat the first choice.
     */
    private int downloadClient;

    /**
     * Host callback set through registerActionListener; it is told about every banner or button
     * tap after the tap is handled.
     */
    private SplashAction mSplashAdSplashActionListener;

    public ContainerInsertScreenAdApp(Context context, ApullTemplateBase model) {
        super(context, model);
    }

    public ContainerInsertScreenAdApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerInsertScreenAdApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(ApullTemplateBase model) {

        // Inflates the layout into this container, then caches the child views that updateView
        // fills in.
        inflate(getContext(), R.layout.activity_insert_screen_adview, this);
        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        ivAdAppIcon = (ImageView) findViewById(R.id.iv_ad_app_icon);
        rlAdImage = findViewById(R.id.rl_ad_image);
        tvAdLogo = findViewById(R.id.tv_ad_logo);
        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView) findViewById(R.id.tv_app_desc);

        // The ad logo is shown only when the image block is hidden, so exactly one of the two is
        // visible after inflation.
        tvAdLogo.setVisibility(rlAdImage.getVisibility() == View.VISIBLE ? GONE : VISIBLE);

        // The action button and the banner image share one handler; onClick sends both to the same
        // routing.
        findViewById(R.id.tv_btn).setOnClickListener(this);
        mImageAd.setOnClickListener(this);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Without this registration none of the onDownload... callbacks below would reach this
        // view, and status would only change through clicks.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(ApullTemplateBase model) {
        // A null model, another template type or the same template passed a second time closes the
        // hosting Activity instead of redrawing.
        if (model == null || !(model instanceof TemplateApullApp) || model == this.templateApullApp) {
            ((Activity) getContext()).finish();
            printLog("updateView", "templateApullApp == null" + templateApullApp);
            return;
        }

        setVisibility(View.VISIBLE);

        this.templateApullApp = (TemplateApullApp) model;

        // An empty or missing app list also closes the Activity, since nothing could be shown or
        // clicked.
        if (templateApullApp.app_list == null || templateApullApp.app_list.size() == 0) {
            ((Activity) getContext()).finish();
            printLog("updateView", "templateApullApp.app_list == " + templateApullApp.app_list);
            return;
        }

        // Only the first app in the list is displayed; other entries are ignored here.
        apullAppItem = templateApullApp.app_list.get(0);
        // A banner is required. Without one the screen closes before the icon and text are set and
        // before any page view is reported.
        if (TextUtils.isEmpty(apullAppItem.banner)) {
            ((Activity) getContext()).finish();
            printLog("updateView", "apullAppItem.banner == " + apullAppItem.banner);
            return;
        }
        ImageLoaderWrapper.getInstance().displayImage(apullAppItem.banner, mImageAd, ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

        if (templateApullApp != null && templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
            updateImage();
            updateText();
        }

        // The page view is reported to both channels only after all content has been bound.
        SplashUtil.adjustRelated(getContext(), templateApullApp);

        ApullReportManager.reportApullSspAppPv(getContext(), templateApullApp);

        ApullReportManager.reportApullDjAppPv(getContext(), templateApullApp);
    }

    private void updateImage() {
        // With no icon URL the icon view keeps the visibility the layout gave it.
        if (!TextUtils.isEmpty(apullAppItem.image_url)) {
            ivAdAppIcon.setVisibility(View.VISIBLE);
            String imgUrl = apullAppItem.image_url;
            // RoundedBitmapDisplayer(6) rounds the icon corners with a radius of 6 pixels.
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6)).build();
            ImageLoaderWrapper.getInstance().displayImage(imgUrl, ivAdAppIcon, options);
        }
    }

    private void updateText() {
        // long_desc fills the title and short_desc fills the description. An empty value leaves
        // the layout's own text in place.
        if (tvAppTitle != null && !TextUtils.isEmpty(apullAppItem.long_desc)) {
            tvAppTitle.setText(apullAppItem.long_desc);
        }
        if (tvAppDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {
            tvAppDesc.setText(apullAppItem.short_desc);
        }
    }

    /**
     * 管理注册
     */
    @Override
    public void registerActionListener(SplashAction splashAdSplashActionListener) {
        mSplashAdSplashActionListener = splashAdSplashActionListener;
    }

    @Override
    public ApullTemplateBase getTemplate() {
        return templateApullApp;
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same handler, so the banner and the button behave the same.
        int i = v.getId();
        if (i == R.id.splashad_imageView) {
            handleClickWithBannerClick();
        } else if (i == R.id.tv_btn) {
            handleClickWithBannerClick();
        }
    }

    /**
     * form_type 0 routes on banner_click: 0 closes the Activity, 1 and 4 take the app path, 2 and
     * 3 open the detail page, and other values do nothing. form_type 1 opens a URL or the app
     * directly, and other form_types do nothing. The listener is called afterwards in every case,
     * even after finish.
     */
    public void handleClickWithBannerClick() {
        if (apullAppItem.form_type == 0) {
            if (apullAppItem.banner_click == 0) {
                ((Activity) getContext()).finish();
            } else if (apullAppItem.banner_click == 1) {
                handleAppClick(TYPE_IMAGE);
            } else if (apullAppItem.banner_click == 2) {
                handleAppDetailClick();
            } else if (apullAppItem.banner_click == 3) {
                handleAppDetailClick();
            } else if (apullAppItem.banner_click == 4) {
                handleAppClick(TYPE_IMAGE);
            }
        } else if (apullAppItem.form_type == 1) {
            handleAdjumpClick();
        }
        if (mSplashAdSplashActionListener != null) {
            mSplashAdSplashActionListener.onClick();
        }
    }

    /**
     * First syncs status with the device. If the package is installed and filter_type is 0, the
     * status becomes install-finished. If the app is no longer installed but is still marked
     * install-finished, it goes back to download so it can be fetched again. Then
     * not-yet-downloaded, failed, finished and install states start a download, active downloads
     * may pause, and installed apps open. Other states, such as installing, do nothing.
     */
    public void handleAppClick(int type) {
        if (!TextUtils.isEmpty(apullAppItem.pkgname)) {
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

        if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            //start download
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            startDownloadAppWithTips();
        }
        //如果已经在下载中 状态修改
        else if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            // Pausing happens only for non-image types. Every caller in this file passes
            // TYPE_IMAGE, so here a tap during a download leaves it running.
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            openApp(false);
        }
    }

    /**
     * Used for form_type 1. It reports the click, then prefers file_url over launching the
     * installed package.
     */
    private void handleAdjumpClick() {
        if (templateApullApp == null) {
            return;
        }
        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);

        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);

        boolean tryOpenWX = false;

        if (!TextUtils.isEmpty(apullAppItem.file_url)) {
            String url = apullAppItem.file_url;
            // Macros are replaced with 0 and the result is written back into file_url, so a later
            // click reuses the replaced URL.
            apullAppItem.file_url = EventTrack.replaceMacros(url, 0);
            tryOpenWX = true;
            final Activity a = (Activity) getContext();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setData(Uri.parse(apullAppItem.file_url));
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
            // The Activity closes whether or not the URL could be opened, because startActivity
            // failures are swallowed.
            a.finish();
            return;
        }

        if (!tryOpenWX && !TextUtils.isEmpty(apullAppItem.pkgname)) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage gives null when the package has no launcher activity.
                // The following setFlags then throws inside the try, so nothing opens and the
                // failure stays silent.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Reports the click on both channels plus a download-start event, hands the work to
     * ApullDownloadUtil, then shows a toast reading "Downloading" with the app name.
     */
    public void startDownloadApp() {
        //report click
        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);

        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);

        //report download radio
        ApullReportManager.reportApullAppBeginDownload(getContext(), templateApullApp);

        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);

        //show
        try {
            String sAppName = String.format("正在下载“%s”", apullAppItem.app_name);
            Toast.makeText(getContext(), sAppName, Toast.LENGTH_SHORT).show();
            printLog("startDownloadApp", null);
        } catch (Exception e) {
        }
    }

    /**
     * The pause is reported at most once per template, because paused_reported stays set. The
     * pause itself and its toast happen on every call.
     */
    public void pauseDownloadApp() {
        printLog("pauseDownloadApp", null);
        //report paused
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);

        //show
        try {
            String sPausedImg = apullAppItem.app_name + "下载已暂停";
            Toast.makeText(getContext(), sPausedImg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * The download starts only when the network check approves it. Cancel in the mobile-data
     * dialog does nothing.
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
    protected void startRunableWithWIFITips(ApullAlertDialogPopupWindow.AlertListener alertListener) {
        // Three outcomes: no network shows a "network is poor, try later" toast, mobile data shows
        // a centred confirmation popup asking whether to use data traffic, and WiFi runs onClickOk
        // right away. A failure to show the popup is swallowed, so the download is then not
        // started.
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                ApullAlertDialogPopupWindow ad = new ApullAlertDialogPopupWindow(getContext(), "提示", "当前网络类型不是WiFi，如果继续将会消耗您的数据网络流量，继续？", alertListener);
                try {
                    ad.showAtLocation(ContainerInsertScreenAdApp.this, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }
            } else {
                if (alertListener != null) {
                    alertListener.onClickOk();
                }
            }
        } else {
            Toast.makeText(getContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * auto separates an automatic open after install from a user tap, and sends a different open
     * report for each. The click is reported on both channels either way.
     */
    protected void openApp(final boolean auto) {
        printLog("openApp", null);
        ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);

        ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
        //report open
        if (auto) {
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
        } else {
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }
        boolean success = false;
        //start open app url
        if (!TextUtils.isEmpty(apullAppItem.auto_extra_info_ui)) {
            success = ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }
        //if fail
        if (!success && !TextUtils.isEmpty(apullAppItem.pkgname)) {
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
     * Returns a bitmap only if FileDownloadManager already has a downloaded file for this URL. An
     * empty URL, a missing file or a decoding error gives null.
     */
    private Bitmap getImageBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap mBitmap = null;
        String imgFile = FileDownloadManager.getInstance().getDownloadedFile(url);
        if (TextUtils.isEmpty(imgFile)) {
            return null;
        }

        try {
            mBitmap = BitmapFactory.decodeFile(imgFile);
        } catch (Exception e) {
        }

        return mBitmap;
    }

    /**
     * Turns the URL into an intent that is forced to be a browsable ACTION_VIEW, with any explicit
     * component and selector removed so only activities matching the URI are used. It is limited
     * to pkg when pkg is given. It returns true only when at least one activity resolves and
     * startActivity does not throw.
     */
    public boolean handleDeepLink(Context context, String url, String pkg) {
        boolean success = false;
        try {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = Intent.parseUri(url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    context.startActivity(intent);
                    success = true;
                }
            }
        } catch (Exception ex) {
        }
        return success;
    }

    protected void handleAppDetailClick() {
        // If a download was started first, a detail tap goes back to the app path and does not
        // open the page.
        if (downloadClient == 1) {
            handleAppClick(TYPE_IMAGE);
            return;
        }
        // Marks the detail path as chosen before reporting and jumping, so a later download tap
        // also comes back here.
        downloadClient = 2;
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    @Override
    public void onDownload(String downloadid) {
        printLog("onDownload", null);
        // Every download callback ignores events whose id is empty, arrives before a template is
        // bound, or belongs to another template's download.
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
            updateStatusInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress, String filepath) {
        printLog("onProgressUpdate progress" + progress, downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            apullAppItem.filePath = filepath;
            apullAppItem.progress = progress;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadFinished(String downloadid, String filepath) {
        printLog("onDownloadFinished downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
            apullAppItem.filePath = filepath;
            // The downloaded event is reported once per template through downloaded_reported. The
            // cache copy is refreshed so the new status and file path persist.
            if (templateApullApp != null && !templateApullApp.downloaded_reported) {
                templateApullApp.downloaded_reported = true;
                ApullReportManager.reportApullSspAppDownloaded(getContext(), templateApullApp);
            }
            ApullTemplateCacheUtil.refresh(templateApullApp);
            updateStatusInUi();
        }
    }


    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        printLog("onDownloadFailed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        printLog("onDownloadPaused downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        printLog("onDownloadResumed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            // A resumed download is treated the same as one in progress, so the next tap follows
            // the active-download branch.
            apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        printLog("onDownloadCanceled downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
            updateStatusInUi();
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        printLog("onStartInstallApk downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL;
            updateStatusInUi();
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        printLog("onInstallingApk downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALLING;
            updateStatusInUi();
        }
    }

    @Override
    public void onApkInstalled(String downloadid, final int iType) {
        printLog("onApkInstalled downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null
                && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            // iType from the installer is kept on the item alongside the install-finished status.
            apullAppItem.iType = iType;
            updateStatusInUi();
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        printLog("onApkInstallFailed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
            updateStatusInUi();
        }
    }

    /**
     * Posting to the view's queue moves the work onto the UI thread, whichever thread called back.
     * Only install-finished triggers anything; all other statuses are just stored.
     */
    private void updateStatusInUi() {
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
     * The install is reported once per template. The app opens automatically only the first time,
     * because auto_opened_in_ui stays set on the default item, and openApp(true) sends the
     * auto-open report.
     */
    public void handleAppInstalled() {
        printLog("handleAppInstalled downloadid", null);
        if (templateApullApp != null && !templateApullApp.installed_reported) {
            templateApullApp.installed_reported = true;
            ApullReportManager.reportApullSspAppInstalled(getContext(), templateApullApp);
        }
        ApullAppItem item = templateApullApp.getDefaultAppItem();
        if (!item.auto_opened_in_ui) {
            item.auto_opened_in_ui = true;
            openApp(true);
        }
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {

    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * Logs only in debug builds of the SDK, as method name and message joined by "--".
     */
    private void printLog(String method, String msg) {
        if (DEBUG) {
            Log.i(TAG, method + "--" + msg);
        }
    }

    @Override
    public int getSplashType() {
        return 2;
    }
}
