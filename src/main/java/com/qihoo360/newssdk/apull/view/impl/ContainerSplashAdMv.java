/*
 * Shows a splash-screen ad built from the first item of a TemplateApullMv, sends its page-view
 * reports, and turns taps into a deep link, a URL jump, an app-detail page, or an app download or
 * open. updateView stores the template and that first item, and the click handlers and download
 * callbacks read both. initView registers the view with DownloadSatusManager, and the on*
 * callbacks update the item's status only for events whose id matches the template's downloadid.
 * Reaching the installed status runs handleAppInstalled, which reports once and may auto-open the
 * app once. downloadClient records whether the user first took the download route or the detail
 * route, and later clicks are sent down the same route.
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

/**
 * 闪屏静态
 */
public class ContainerSplashAdMv extends ApullContainerBase implements View.OnClickListener, DownloadSyncInterface, SplashInterface {
    private static final String TAG = "ContainerSplashAdMv";
    /**
     * Read once when the class loads; printLog writes nothing unless it is true.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * First entry of the current template's mv_list. Download handling reads it without a null
     * check, so it relies on updateView having set it.
     */
    ApullMvItem mApullMvAdSplashItem;

    /**
     * Tapping the image runs handleClickWithBannerClick, the same handling as the detail button.
     */
    private ImageView mImageAd;
    /**
     * Set by registerActionListener. handleClickWithBannerClick notifies it on every path except a
     * deep link that launched, which returns early.
     */
    private SplashAction mSplashAdSplashActionListener;
    /**
     * The template being shown. updateView ignores a second call with this same instance, so the
     * page-view reports go out once per template object. Every download callback compares its
     * downloadid with the incoming id.
     */
    private TemplateApullMv mTemplateApullMv;

    /**
     * Starts at 0. It becomes 1 when handleAppClick takes a download or in-progress branch, and 2
     * when handleAppDetailClick opens the detail page. Once it is set, the other route redirects.
     * For example, after a download tap sets 1, a banner_click of 2 reaches handleAppDetailClick,
     * sees 1 and goes back to handleAppClick.
     */
    private int downloadClient;
    /**
     * Built only by initGesture, where a single tap runs handleClickWithBannerClick.
     */
    private GestureDetector detector;

    private TextView tvAppDesc;
    /**
     * The only type value this class passes to handleAppClick.
     */
    private static final int TYPE_IMAGE = 0;

    public ContainerSplashAdMv(Context context, ApullTemplateBase template) {
        super(context, template);
    }

    public ContainerSplashAdMv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerSplashAdMv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(ApullTemplateBase template) {
        int layoutId;
        // A null template gets the portrait layout. Only a non-null template with isLandScape set
        // gets the landscape one.
        if (template != null && template.isLandScape) {
            layoutId = R.layout.activity_splash_adview_landscape;
        } else {
            layoutId = R.layout.activity_splash_adview;
        }
        inflate(getContext(), layoutId, this);

        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        tvAppDesc = (TextView) findViewById(R.id.tv_app_desc);

        // The button and the image share this view's onClick, and both ids lead to the same
        // handling.
        View btnDetail = findViewById(R.id.tv_btn);
        mImageAd.setOnClickListener(this);
        // Blank until updateText fills it. Nothing else clears it, so a later template without a
        // description keeps the earlier text.
        tvAppDesc.setText(null);

        btnDetail.setOnClickListener(this);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Registers this view, as a DownloadSyncInterface, with DownloadSatusManager. The
        // callbacks below then filter events by downloadid.
        DownloadSatusManager.registerDef(this);

    }

    @Override
    public void updateView(ApullTemplateBase template) {
        // Rejects null, templates of other types, and the instance already bound. Binding the same
        // template again therefore sends no second report.
        if (template == null || !(template instanceof TemplateApullMv) || template == mTemplateApullMv) {
            printLog("updateView", "mTemplateApullMv == null" + mTemplateApullMv);
            return;
        }
        // Made visible before the list check. A template with an empty mv_list leaves the view
        // visible with no image and sends no reports.
        setVisibility(View.VISIBLE);
        // Stored even when mv_list turns out empty, so getTemplate returns it and a repeat call
        // with it stops at the identity check.
        mTemplateApullMv = (TemplateApullMv) template;
        if (mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.size() == 0) {
            printLog("updateView", "mTemplateApullMv.mv_list == " + mTemplateApullMv.mv_list);
            return;
        }
        // Only the first entry is used.
        mApullMvAdSplashItem = mTemplateApullMv.mv_list.get(0);
        // A null image URL ends binding before the image, description and reports. An empty string
        // passes this check.
        if (mApullMvAdSplashItem.getImageUrl() == null) {
            printLog("updateView", "mApullMvAdSplashItem.getImageUrl() == " + mApullMvAdSplashItem.getImageUrl());
            return;
        }
        ImageLoaderWrapper.getInstance().displayImage(mApullMvAdSplashItem.getImageUrl(), mImageAd, ImageDownloaderConfig.getDefaultBannerOptions(getContext()));
        // Holds at this point because of the returns above.
        if (mTemplateApullMv != null && mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0) {
            updateText();
        }
        SplashUtil.adjustRelated(getContext(), mTemplateApullMv);
        // The page-view reports are sent only after an image URL was present and handed to the
        // loader.
        ApullReportManager.reportApullSspMvPv(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvPv(getContext(), mTemplateApullMv);
    }

    /**
     * Text is set only for adm_type 3 with a non-null adm._native and a non-empty desc. Otherwise
     * the label keeps whatever it already shows.
     */
    private void updateText() {
        if (mApullMvAdSplashItem.adm_type == 3 && mApullMvAdSplashItem.adm != null && mApullMvAdSplashItem.adm._native != null) {

            if (tvAppDesc != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.desc)) {
                tvAppDesc.setText(mApullMvAdSplashItem.adm._native.desc);
            }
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
        // Null until updateView has accepted a TemplateApullMv.
        return mTemplateApullMv;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.splashad_imageView) {
            handleClickWithBannerClick();

        } else if (id == R.id.tv_btn) {
            handleClickWithBannerClick();

        }
    }

    /**
     * Tries the deep link first. If it launches, the click reports are sent and the method returns
     * without notifying the listener. Otherwise interaction_type chooses the action: 3 goes by
     * banner_click, 2 goes to handleAdjumpClick, and any other value does nothing. After that the
     * listener is told about the click.
     */
    public void handleClickWithBannerClick() {
        if (mApullMvAdSplashItem == null) {
            return;
        }
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink)) {
            // Reports are sent only when the deep link actually resolved and started. A deep link
            // that fails falls through to the normal handling.
            if (handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname)) {
                ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
                ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
                // The app-opened report is added only for interaction type 3.
                if (mApullMvAdSplashItem.interaction_type == 3) {
                    ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
                }
                return;
            }
        }
        if (mApullMvAdSplashItem.interaction_type == 3) {
            // A banner_click of 0 or above 4 leaves the click with no action; the listener is
            // still notified.
            if (mApullMvAdSplashItem.banner_click != 0) {
                //banner交互
                if (mApullMvAdSplashItem.banner_click == 1) {
                    //下载
                    handleAppClick(TYPE_IMAGE);
                } else if (mApullMvAdSplashItem.banner_click == 2) {
                    //详情
                    handleAppDetailClick();
                } else if (mApullMvAdSplashItem.banner_click == 3) {
                    // Value 3 is handled the same as 2.
                    handleAppDetailClick();
                } else if (mApullMvAdSplashItem.banner_click == 4) {
                    // Value 4 is handled the same as 1.
                    handleAppClick(TYPE_IMAGE);
                }
            }
        } else if (mApullMvAdSplashItem.interaction_type == 2) {
            handleAdjumpClick();
        }

        // Reached even when no branch acted, for example interaction_type 1.
        if (mSplashAdSplashActionListener != null) {
            mSplashAdSplashActionListener.onClick();
        }
    }

    /**
     * Status is first reconciled with the device. An installed package with filter_type 0 becomes
     * 12. A package that is no longer installed but still marked 12 drops back to 1. type 0
     * means a click never pauses a running download, and every caller here passes 0.
     */
    public void handleAppClick(int type) {
        // With an empty package_name the stored status is used as it is. An installed package
        // whose filter_type is not 0 also keeps its stored status.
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
        // states in which a click starts the download
        if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            // The detail route was chosen earlier, so this tap opens the detail page instead of
            // downloading.
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            // The download starts only after the network check in startRunableWithWIFITips:
            // directly on WiFi, or after the user confirms on mobile data.
            startDownloadAppWithTips();

        } else if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
            // download in progress
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            // With TYPE_IMAGE nothing happens here except setting downloadClient to 1.
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else {
            // Any status in neither list, such as installing, makes the tap do nothing.
            if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                openApp(false);
            }
        }
    }


    /**
     * Both click reports are sent before anything opens, even when nothing then opens.
     */
    private void handleAdjumpClick() {
        if (mTemplateApullMv == null) {
            return;
        }
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        boolean hasDeal = false;
        if (mApullMvAdSplashItem.interaction_type == 2 && mApullMvAdSplashItem.interaction_object != null) {
            if (!TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.url)) {
                hasDeal = true;
                String url = mApullMvAdSplashItem.interaction_object.url;
                // The URL is rewritten inside the item itself, so a later click passes the
                // already-rewritten string through replaceMacros again.
                mApullMvAdSplashItem.interaction_object.url = EventTrack.replaceMacros(url, 0);
                // open_type 0 and 1 open the in-app ad web view, and 2 hands the URL to the system
                // ACTION_VIEW handler in a new task. Any other value opens nothing, but hasDeal is
                // already true, so the package fallback below does not run.
                switch (mApullMvAdSplashItem.open_type) {
                    case 0:
                    case 1: {
                        ApullActionJumpUtil.startAdWebView(getContext(), mApullMvAdSplashItem.interaction_object.url, null, null);
                    }
                    break;
                    case 2: {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(mApullMvAdSplashItem.interaction_object.url));
                            // A missing handler or any other failure to start is swallowed.
                            getContext().startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
            }
        }
        // The launch-intent fallback runs only when there was no URL. If the package has no launch
        // intent, setFlags fails, the catch absorbs it and nothing opens.
        if (!hasDeal && !TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends two click reports and a begin-download report, then hands the item to
     * ApullDownloadUtil. The toast names app_name. In this class it is called only from the OK
     * path of startDownloadAppWithTips.
     */
    public void startDownloadApp() {
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);
        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);
        try {
            String tips = String.format("正在下载“%s”", mApullMvAdSplashItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
            printLog("startDownloadApp", null);
        } catch (Exception e) {
        }
    }

    public void pauseDownloadApp() {
        printLog("pauseDownloadApp", null);
        // The pause report goes out once per template through paused_reported, but the pause
        // request and its toast happen on every call.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);
        String tips;
        try {
            tips = mApullMvAdSplashItem.app_name + "下载已暂停";
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Cancel does nothing, and downloadClient stays at the 1 set by handleAppClick.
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
        // No connection: a toast is shown and the listener is never called.
        if (!NetUtil.isConnected(getContext())) {
            String tips = "网络不给力，请稍后再试";
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // On mobile data the dialog decides whether the listener's OK runs. If showing the dialog
        // throws, the exception is swallowed and the download never starts.
        if (!NetUtil.isWifiConnected(getContext())) {
            String content = "当前网络类型不是WiFi，如果继续将会消耗您的数据网络流量，继续？";
            ApullAlertDialogPopupWindow alert = new ApullAlertDialogPopupWindow(getContext(), "提示", content, listener);
            try {
                alert.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
            }
        } else {
            if (listener != null) {
                // On WiFi the download proceeds with no prompt.
                listener.onClickOk();
            }
        }
    }

    /**
     * Sends both click reports plus either the auto-opened report or the app-opened report. It
     * then tries, in order, the deep link, the auto_extra_info_ui command through ApullCmdHandle,
     * and the package's launch intent; each step runs only if the earlier ones did not handle the
     * open. handleAppInstalled passes true, and handleAppClick passes false.
     */
    protected void openApp(boolean isAuto) {
        printLog("openApp", null);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        if (isAuto) {
            ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);
        } else {
            ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
        }
        boolean hasDealClick = false;
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink)) {
            hasDealClick = handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname);
        }

        if (!hasDealClick && !TextUtils.isEmpty(mApullMvAdSplashItem.auto_extra_info_ui)) {
            hasDealClick = ApullCmdHandle.applyCmd(getContext(), mApullMvAdSplashItem.auto_extra_info_ui, mTemplateApullMv, mApullMvAdSplashItem);
        }
        if (!hasDealClick && !TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a bitmap decoded from the local file FileDownloadManager holds for this URL. It
     * returns null for an empty URL, when no file is recorded, or when decoding fails or throws.
     */
    private Bitmap getImageBitmap(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        String path = FileDownloadManager.getInstance().getDownloadedFile(imgUrl);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Parses an intent: URI, forces the BROWSABLE category and VIEW action, and clears component
     * and selector, so intent resolution picks the target rather than an explicit component in the
     * link. It is limited to packageName when one is given. It starts the activity and returns
     * true only when at least one activity resolves. A parse error or a failed start returns
     * false.
     */
    public boolean handleDeepLink(Context context, String deeplink, String packageName) {
        boolean hasDeal = false;
        try {
            if (!TextUtils.isEmpty(deeplink)) {
                Intent intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
                List<ResolveInfo> resList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resList != null && resList.size() > 0) {
                    context.startActivity(intent);
                    hasDeal = true;
                }
            }
        } catch (Exception e) {
        }
        return hasDeal;
    }

    protected void handleAppDetailClick() {
        // The download route was chosen earlier, so the detail tap is turned into a download tap.
        if (downloadClient == 1) {
            handleAppClick(TYPE_IMAGE);
            return;
        }
        downloadClient = 2;
        ApullReportManager.reportApullSspAppDetail(getContext(), mTemplateApullMv);
        ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
    }

    /**
     * Like every callback below, it ignores events whose id is empty or differs from the current
     * template's downloadid.
     */
    @Override
    public void onDownload(String downloadid) {
        printLog("onDownload", null);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status codes set by these callbacks are: 1 queued, 3 downloading or resumed, 4 paused, 5
        // canceled, 7 failed, 8 finished, 9 install started, 10 installing, 11 install failed, 12
        // installed. handleAppClick keys its branches on these values.
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
        updateStatusInUi();
    }


    @Override
    public void onProgressUpdate(String downloadid, int progress, String path) {
        printLog("onProgressUpdate progress" + progress, downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Stores the path and progress. UPDATE_PROGRESS counts as in progress for handleAppClick,
        // so a tap then does not restart the download.
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
        mApullMvAdSplashItem.filePath = path;
        mApullMvAdSplashItem.progress = progress;
        updateStatusInUi();
    }

    @Override
    public void onDownloadFinished(String downloadid, String path) {
        printLog("onDownloadFinished downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
        mApullMvAdSplashItem.filePath = path;
        // The downloaded report is sent once per template through downloaded_reported.
        if (mTemplateApullMv != null && !mTemplateApullMv.downloaded_reported) {
            mTemplateApullMv.downloaded_reported = true;
            ApullReportManager.reportApullSspMvDownloaded(getContext(), mTemplateApullMv);
        }
        // Hands the template, with its updated item, to ApullTemplateCacheUtil.refresh.
        ApullTemplateCacheUtil.refresh(mTemplateApullMv);
        updateStatusInUi();
    }

    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        printLog("onDownloadFailed downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
        updateStatusInUi();
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        printLog("onDownloadPaused downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
        updateStatusInUi();
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        printLog("onDownloadResumed downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // A resume uses the same status as a progress update.
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
        updateStatusInUi();
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        printLog("onDownloadCanceled downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
        updateStatusInUi();
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        printLog("onStartInstallApk downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL;
        updateStatusInUi();
    }

    @Override
    public void onInstallingApk(String downloadid) {
        printLog("onInstallingApk downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALLING;
        updateStatusInUi();
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        printLog("onApkInstalled downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
        mApullMvAdSplashItem.iType = iType;
        // The status was set just above, so this check passes and handleAppInstalled runs on the
        // callback's thread, without the post in updateStatusInUi.
        if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            handleAppInstalled();
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        printLog("onApkInstallFailed downloadid", downloadid);
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
        updateStatusInUi();
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
    }

    /**
     * Posts to the view's queue, so the check runs on the UI thread. Only INSTALL_FINISHED leads
     * to any action; other statuses change nothing on screen.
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
     * Can run from onApkInstalled and from updateStatusInUi. The installed_reported flag sends the
     * installed report once per template. auto_opened_in_ui opens the default item's app at most
     * once, and only when it asks for auto-open.
     */
    public void handleAppInstalled() {
        printLog("handleAppInstalled downloadid", null);
        if (mTemplateApullMv != null && !mTemplateApullMv.installed_reported) {
            mTemplateApullMv.installed_reported = true;
            ApullReportManager.reportApullSspMvInstalled(getContext(), mTemplateApullMv);
        }
        ApullMvItem apullMvItem = mTemplateApullMv.getDefaultItem();
        if (apullMvItem.isAutoOpenUi()) {
            if (!apullMvItem.auto_opened_in_ui) {
                apullMvItem.auto_opened_in_ui = true;
                openApp(true);
            }
        }
    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * onDown returns true so the detector keeps tracking the gesture and can report the single
     * tap. Scrolls and flings are not consumed.
     */
    private void initGesture() {
        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            public boolean onSingleTapUp(MotionEvent e) {
                handleClickWithBannerClick();
                return true;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {
            }

            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Logs as "method--msg" under TAG. A null msg prints as "null".
     */
    private void printLog(final String method, final String msg) {
        if (DEBUG) {
            Log.i(TAG, method + "--" + msg);
        }
    }
}
