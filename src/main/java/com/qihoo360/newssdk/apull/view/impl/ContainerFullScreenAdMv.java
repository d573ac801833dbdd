/*
 * Shows the first item of an mv ad template as a full-screen ad, or as a landscape insert when the
 * template asks for it, with a large image, an optional app icon, title and description, an action
 * button and a close control. initView looks up the views and registers for download callbacks,
 * and updateView binds the template and reports the impression. Clicks on the image or button go
 * through handleClickWithBannerClick, which tries a deep link first, then either the app
 * download/detail flow or a URL jump, and finally notifies the registered SplashAction. The
 * download callbacks write the item's status, and handleAppClick reads that status to decide what
 * the next click does.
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

/**
 * @Description 插屏 全屏 样式
 */
public class ContainerFullScreenAdMv extends ApullContainerBase implements View.OnClickListener, DownloadSyncInterface, SplashInterface {
    private static final String TAG = "containerFullScreenAdMv";
    /**
     * Gates printLog, so release builds log nothing from this view.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    //图片容器
    private ImageView mImageAd;
    /**
     * Only built by initGesture; a single tap on it runs the same handler as the image and button
     * clicks.
     */
    private GestureDetector detector;
    //数据模板
    private TemplateApullMv mTemplateApullMv;
    /**
     * Receives onSkip from the close control and onClick after each banner click that is not
     * handled by a deep link.
     */
    private SplashAction mSplashAdSplashActionListener;
    //APP样式
    private ImageView ivAdAppIcon;
    private TextView tvAppTitle, tvAppDesc;

    /**
     * Set in updateView to the first entry of mv_list. Every handler except
     * handleClickWithBannerClick reads it without a null check, so they rely on a successful
     * updateView having run first.
     */
    ApullMvItem mApullMvAdSplashItem;
    /**
     * Starts at 0. handleAppClick sets it to 1 and handleAppDetailClick sets it to 2, and each one
     * hands off to the other when the opposite value is set. The first flow chosen therefore
     * sticks. Example: a banner_click 2 click sets it to 2; a later banner_click 1 click with
     * status DOWNLOAD goes to handleAppDetailClick again instead of downloading.
     */
    private int downloadClient;//上次的点击动作 1 下载 2 详情
    /**
     * Passed as the type to handleAppClick. Every call in this file passes it, and in the
     * downloading states it suppresses pauseDownloadApp.
     */
    private static final int TYPE_IMAGE = 0;
    /**
     * Hands the template to the base class, which decides when initView and updateView run.
     */
    public ContainerFullScreenAdMv(Context context, ApullTemplateBase tpls) {
        super(context, tpls);
    }

    /**
     * Used for XML inflation; no template is bound until updateView receives one.
     */
    public ContainerFullScreenAdMv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerFullScreenAdMv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }

    @Override
    public void onThemeChanged() {
    }
    @Override
    public void initView(ApullTemplateBase apullTmp) {
        // A null template falls through to the portrait full-screen layout.
        if (apullTmp != null && apullTmp.isLandScape){
            inflate(getContext(), R.layout.activity_insert_screen_adview_landscape, this);
        } else {
            inflate(getContext(), R.layout.activity_full_screen_adview, this);
        }
        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        ivAdAppIcon = (ImageView) findViewById(R.id.iv_ad_app_icon);
        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView) findViewById(R.id.tv_app_desc);
        mImageAd.setOnClickListener(this);
        // Starts both texts empty, because updateText only writes non-empty values and otherwise
        // leaves whatever the view already holds.
        tvAppTitle.setText(null);
        tvAppDesc.setText(null);

        findViewById(R.id.tv_btn).setOnClickListener(this);
        findViewById(R.id.iv_ad_close).setOnClickListener(this);

        // The close control and the text ad mark are shown and the image mark is hidden, whatever
        // layout was inflated.
        findViewById(R.id.iv_ad_close).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_splash_ad_logo).setVisibility(VISIBLE);
        findViewById(R.id.iv_ad_logo).setVisibility(View.GONE);

        // Makes the container fill its parent in both width and height.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Registers for the download callbacks below; each callback ignores events whose
        // downloadid differs from the bound template's.
        DownloadSatusManager.registerDef(ContainerFullScreenAdMv.this);
    }
    @Override
    public void updateView(ApullTemplateBase apullTmp) {
        // Rejects null input, non-mv templates and the instance already bound, so binding the same
        // object again repeats neither the image load nor the impression reports.
        if (apullTmp == null || !(apullTmp instanceof TemplateApullMv) || apullTmp == mTemplateApullMv) {
            printLog("updateView", "mTemplateApullMv == null" + mTemplateApullMv);
            return;
        }
        setVisibility(View.VISIBLE);
        // The template is stored before the list check, so a template with an empty mv_list still
        // replaces the bound one but shows nothing and reports nothing.
        mTemplateApullMv = (TemplateApullMv) apullTmp;

         if (mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.size() == 0) {
             printLog("updateView", "mTemplateApullMv.mv_list == " + mTemplateApullMv.mv_list);
             return;
         }
        // Only the first item is used; any further items are ignored.
        mApullMvAdSplashItem = mTemplateApullMv.mv_list.get(0);
        // A null image URL returns before the texts are filled and before either impression report
        // is sent.
        if (mApullMvAdSplashItem.getImageUrl() != null) {
            //更新图片
            ImageLoaderWrapper.getInstance().displayImage(mApullMvAdSplashItem.getImageUrl(), mImageAd,
                    ImageDownloaderConfig.getDefaultBannerOptions(getContext()));
        } else {
            printLog("updateView", "mApullMvAdSplashItem.getImageUrl() == " + mApullMvAdSplashItem.getImageUrl());
            return;
        }
        if (mTemplateApullMv != null && mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0) {
            // Icon and texts are filled only after the main image load has been started.
            updateImage();
            updateText();
        }
        SplashUtil.adjustRelated(getContext(), mTemplateApullMv);
        //ssp上报
        ApullReportManager.reportApullSspMvPv(getContext(),mTemplateApullMv);
        //上报展示
        ApullReportManager.reportApullMvPv(getContext(), mTemplateApullMv);
    }
    private void updateImage(){
        // Icon and texts are only filled for adm_type 3 items that carry a native block.
        if (mApullMvAdSplashItem.adm_type == 3) {
            if (mApullMvAdSplashItem.adm != null && mApullMvAdSplashItem.adm._native != null) {
                try {
                    // The icon is shown only when both img is non-null and the logo URL is
                    // non-empty, and it is loaded from logo with corners rounded at radius 6. Any
                    // failure is swallowed so that updateView still goes on to the texts and
                    // reports.
                    if (ivAdAppIcon != null && mApullMvAdSplashItem.adm._native.img != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.logo)) {
                        ivAdAppIcon.setVisibility(View.VISIBLE);
                        String url = mApullMvAdSplashItem.adm._native.logo;
                        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6)).build();
                        ImageLoaderWrapper.getInstance().displayImage(url, ivAdAppIcon, options);
                    }
                } catch (Throwable e) {
                }
            }
        }
    }
    private void updateText(){
        if (mApullMvAdSplashItem.adm_type == 3) {
            if (mApullMvAdSplashItem.adm != null && mApullMvAdSplashItem.adm._native != null) {
                // Title and description are set independently, so one can appear without the
                // other.
                if (tvAppTitle != null && mApullMvAdSplashItem.adm._native.title != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.title.text)) {
                    tvAppTitle.setText(mApullMvAdSplashItem.adm._native.title.text);
                }
                if (tvAppDesc != null && !TextUtils.isEmpty(mApullMvAdSplashItem.adm._native.desc)) {
                    tvAppDesc.setText(mApullMvAdSplashItem.adm._native.desc);
                }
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
        return mTemplateApullMv;
    }

    /**
     * 图片、按钮和关闭按钮的点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The image and the button share one handler; the close control sends no report and only
        // notifies onSkip.
        int id = view.getId();
        if (id == R.id.splashad_imageView) {
            handleClickWithBannerClick();
        } else if (id == R.id.tv_btn) {
            handleClickWithBannerClick();
        } else if (id == R.id.iv_ad_close) {//关闭按钮对应动作
            if (mSplashAdSplashActionListener != null) {
                mSplashAdSplashActionListener.onSkip();
            }
        }
    }
    /**
     * 处理点击事件
     */
    public void handleClickWithBannerClick() {
        // Before any successful updateView, clicks do nothing.
        if (mApullMvAdSplashItem == null) {
            return;
        }

        // A deep link wins over every other action. If an activity resolves and starts, the clicks
        // are reported (plus app-opened for interaction_type 3) and the method returns without
        // calling the listener's onClick. If it fails, control falls through to the normal
        // handling.
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink) && handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname)) {
            ApullReportManager.reportApullSspMvClick(getContext(),mTemplateApullMv);
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
            if (mApullMvAdSplashItem.interaction_type == 3) {
                ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
            }
            return;
        }
        // For interaction_type 3, banner_click values 1 and 4 run the download/open flow and
        // values 2 and 3 open the details page. For 0 or any other value nothing opens.
        if (mApullMvAdSplashItem.interaction_type == 3) {
            if (mApullMvAdSplashItem.banner_click != 0){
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
        // Runs for every path that got past the deep link, even when banner_click started nothing.
        if (mSplashAdSplashActionListener != null) {
            mSplashAdSplashActionListener.onClick();
        }
    }
    /**
     * 按下载状态开始下载、暂停下载或打开应用
     */
    public void handleAppClick(int type ){
        // Refreshes the stored status from the real install state before branching. An installed
        // package with filter_type 0 becomes INSTALL_FINISHED, so the click opens the app. A
        // package that is not installed but still marked as installed goes back to DOWNLOAD, so
        // the click starts a new download. An empty package name skips this check.
        if (!TextUtils.isEmpty(mApullMvAdSplashItem.package_name)){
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
        // These statuses come from the callbacks below: 1 on start, 4 paused, 5
        // canceled, 7 failed, 8 finished, 9 install started, 11 install failed; all of them start
        // a download.
        if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED
                || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            // Details were chosen earlier, so the click goes there instead (see downloadClient).
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;

            // The download only starts once the network check in startRunableWithWIFITips lets it
            // through.
            startDownloadAppWithTips();

        } else if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
            if (downloadClient == 2) {
                handleAppDetailClick();
                return;
            }
            downloadClient = 1;
            // With TYPE_IMAGE a click during download changes nothing, so a running download is
            // never paused by the image or button.
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (mApullMvAdSplashItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {//打开
            // A user click, so openApp reports app-opened rather than auto-opened.
            openApp(false);
        }
    }
    /**
     * 执行adjump动作
     */
    private void handleAdjumpClick() {
        // Both click reports are sent first, whether or not anything opens afterwards.
        if (mTemplateApullMv != null) {
            ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
            boolean urlOpen = false;
            int interaction_type = mApullMvAdSplashItem.interaction_type;
            if (interaction_type == 2 && mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.url)) {
                String url = mApullMvAdSplashItem.interaction_object.url;
                // The macro-replaced URL is written back into interaction_object, so a second
                // click runs replaceMacros on the already replaced URL.
                mApullMvAdSplashItem.interaction_object.url = EventTrack.replaceMacros(url, 0);
                urlOpen = true;
                // open_type 0 and 1 load the URL in the SDK web view, and 2 hands it to any app
                // that can view it. Any other value opens nothing, but urlOpen is already true, so
                // the package launch below is skipped as well.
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
            // The app is launched only when there was no URL to open.
            if (!urlOpen && !TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {

                try {
                    Intent mainIntent = new Intent();
                    PackageManager packageManager = getContext().getPackageManager();
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity; the resulting exception is caught, so nothing opens.
                    mainIntent = packageManager.getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(mainIntent);
                } catch (Exception e) {
                }
            }

        }
    }
    public void startDownloadApp() {

        // Sends click, ssp click and begin-download reports before handing the item to
        // ApullDownloadUtil. In this file it is only reached through startDownloadAppWithTips,
        // after the network check.
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);

        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);

        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);

        try {
            // The toast names the app being downloaded; a failure here does not undo the started
            // download.
            String tip = String.format("正在下载“%s”", mApullMvAdSplashItem.app_name);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
            printLog("startDownloadApp", null);
        } catch (Exception e) {
        }
    }
    public void pauseDownloadApp() {
        printLog("pauseDownloadApp", null);
        // The pause report is sent once per template through its paused_reported flag, while the
        // pause itself runs on every call.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, mApullMvAdSplashItem);

        try {
            String tip = mApullMvAdSplashItem.app_name + "下载已暂停";
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
    public void startDownloadAppWithTips() {

        // Cancel in the mobile-data dialog does nothing, so no download starts and the status is
        // unchanged.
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

        // With no connection a toast is shown and the listener is never called.
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // On mobile data the user confirms in a dialog centered over this view; on WiFi onClickOk
        // runs at once. If the dialog cannot be shown, the exception is swallowed and no download
        // starts.
        if (!NetUtil.isWifiConnected(getContext())) {
            ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(), "提示", "当前网络类型不是WiFi，如果继续将会消耗您的数据网络流量，继续？", listener);
            try {
                alertDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
            }
        } else {
            if (listener != null) {
                listener.onClickOk();
            }
        }
    }
    protected void openApp(boolean autoOpen) {
        printLog("openApp", null);
        // Click reports go out on every call. autoOpen selects between the auto-opened report
        // (from handleAppInstalled) and the app-opened report (from a user click).
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            if (autoOpen) {
                ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);
            } else {
                ApullReportManager.reportApullSspAppOpened(getContext(), mTemplateApullMv);
            }

        // Three ways of opening are tried in order, each only if the earlier one did not succeed:
        // the deep link, then the auto_extra_info_ui command run by ApullCmdHandle, then the
        // package's launch intent.
        boolean finished = false;
        if (mApullMvAdSplashItem.interaction_object != null && !TextUtils.isEmpty(mApullMvAdSplashItem.interaction_object.deeplink)) {
            finished = handleDeepLink(getContext(), mApullMvAdSplashItem.interaction_object.deeplink, mApullMvAdSplashItem.deeplink_pkgname);
        }
        if (!finished && !TextUtils.isEmpty(mApullMvAdSplashItem.auto_extra_info_ui)) {
            finished = ApullCmdHandle.applyCmd(getContext(), mApullMvAdSplashItem.auto_extra_info_ui, mTemplateApullMv, mApullMvAdSplashItem);
        }
        if (!finished) {
            if (!TextUtils.isEmpty(mApullMvAdSplashItem.package_name)) {
                try {
                    Intent mainIntent = new Intent();
                    PackageManager packageManager = getContext().getPackageManager();
                    mainIntent = packageManager.getLaunchIntentForPackage(mApullMvAdSplashItem.package_name);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(mainIntent);
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Looks up a file already downloaded for this URL and decodes it. Returns null for an empty
     * URL, when no file is recorded, or when decoding fails.
     */
    private Bitmap getImageBitmap(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String imageFilePath = FileDownloadManager.getInstance().getDownloadedFile(url);
        if (TextUtils.isEmpty(imageFilePath)) {
            return null;
        }

        Bitmap bitmap = null;

        try {
           bitmap = BitmapFactory.decodeFile(imageFilePath);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Returns true only when an activity was actually started; an empty link, a parse error or a
     * start error all give false.
     */
    public boolean handleDeepLink(Context context, String deepLink, String pkg) {

        try {
            if (!TextUtils.isEmpty(deepLink)) {
                Intent intent = Intent.parseUri(deepLink, Intent.URI_INTENT_SCHEME);
                // The link is forced into a browsable VIEW intent with its component and selector
                // cleared, so any explicit target written in the link is not used.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // When a package name is given, only activities of that package can match.
                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }

                // Starts the activity only if at least one activity resolves with the
                // default-category match, so the caller can fall back when none does.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
    protected void handleAppDetailClick() {
        // Download was chosen earlier, so the click goes to the download/open flow instead (see
        // downloadClient).
        if (downloadClient == 1) {
            handleAppClick(TYPE_IMAGE);
            return;
        }
        downloadClient = 2;

        // The detail report is sent on every detail click that gets this far, then the details
        // page opens.
        ApullReportManager.reportApullSspAppDetail(getContext(),mTemplateApullMv);


        ApullActionJump.actionJumpAppDetail(getContext(),mTemplateApullMv);


    }
    @Override
    public void onDownload(String downloadid) {
        printLog("onDownload", null);
        // Events for other downloads are ignored: with the bound downloadid "b", an event carrying
        // "a" changes nothing. Each callback reads mTemplateApullMv directly, so it relies on a
        // template having been bound.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
            updateStatusInUi();
        }
    }
    @Override
    public void onProgressUpdate(String downloadid, int progress, String filePath) {
        printLog("onProgressUpdate progress" + progress, downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // Progress and resume both map to UPDATE_PROGRESS, which puts the next click into
            // handleAppClick's downloading branch.
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            mApullMvAdSplashItem.filePath = filePath;
            mApullMvAdSplashItem.progress = progress;
            updateStatusInUi();
        }
    }
    @Override
    public void onDownloadFinished(String downloadid, String filePath) {
        printLog("onDownloadFinished downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
            mApullMvAdSplashItem.filePath = filePath;

            // The downloaded report is sent once per template through downloaded_reported. The
            // template cache is then refreshed so that it holds the finished status and file path.
            if (null != mTemplateApullMv && !mTemplateApullMv.downloaded_reported) {
                mTemplateApullMv.downloaded_reported = true;
                ApullReportManager.reportApullSspMvDownloaded(getContext(), mTemplateApullMv);
            }

            ApullTemplateCacheUtil.refresh(mTemplateApullMv);
            updateStatusInUi();
        }
    }
    @Override
    public void onDownloadFailed(String downloadid, int error) {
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
            // Paused, canceled and failed all land in the set of statuses from which the next
            // click starts a download.
            mApullMvAdSplashItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
            updateStatusInUi();
        }
    }
    @Override
    public void onDownloadResumed(String downloadid) {
        printLog("onDownloadResumed downloadid", downloadid);
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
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
            // Unlike the other callbacks, this one calls handleAppInstalled directly on the
            // callback's thread instead of posting through updateStatusInUi.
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
     * The check is posted to the view's thread. Only INSTALL_FINISHED leads to any action; for the
     * other statuses, the stored value is only read by later clicks in handleAppClick.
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
    private void printLog(String key, String val) {
        if (DEBUG) {
            Log.i(TAG, key + "--" + val);
        }
    }

    public void handleAppInstalled() {
        printLog("handleAppInstalled downloadid", null);

        // The installed report is sent once per template through installed_reported, whichever
        // path reaches here first.
        if (null != mTemplateApullMv && !mTemplateApullMv.installed_reported) {
            mTemplateApullMv.installed_reported = true;
            ApullReportManager.reportApullSspMvInstalled(getContext(), mTemplateApullMv);
        }

        // Auto-open reads the template's default item, and its auto_opened_in_ui flag keeps the
        // app from being opened automatically more than once.
        ApullMvItem apullMvItem = mTemplateApullMv.getDefaultItem();
        if (apullMvItem.isAutoOpenUi() && !apullMvItem.auto_opened_in_ui) {
            apullMvItem.auto_opened_in_ui = true;
            openApp(true);
        }
    }
    private void initGesture() {
        // A single tap runs the banner click handler. onDown returns true so that the detector
        // receives the rest of the gesture, while scrolls and flings are left unconsumed.
        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                handleClickWithBannerClick();
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }
        });
    }
}
