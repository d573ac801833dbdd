/*
 * Shows a full-screen interstitial ad built from the first item of a TemplateApullMv, and handles
 * its clicks, app downloads and app launches. initView inflates the layout, wires the image and
 * the button to onClick and registers with DownloadSatusManager; updateView then fills the image,
 * icon and text and reports the impression. Each tap goes through handleClickWithBannerClick,
 * which tries a deep link first and otherwise routes by interaction_type and banner_click to a
 * download, the app detail page, a URL jump or an app launch. Download callbacks whose id matches
 * the template update the item's status, and reaching install-finished reports the install and may
 * auto-open the app once. getContext() is cast to Activity in several places, and many paths end
 * by finishing that Activity.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.qihoo360.newssdk.view.action.ActionJump;

import java.util.List;

public class ContainerInsertScreenAdMv extends ApullContainerBase implements OnClickListener, DownloadSyncInterface, SplashInterface {

    private static final String TAG = "insertScreenAdMv";
    /**
     * Gates printLog, so debug output costs nothing in release builds.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Passed to handleAppClick as its type; with this value a tap during a running download never
     * pauses it.
     */
    private static final int TYPE_IMAGE = 0;
    private ImageView ivAdAppIcon;
    private TextView tvAppTitle;
    private TextView tvAppDesc;
    /**
     * Shown only when rlAdImage is not visible, as decided once in initView from the inflated
     * layout.
     */
    private View tvAdLogo;
    private View rlAdImage;
    private ImageView mImageAd;

    /**
     * Also used by updateView to reject the same template instance being shown a second time.
     */
    private TemplateApullMv mTemplateApullMv;
    /**
     * First entry of mv_list; its status field is the state that both the click handlers and the
     * download callbacks read and write.
     */
    ApullMvItem mApullMvAdSplashItem;

    /**
     * Set through registerActionListener; it may stay null, and every use checks for that.
     */
    private SplashAction mSplashAdSplashActionListener;
    // 2: open the url in an external browser
    private static int open_type = 2;
    private GestureDetector detector;
    // 1: download started from the button, 2: app detail page opened
    private int downloadClient;

    public ContainerInsertScreenAdMv(Context context, ApullTemplateBase templateRef) {
        super(context, templateRef);
    }

    public ContainerInsertScreenAdMv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerInsertScreenAdMv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(ApullTemplateBase templateRef) {
        // Passing this as the root attaches the inflated children directly to this container.
        inflate(getContext(), R.layout.activity_insert_screen_adview, this);
        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        ivAdAppIcon = (ImageView) findViewById(R.id.iv_ad_app_icon);
        rlAdImage = findViewById(R.id.rl_ad_image);
        tvAdLogo = findViewById(R.id.tv_ad_logo);

        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView) findViewById(R.id.tv_app_desc);

        // Reads the visibility straight from the inflated XML, so loading the ad image later does
        // not change which of the two is shown.
        tvAdLogo.setVisibility(rlAdImage.getVisibility() == VISIBLE ? GONE : VISIBLE);

        findViewById(R.id.tv_btn).setOnClickListener(this);
        mImageAd.setOnClickListener(this);
        // Replaces whatever layout params were set before, so the container fills its parent in
        // both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Without this registration none of the download callbacks below arrive; each of them
        // still filters by the template's downloadid.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(ApullTemplateBase templateRef) {
        // Null, a non-TemplateApullMv, or the template already shown all close the screen. For
        // example, calling updateView twice with the same instance finishes the Activity.
        if (templateRef == null || !(templateRef instanceof TemplateApullMv) || templateRef == mTemplateApullMv) {
            ((Activity) getContext()).finish();
            printLog("updateView", "mTemplateApullMv == null" + mTemplateApullMv);
            return;
        }
        setVisibility(VISIBLE);
        // From here on mTemplateApullMv is non-null, which the download callbacks depend on.
        mTemplateApullMv = (TemplateApullMv) templateRef;
        if (mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.size() == 0) {
            ((Activity) getContext()).finish();
            printLog("updateView", "mTemplateApullMv.mv_list == " + mTemplateApullMv.mv_list);
            return;
        }
        // Only the first item is shown; any further entries in mv_list are ignored.
        mApullMvAdSplashItem = mTemplateApullMv.mv_list.get(0);
        // Overrides the server's open_type with the static value, so handleAdjumpClick takes its
        // external-browser branch.
        mApullMvAdSplashItem.open_type = open_type;
        // Only a null URL closes the screen; an empty string is passed on to the image loader.
        if (mApullMvAdSplashItem.getImageUrl() == null) {
            ((Activity) getContext()).finish();
            printLog("updateView", "mApullMvAdSplashItem.getImageUrl() == " + mApullMvAdSplashItem.getImageUrl());
            return;
        }
        ImageLoaderWrapper.getInstance().displayImage(mApullMvAdSplashItem.getImageUrl(), mImageAd, ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

        // Already guaranteed by the early returns above; updateImage and updateText read the item
        // set a few lines earlier.
        if (mTemplateApullMv != null && mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0) {
            updateImage();
            updateText();

        }
        // The two reports run on every accepted template, so each successful updateView counts one
        // impression.
        SplashUtil.adjustRelated(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullSspMvPv(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvPv(getContext(), mTemplateApullMv);
    }

    /**
     * Only native ads (adm_type 3) get an icon. The check requires _native.img to be non-null even
     * though the logo URL is what gets loaded, and any exception leaves the icon in its layout
     * state.
     */
    private void updateImage() {
        // adm_type 3: native ad
        if (mApullMvAdSplashItem.adm_type == 3 && mApullMvAdSplashItem.adm != null && mApullMvAdSplashItem.adm._native != null) {
            try {
                if (ivAdAppIcon != null && mApullMvAdSplashItem.adm._native.img != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.logo)) {
                    ivAdAppIcon.setVisibility(VISIBLE);
                    String url = mApullMvAdSplashItem.adm._native.logo;
                    // RoundedBitmapDisplayer takes its corner radius in pixels, so the corners are
                    // 6 px whatever the screen density.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6)).build();
                    ImageLoaderWrapper.getInstance().displayImage(url, ivAdAppIcon, options);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Fills title and description only for native ads; a missing or empty value leaves the
     * layout's text unchanged.
     */
    private void updateText() {
        if (mApullMvAdSplashItem.adm_type == 3 && mApullMvAdSplashItem.adm != null && mApullMvAdSplashItem.adm._native != null) {

            if (tvAppTitle != null && mApullMvAdSplashItem.adm._native.title != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.title.text)) {
                tvAppTitle.setText(mApullMvAdSplashItem.adm._native.title.text);
            }

            if (tvAppDesc != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.desc)) {
                tvAppDesc.setText(mApullMvAdSplashItem.adm._native.desc);
            }
        }
    }

    @Override
    public int getSplashType() {
        return 2;
    }

    @Override
    public void registerActionListener(SplashAction listener) {
        // Stored for handleClickWithBannerClick, which notifies it after every click that is not
        // handled by a deep link.
        mSplashAdSplashActionListener = listener;
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public ApullTemplateBase getTemplate() {
        // Null until updateView has accepted a template.
        return mTemplateApullMv;
    }

    @Override
    public void onClick(View view) {
        // The image and the button go to the same handler, so they behave identically.
        int id = view.getId();
        if (id == R.id.splashad_imageView) {
            handleClickWithBannerClick();
        } else if (id == R.id.tv_btn) {
            handleClickWithBannerClick();
        }
    }

    public void handleClickWithBannerClick() {
        // A deep link that resolves wins over everything else. The click is reported here, and
        // banner_click routing and the action listener are both skipped. Without an
        // interaction_object no deep link is tried.
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink) && handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname)) {
            // A deep link that opened counts as a click in both report streams. App ads
            // (interaction_type 3) also count it as an app open.
            ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
            if (mApullMvAdSplashItem.interaction_type == 3)
                ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
        } else {
            // interaction_type 3: app, 2: url jump
            if (mApullMvAdSplashItem.interaction_type == 3) {
                // banner_click 0 closes the screen, 1 and 4 go to handleAppClick(TYPE_IMAGE), and 2 and 3
                // open the detail page. Any other value does nothing but still notifies the
                // listener below.
                if (mApullMvAdSplashItem.banner_click == 0) {
                    ((Activity) getContext()).finish();
                } else if (mApullMvAdSplashItem.banner_click == 1) {
                    handleAppClick(TYPE_IMAGE);
                } else if (mApullMvAdSplashItem.banner_click == 2) {
                    handleAppDetailClick();
                } else if (mApullMvAdSplashItem.banner_click == 3) {
                    handleAppDetailClick();
                } else if (mApullMvAdSplashItem.banner_click == 4) {
                    handleAppClick(TYPE_IMAGE);
                }
            } else if (mApullMvAdSplashItem.interaction_type == 2) {
                // handleAdjumpClick sends its own click reports before jumping.
                handleAdjumpClick();
            }
            // Runs even when banner_click 0 has already called finish(), and for interaction types
            // that matched no branch.
            if (mSplashAdSplashActionListener != null) {
                mSplashAdSplashActionListener.onClick();
            }
        }
    }

    /**
     * Status values follow the download callbacks below: 1 started, 3 progressing or resumed, 4
     * paused, 5 canceled, 7 failed, 8 finished, 9 install started, 10 installing, 11 install
     * failed, 12 installed. The first block reconciles the stored status with what is really on
     * the device before acting on it.
     */
    public void handleAppClick(int type) {
        // 1) make sure the item status is up to date
        if (!TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
            // An installed package with filter_type 0 is forced to install-finished, so the tap
            // opens the app. Other filter_type values keep the stored status.
            if (PackageUtil.isPkgInstalled(getContext(), mApullMvAdSplashItem.package_name)) {
                // 已安装, 判断是否是重复安装, 修正状态
                if (mApullMvAdSplashItem.filter_type == 0) {
                    mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                }
            } else {
                // The stored status says installed but the package is gone, for example
                // uninstalled since. Resetting it lets the tap download again.
                if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                }
            }
        }
        // 2) handle click according to the item status
        if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            // 弹出wifi下载提示后开始下载
            if (downloadClient == 2) {
                // downloadClient 2 means the detail page was the first path used, so later taps
                // keep opening it. handleAppDetailClick sees 2 and proceeds instead of bouncing
                // back.
                handleAppDetailClick();
                return;
            }
            // Locks this screen to the in-place download path; handleAppDetailClick later
            // redirects here when it sees 1.
            downloadClient = 1;
            // Goes through the network check, so on mobile data nothing starts until the dialog is
            // confirmed.
            startDownloadAppWithTips();
        } else if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
            // 下载中: 暂停下载
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            // Only a nonzero type pauses. Every call in this class passes 0, so a tap during
            // download only fixes the click path.
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            // Opens with autoOpen false, so it is reported as a user open. Any status not listed
            // above, such as installing, makes the tap do nothing.
            openApp(false);
        }
    }

    /**
     * Both click reports are sent before any navigation, even if the jump later fails.
     */
    private void handleAdjumpClick() {
        if (mTemplateApullMv != null) {
            ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
            // Set as soon as a URL is present, even when open_type matches no case, so the package
            // launch below is skipped whenever a URL exists.
            boolean skiped = false;
            if (mApullMvAdSplashItem.interaction_type == 2 && mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.url)) {
                // OPEN TYPE ANALYSIS
                String urlTemp = mApullMvAdSplashItem.interaction_object.url;
                // The macro-replaced URL is written back into the item, replacing the original on
                // the shared object.
                mApullMvAdSplashItem.interaction_object.url = EventTrack.replaceMacros(urlTemp, 0);
                skiped = true;
                Activity activity = (Activity) getContext();
                // After updateView, open_type is always 2, so the external-browser case is the one
                // reached.
                switch (mApullMvAdSplashItem.open_type) {
                case 0:
                case 1: {
                    ActionJump.actionJumpUrl(getContext(), mApullMvAdSplashItem.interaction_object.url, null);
                    activity.finish();
                    break;
                }
                case 2: {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Starts the viewer in its own task and clears activities above it there.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setData(Uri.parse(mApullMvAdSplashItem.interaction_object.url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                    // Runs even when no browser resolves and startActivity threw, so the ad screen
                    // closes either way.
                    activity.finish();
                    break;
                }
                default: {

                }
                }
            }
            // Reached only without a URL. getLaunchIntentForPackage returns null for a package
            // with no launch activity, and the resulting exception is caught, so nothing opens.
            if (!skiped && !TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {

                try {
                    Intent intent = new Intent();
                    intent = getContext().getPackageManager().getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    // 实际下载
    public void startDownloadApp() {
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);

        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);
        try {
            String fmt = "正在下载“%s”";
            String msg = String.format(fmt, mApullMvAdSplashItem.app_name);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            printLog("startDownloadApp", null);
        } catch (Exception e) {
        }
    }

    // 实际暂停
    public void pauseDownloadApp() {
        printLog("pauseDownloadApp", null);
        // The pause report is sent at most once per template, but the pause itself is requested on
        // every call.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);
        try {
            String fmt = "下载已暂停";
            String msg = mApullMvAdSplashItem.app_name + fmt;
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    // 判断wifi，如果不是wifi，显示弹窗，提示用户，yes: startDownloadApp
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
    protected void startRunableWithWIFITips(final ApullAlertDialogPopupWindow.AlertListener listener) {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                ApullAlertDialogPopupWindow window = new ApullAlertDialogPopupWindow(getContext(), "提示", "当前网络类型不是WiFi，如果继续将会消耗您的数据网络流量，继续？", listener);
                try {
                    window.showAtLocation(this, Gravity.CENTER, 0, 0);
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

    /**
     * Reports the click in both streams, plus either an auto-open or a user-open event. It then
     * tries the deep link, then the auto_extra_info_ui command, then the package's launch intent,
     * stopping at the first that reports success.
     */
    protected void openApp(boolean autoOpen) {
        printLog("openApp", null);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        if (autoOpen) {
            ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);
        } else {
            ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
        }
        boolean skiped = false;
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink)) {
            skiped = handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname);
        }
        if (!skiped && !TextUtils.isEmpty(mApullMvAdSplashItem.auto_extra_info_ui)) {
            skiped = ApullCmdHandle.applyCmd(getContext(), mApullMvAdSplashItem.auto_extra_info_ui, mTemplateApullMv, mApullMvAdSplashItem);
        }

        if (!skiped && !TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null for an empty URL, a file not yet downloaded, or a file that cannot be decoded,
     * since BitmapFactory.decodeFile returns null for an unreadable image.
     */
    private Bitmap getImageBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        String filePath = FileDownloadManager.getInstance().getDownloadedFile(imageUrl);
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
     * Parses the URI as an intent, then clears component and selector so only the action, the data
     * and the optional package decide who handles it. It returns true only if at least one
     * activity resolves and startActivity did not throw. With an empty pkgName, any app that
     * handles the URI qualifies.
     */
    public boolean handleDeepLink(Context context, String deeplinkurl, String pkgName) {
        boolean ret = false;
        try {
            if (!TextUtils.isEmpty(deeplinkurl)) {
                Intent intent = Intent.parseUri(deeplinkurl, 0);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(pkgName)) {
                    intent.setPackage(pkgName);
                }
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> packs = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (packs != null && packs.size() > 0) {
                    context.startActivity(intent);
                    ret = true;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * downloadClient 1 means the in-place download was chosen first, so the tap goes back to
     * handleAppClick. Otherwise the screen is locked to the detail page, which is reported and
     * opened.
     */
    protected void handleAppDetailClick() {
        if (downloadClient == 1) {
            handleAppClick(TYPE_IMAGE);
            return;
        }
        downloadClient = 2;
        ApullReportManager.reportApullSspAppDetail(getContext(), mTemplateApullMv);
        ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
    }

    /**
     * Each callback ignores ids that are empty or differ from the template's downloadid, and does
     * nothing before updateView has set a template.
     */
    @Override
    public void onDownload(String downloadId) {
        printLog("onDownload", null);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
            updateStatusInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress, String filePath) {
        printLog("onProgressUpdate progress" + progress, downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            mApullMvAdSplashItem.filePath = filePath;
            mApullMvAdSplashItem.progress = progress;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadFinished(String downloadId, String filePath) {
        printLog("onDownloadFinished downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
            mApullMvAdSplashItem.filePath = filePath;
            if (mTemplateApullMv != null && !mTemplateApullMv.downloaded_reported) {
                mTemplateApullMv.downloaded_reported = true;
                ApullReportManager.reportApullSspMvDownloaded(getContext(), mTemplateApullMv);
            }
            ApullTemplateCacheUtil.refresh(mTemplateApullMv);

            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int errCode) {
        printLog("onDownloadFailed downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        printLog("onDownloadPaused downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        printLog("onDownloadResumed downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            updateStatusInUi();
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        printLog("onDownloadCanceled downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
            updateStatusInUi();
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        printLog("onStartInstallApk downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL;
            updateStatusInUi();
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        printLog("onInstallingApk downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALLING;
            updateStatusInUi();
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int iType) {
        printLog("onApkInstalled downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            mApullMvAdSplashItem.iType = iType;
            updateStatusInUi();
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        printLog("onApkInstallFailed downloadid", downloadId);
        if (mTemplateApullMv != null && !TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
            updateStatusInUi();
        }
    }

    /**
     * Posts to the view's queue so that handleAppInstalled and any openApp run on the UI thread.
     * The status is read when the runnable runs, not when it was posted, and only install-finished
     * causes any action.
     */
    private void updateStatusInUi() {
        printLog("updateStatusInUi downloadid", null);
        post(new Runnable() {

            @Override
            public void run() {
                if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    // 安装完成
                    handleAppInstalled();
                }
            }
        });
    }

    /**
     * The install report is sent once per template. The auto-open check uses getDefaultItem, not
     * necessarily the item shown, and its auto_opened_in_ui flag stops a repeated install callback
     * from opening the app twice.
     */
    public void handleAppInstalled() {
        printLog("handleAppInstalled downloadid", null);
        if (mTemplateApullMv != null && !mTemplateApullMv.installed_reported) {
            mTemplateApullMv.installed_reported = true;
            ApullReportManager.reportApullSspMvInstalled(getContext(), mTemplateApullMv);
        }
        ApullMvItem item = mTemplateApullMv.getDefaultItem();
        if (item.isAutoOpenUi() && !item.auto_opened_in_ui) {
            item.auto_opened_in_ui = true;
            openApp(true);
        }
    }

    /**
     * A single tap takes the same route as the image and the button. onDown returns true so a view
     * that passes touches here and returns the result keeps getting the rest of the gesture.
     */
    private void initGesture() {
        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                ContainerInsertScreenAdMv.this.handleClickWithBannerClick();
                return true;
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * A null msg is logged as "null".
     */
    private void printLog(String tag, String msg) {
        if (DEBUG) {
            Log.i(TAG, tag + "--" + msg);
        }
    }
}
