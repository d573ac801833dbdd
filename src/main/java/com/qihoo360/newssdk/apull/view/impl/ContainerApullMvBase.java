/*
 * Runs the tap, download and open flow for one ad card that either installs an app
 * (interaction_type 3) or jumps to a URL (interaction_type 2). Click handlers, the long press and
 * the DownloadSyncInterface callbacks all read and change the shared apullMvItem.status. Taps go
 * through handleDownLoadBtnClick or handleClickWithBannerClick. These try a deeplink first, then
 * start, pause or open the app, or follow the URL. Each download or install callback moves the
 * status on and calls the subclass's updateDownloadStatus to redraw, which can label a
 * TextProgressBar through updateDownloadProgress. Flags on the template are set before the paused,
 * canceled, downloaded and installed reports, so repeat events don't report again.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.apull.videoad.view.AdOperationListener;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.action.ApullActionNotify;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.List;

/**
 * Implements IgnoreListener so that handleIgnoreClick can pass this view to the ignore popup and
 * get onIgnoreClick back.
 */
public abstract class ContainerApullMvBase extends ApullContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    /**
     * Static, so every instance of every subclass shares one Handler; the no-argument constructor
     * binds it to the looper of the thread that first loads this class.
     */
    protected static Handler mHandler = new Handler();
    /**
     * The item whose status, progress and file path every handler and callback reads and writes;
     * most methods dereference it without a null check, so a subclass must assign it before the
     * card can be tapped or receive download events.
     */
    protected ApullMvItem apullMvItem;
    /**
     * Supplies the downloadid that every sync callback matches against and the once-only report
     * flags, and is passed to every report, jump and download call.
     */
    protected TemplateApullMv mTemplateApullMv;
    private final String TAG = "ContainerApullMvBase";

    public ContainerApullMvBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerApullMvBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullMvBase(Context context, ApullTemplateBase apullTemplateBase) {
        super(context, apullTemplateBase);

    }

    public ContainerApullMvBase(Context context, ApullTemplateBase apullTemplateBase, AdOperationListener mAdOperationListener) {
        super(context, apullTemplateBase, mAdOperationListener);
    }

    /**
     * Follows the ad's URL, or failing that launches the advertised package; click reports are
     * sent first whether or not either action succeeds.
     */
    public void handleAdjumpClick() {
        if (mTemplateApullMv != null) {
            ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
            boolean isAdJumpSuc = false;

            // Only a jump item with a non-empty URL counts as handled; every other case falls
            // through to the package launch below.
            if (apullMvItem.interaction_type == 2) {
                if (apullMvItem.interaction_object != null && !TextUtils.isEmpty(apullMvItem.interaction_object.url)) {
                    // Marked handled before the switch, so an open_type outside 0 to 2 does
                    // nothing and still skips the package fallback.
                    isAdJumpSuc = true;
                    switch (apullMvItem.open_type) {
                        case 0:
                        case 1:
                            ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), apullMvItem.interaction_object.url, mTemplateApullMv);
                            break;
                        case 2:
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // NEW_TASK lets startActivity work from a Context that is not an
                                // Activity; any failure, such as no app handling the URI, is
                                // swallowed.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setData(Uri.parse(apullMvItem.interaction_object.url));
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            if (!isAdJumpSuc) {
                if (!TextUtils.isEmpty(apullMvItem.package_name)) {
                    try {
                        Intent intent = new Intent();
                        // getLaunchIntentForPackage returns null when the package has no launcher
                        // activity or is not installed; the resulting exception on setFlags is
                        // caught, so nothing opens.
                        intent = getContext().getPackageManager().getLaunchIntentForPackage(apullMvItem.package_name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        getContext().startActivity(intent);
                        Logger.d("openApp package_name:" + apullMvItem.package_name);
                    } catch (Exception e) {
                    }
                }

            }
        }


    }

    /**
     * Called when the advertised app finishes installing; reports the install once per template,
     * then may open the app automatically.
     */
    public void handleAppInstalled() {
        if (mTemplateApullMv != null) {
            if (!mTemplateApullMv.installed_reported) {
                mTemplateApullMv.installed_reported = true;
                // The cache is refreshed right after the flag is set, so the cached template also
                // holds the flag.
                ApullTemplateCacheUtil.refresh(mTemplateApullMv);
                ApullReportManager.reportApullSspMvInstalled(getContext(), mTemplateApullMv);
            }
        }
        // Reads the template's default item into a local that shadows the field, so the auto-open
        // flags below live on that item.
        ApullMvItem apullMvItem = mTemplateApullMv.getDefaultItem();
        Logger.d("handleAppInstalled apullMvItem.isAutoOpenUi() ==" + apullMvItem.isAutoOpenUi() + ",auto_opened_in_ui ==" + apullMvItem.auto_opened_in_ui);

        // Auto-opens only when the item asks for it, has not auto-opened before, and
        // ApullActionJump.isAutoJumped() is false; the flag is set and cached before
        // openApp(true), so a repeated install event does not open the app twice.
        if (apullMvItem.isAutoOpenUi() && !apullMvItem.auto_opened_in_ui && !ApullActionJump.isAutoJumped()) {
            Logger.d("handleAppInstalled do ui autoOpen");
            apullMvItem.auto_opened_in_ui = true;
            ApullTemplateCacheUtil.refresh(mTemplateApullMv);
            ApullActionJump.refreshAutoJumpTime();
            openApp(true);
        }
    }

    /**
     * Handler for the download button; a deeplink that opens takes priority over the normal
     * download or jump path.
     */
    public void handleDownLoadBtnClick() {
        if (apullMvItem.interaction_object != null && !TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
            if (ApullActionJump.handleDeepLink(getContext(), apullMvItem.interaction_object.deeplink, apullMvItem.deeplink_pkgname)) {
                ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
                ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
                // Only app items get the extra opened report, since the deeplink stands in for
                // opening the installed app.
                if (apullMvItem.interaction_type == 3) {
                    ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);

                }
                return;
            }
        }

        // Other interaction types ignore the tap.
        if (apullMvItem.interaction_type == 3) {
            handleAppClick(CLICKTYPE.TYPE_BUTTON);
        } else if (apullMvItem.interaction_type == 2) {
            handleAdjumpClick();
        }
    }

    /**
     * Handler for a tap on the banner image; after the same deeplink attempt, banner_click chooses
     * how an app item reacts, while jump items always follow the URL.
     */
    public void handleClickWithBannerClick() {

        if (apullMvItem.interaction_object != null && !TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
            if (ApullActionJump.handleDeepLink(getContext(), apullMvItem.interaction_object.deeplink, apullMvItem.deeplink_pkgname)) {
                ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
                ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
                if (apullMvItem.interaction_type == 3) {
                    ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);

                }
                return;
            }
        }


        if (apullMvItem.interaction_type == 3) {
            if (apullMvItem.banner_click == 0) {
                //非点，啥都不响应
            } else if (apullMvItem.banner_click == 1) {
                // Values 1 and 4 act like the button, but with TYPE_IMAGE, so an active download
                // is not paused by an image tap.
                handleAppClick(CLICKTYPE.TYPE_IMAGE);
            } else if (apullMvItem.banner_click == 2) {
                // Values 2 and 3 only show the app detail page and never start a download.
                handleAppDetailClick();
            } else if (apullMvItem.banner_click == 3) {
                handleAppDetailClick();
            } else if (apullMvItem.banner_click == 4) {
                handleAppClick(CLICKTYPE.TYPE_IMAGE);
            } else if (apullMvItem.banner_click == 5) {//点广告下载图片
                // If the app is already installed or a download is under way, paused, canceled or
                // deleted, only the detail page opens; a failed or not-yet-started download falls
                // to the prompt below.
                if (apullMvItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullMvItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
                    handleAppDetailClick();
                } else {
                    // Example: status is the default STATUS_TYPE_DOWNLOAD with banner_click 5; OK
                    // starts the download as an image click and opens the detail page, while
                    // Cancel opens the detail page only.
                    startRunableWithWIFITips(new ApullAlertDialogPopupWindow.AlertListener() {
                        @Override
                        public void onClickOk() {
                            startDownloadApp(CLICKTYPE.TYPE_IMAGE);
                            handleAppDetailClick();
                        }

                        @Override
                        public void onClickCancel() {

                            handleAppDetailClick();
                        }
                    });
                }
            }

        } else if (apullMvItem.interaction_type == 2) {
            handleAdjumpClick();
        }
    }


    /**
     * Offers to cancel an app download that is running, paused or failed; returns true only when
     * the dialog was offered, which consumes the long press.
     */
    protected boolean handleAppButtonLongClick() {
        Logger.d("handleAppLongClick");
        if (apullMvItem != null && apullMvItem.interaction_type == 3 && (apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullMvItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED)) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, apullMvItem.app_name);

            ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    cancelDownloadApp();

                }

                @Override
                public void onClickCancel() {

                }
            });
            try {
                // Any failure to show the popup is ignored, and the press still counts as handled.
                popupWindow.showAtLocation(ContainerApullMvBase.this, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Core app-button logic: re-syncs the status with what is really installed, then starts,
     * pauses or opens according to the status.
     */
    public void handleAppClick(final CLICKTYPE clicktype) {
        // Repeated taps that isClickTooFast rejects are dropped before any status change.
        if (isClickTooFast()) {
            return;
        }


        if ((!TextUtils.isEmpty(apullMvItem.package_name))) {
            if (PackageUtil.isPkgInstalled(getContext(), apullMvItem.package_name)) {
                // An installed package counts as finished only when filter_type is 0; other filter
                // types keep their current status.
                if (apullMvItem.filter_type == 0) {
                    apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                }
            }
            else {
                //针对卸载了软件重新下载的情况，不能让状态一直是可打开的
                if(apullMvItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED){
                    // Example: the user uninstalled the app while the status was INSTALL_FINISHED;
                    // it drops back to DOWNLOAD, so this tap starts a new download instead of
                    // trying to open a missing app.
                    apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                }
            }
        }

        // Idle, stopped, failed or downloaded-but-not-installed states all lead to a (re)start of
        // the download, behind the network prompt.
        if (apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED || apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED || apullMvItem.status == ApullConst.STATUS_TYPE_INSTALL || apullMvItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            startDownloadAppWithTips(clicktype);
        } else if (apullMvItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullMvItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
            // An image tap never pauses a running download; only a button tap does.
            if (clicktype != CLICKTYPE.TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullMvItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            // STATUS_TYPE_INSTALLING matches no branch here, so a tap during installation does
            // nothing.
            openApp(false);
        }

    }

    public void startDownloadAppWithTips(final CLICKTYPE clicktype) {
        // With no network, only a toast is shown. Without Wi-Fi the user must confirm first, and
        // on OK the download starts with the caller's clicktype. On Wi-Fi the download starts at
        // once with the caller's clicktype.
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);

                ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp(clicktype);

                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    popupWindow.showAtLocation(ContainerApullMvBase.this, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }
            } else {
                startDownloadApp(clicktype);
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the download with no network checks; callers that need the Wi-Fi prompt go through
     * startDownloadAppWithTips.
     */
    public void startDownloadApp(CLICKTYPE clicktype) {
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);

        // A click type other than image or button sends no notify action but still downloads.
        if (clicktype == CLICKTYPE.TYPE_IMAGE) {
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD, mTemplateApullMv);//app未安装点击开始下载(点广告图片)
        } else if (clicktype == CLICKTYPE.TYPE_BUTTON) {
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD_CLICK_BTN, mTemplateApullMv);//app未安装点击开始下载(点按钮)
        }

        if (clicktype == CLICKTYPE.TYPE_IMAGE) {
            // Image taps use the overload with an extra false argument; every other click type
            // uses the three-argument form.
            ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, apullMvItem, false);
        } else {
            ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        }

        try {
            // Toast failures are swallowed, so the download start never depends on the message.
            String msg = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }


    /**
     * The pause report goes out only the first time, but the pause itself and its toast happen on
     * every call.
     */
    public void pauseDownloadApp() {
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspMvPaused(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String msg = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }


    /**
     * Reports the detail view, then jumps to the app detail page for this template.
     */
    protected void handleAppDetailClick() {

        Logger.d("handleAppDetailClick");
        ApullReportManager.reportApullSspDetail(getContext(), mTemplateApullMv);
        ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
    }

    /**
     * Opens the advertised app after reporting; autoOpen picks the auto-opened report instead of
     * the opened report.
     */
    protected void openApp(boolean autoOpen) {
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);

        if (autoOpen) {
            ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);

        } else {
            ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);

        }

        // Three ways to open are tried in order, each only if the one before failed: deeplink,
        // then the auto_extra_info_ui command, then the package's launch intent.
        boolean isSucc = false;
        if (apullMvItem.interaction_object != null && !TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
            isSucc = ApullActionJump.handleDeepLink(getContext(), apullMvItem.interaction_object.deeplink, apullMvItem.deeplink_pkgname);
        }

        if (!isSucc) {
            if (!TextUtils.isEmpty(apullMvItem.auto_extra_info_ui)) {
                isSucc = ApullCmdHandle.applyCmd(getContext(), apullMvItem.auto_extra_info_ui, mTemplateApullMv, apullMvItem);
                Logger.d("openApp auto_extra_info_ui:" + isSucc);
            }
        }

        if (!isSucc) {
            if (!TextUtils.isEmpty(apullMvItem.package_name)) {
                try {
                    Intent intent = new Intent();
                    // A null launch intent, for a package with no launcher activity, ends in an
                    // exception that is caught, so openApp then opens nothing.
                    intent = getContext().getPackageManager().getLaunchIntentForPackage(apullMvItem.package_name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(intent);
                    Logger.d("openApp package_name:" + apullMvItem.package_name);
                } catch (Exception e) {
                }
            }
        }


    }

    /**
     * Mirrors pauseDownloadApp: cancel is reported once per template, but the cancel and toast
     * happen every time.
     */
    protected void cancelDownloadApp() {
        if (!mTemplateApullMv.canceled_reported) {
            mTemplateApullMv.canceled_reported = true;
            ApullReportManager.reportApullSspMvCanceled(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String msg = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }


    /**
     * Sets the button's label and progress from the status; does nothing if either the bar or the
     * item is null.
     */
    protected void updateDownloadProgress(TextProgressBar downloadProgress) {
        if (downloadProgress != null && apullMvItem != null) {

            if (downloadProgress != null) {

                switch (apullMvItem.status) {
                    // 默认状态
                    case ApullConst.STATUS_TYPE_DOWNLOAD:
                        // A jump item in its idle state shows the ad-detail label instead of the
                        // download label.
                        if (apullMvItem.interaction_type == 2) {
                            downloadProgress.setText(getContext().getString(R.string.newssdk_btn_show_addetail), 0);
                        } else {
                            downloadProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                        }
                        break;

                    // 准备初始化
                    case ApullConst.STATUS_TYPE_DOWNLOADING:
                        downloadProgress.setText("0%", 0);

                        break;

                    // 已经开始下载
                    case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                        // Example: progress 42 shows "42%" and fills the bar to 42.
                        downloadProgress.setText(apullMvItem.progress + "%", apullMvItem.progress);

                        break;

                    // 暂停下载
                    case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);

                        break;

                    // 下载取消
                    case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);

                        break;

                    // 下载错误
                    case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                    case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);

                        break;

                    // 下载完成
                    case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);

                        break;

                    // APK开始安装
                    case ApullConst.STATUS_TYPE_INSTALL:
                        // Only the install cases change the progress drawable, a solid fill built
                        // with a 4 dp value and a fixed color, and the text color; the other cases
                        // set just the text and progress.
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                        downloadProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                        downloadProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                        break;

                    // APK安装中
                    case ApullConst.STATUS_TYPE_INSTALLING:
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullMvItem.progress);
                        downloadProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                        downloadProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                        break;

                    // APK安装失败
                    case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                        downloadProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                        downloadProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                        break;

                    // APK安装完成
                    case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                        downloadProgress.setText(getContext().getString(R.string.newssdk_app_open), apullMvItem.progress);
                        downloadProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                        downloadProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));

                        // A status with no case leaves the bar as it was.
                        break;
                }

            }
        }
    }


    /**
     * Called by every sync callback after it changes the status; subclasses redraw their views
     * here.
     */
    public abstract void updateDownloadStatus();

    /**
     * Shows the ad label except for items whose r_id is one of the three listed sources, where it
     * is hidden.
     */
    public void updateAdTypeText(View ad_type) {
        if (ad_type != null) {
            ad_type.setVisibility(View.VISIBLE);
            if (apullMvItem.r_id == ApullConst.SOURCE_FUNCTON || apullMvItem.r_id == ApullConst.SOURCE_NEWS || apullMvItem.r_id == ApullConst.SOURCE_NEWSSDK_NEWS) {
                ad_type.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The listener is attached even when forceHideIgnoreButton hides the view, so the view can be
     * made visible again later without rebinding.
     */
    public void initIgnoreButton(final View click_ignore) {
        if (click_ignore != null) {
            click_ignore.setVisibility(VISIBLE);
            if (mTemplateApullMv.forceHideIgnoreButton) {
                click_ignore.setVisibility(GONE);
            }
            click_ignore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleIgnoreClick(click_ignore);
                }
            });
        }


    }

    public void initDownloadButton(TextProgressBar downloadProgress) {
        if (downloadProgress != null) {
            downloadProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleDownLoadBtnClick();
                }
            });
            downloadProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The long press is consumed only when the cancel dialog is offered, so the
                    // button's click listener then does not fire when the finger lifts.
                    return handleAppButtonLongClick();
                }
            });
        }
    }

    /**
     * Passes this view as the listener, so the popup's choice comes back through onIgnoreClick.
     */
    public void handleIgnoreClick(View v) {
        ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullMvBase.this, v, mTemplateApullMv, this);
    }

    @Override
    public void onIgnoreClick(List<String> idList) {
        // Reports the chosen ids, then hands the template to ApullActionJump.actionIngore.
        ApullReportManager.reportApullSspMvIgnore(getContext(), mTemplateApullMv, idList);
        ApullActionJump.actionIngore(mTemplateApullMv);
    }

    @Override
    public void onDownload(String downloadid) {
        // Every callback below first checks the id: events with an empty id or one for another
        // download are ignored.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
            updateDownloadStatus();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress, String filePath) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // Stores the file path and percentage along with the status, so updateDownloadProgress
            // can draw the number.
            apullMvItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            apullMvItem.filePath = filePath;
            apullMvItem.progress = progress;
            updateDownloadStatus();
            Logger.d(TAG, "onProgressUpdate downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFinished(String downloadid, String filePath) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // Only this callback persists the template through the cache refresh, after recording
            // the file path and sending the one-time downloaded report.
            apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
            apullMvItem.filePath = filePath;
            if (mTemplateApullMv != null) {
                if (!mTemplateApullMv.downloaded_reported) {
                    mTemplateApullMv.downloaded_reported = true;
                    ApullReportManager.reportApullSspMvDownloaded(getContext(), mTemplateApullMv);
                }
            }
            ApullTemplateCacheUtil.refresh(mTemplateApullMv);

            updateDownloadStatus();
            Logger.d(TAG, "onDownloadFinished downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errId) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // errId is not stored; the item only moves to the failed state, which a later tap
            // treats as a restart.
            apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
            updateDownloadStatus();
            Logger.d(TAG, "onDownloadFailed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // Paused keeps the stored progress, which the button shows under the resume label.
            apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
            updateDownloadStatus();
            Logger.d(TAG, "onDownloadPaused downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // Resume sets status 3, so the button keeps showing progress and a tap pauses.
            apullMvItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            updateDownloadStatus();
            Logger.d(TAG, "onDownloadResumed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // After a cancel, the next button tap starts the download again.
            apullMvItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
            updateDownloadStatus();
            Logger.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // A tap in this state restarts the download through the prompt, because INSTALL is in
            // the restart list of handleAppClick.
            apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL;
            updateDownloadStatus();
            Logger.d(TAG, "onStartInstallApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // While installing, handleAppClick ignores taps, since this status matches none of its
            // branches.
            apullMvItem.status = ApullConst.STATUS_TYPE_INSTALLING;
            updateDownloadStatus();
            Logger.d(TAG, "onInstallingApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            // Keeps the install type that the sync layer reports along with the installed status.
            apullMvItem.iType = iType;
            updateDownloadStatus();
            Logger.d(TAG, "onApkInstalled downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateApullMv.downloadid)) {
            // A tap after a failed install starts the download again.
            apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
            updateDownloadStatus();
            Logger.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
        }
    }
}
