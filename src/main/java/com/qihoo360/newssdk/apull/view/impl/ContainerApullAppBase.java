/*
 * Base for feed cards that promote an app. It turns taps on the card body, the download button and
 * the ignore button into download, pause, cancel, open, detail-page or ad actions, and it mirrors
 * download-manager callbacks into the item's status. A tap first reads apullAppItem.form_type: 0
 * follows the app-download flow through handleAppClick, and 1 goes to handleAdClick. Each download
 * callback updates apullAppItem's status, progress or filePath and then calls the subclass's
 * updateStatusInUi, which can draw the button through updateDownloadProgress. Most reports are
 * sent once per template, guarded by a *_reported flag on templateApullApp. Subclasses must set
 * apullAppItem and templateApullApp before any handler runs, because most methods read them
 * without a null check.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.apull.videoad.view.AdOperationListener;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.action.ApullActionNotify;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.List;

/**
 * Implementing DownloadSyncInterface lets the card receive download and install events.
 * IgnoreListener receives the reasons picked in the ignore popup, which arrive in onIgnoreClick.
 */
public abstract class ContainerApullAppBase extends ApullContainerBase
        implements DownloadSyncInterface,
        ApullAlertIgnorePopupWindow.IgnoreListener {

    /**
     * Tap sources passed to handleAppClick and startDownloadApp: TYPE_IMAGE for the card body and
     * TYPE_BUTTON for the download button. The source decides whether a running download may be
     * paused, which notify action is sent and which ApullDownloadUtil overload starts the
     * download.
     */
    public final static int TYPE_IMAGE = 0;
    public final static int TYPE_BUTTON = 1;

    /**
     * The item's status field is the state that the click handlers branch on and the download
     * callbacks write. Nothing in this class assigns either field, so a subclass must.
     */
    protected ApullAppItem apullAppItem;
    protected TemplateApullApp templateApullApp;

    protected static Handler mHandler = new Handler();

    private final String TAG = "ContainerApullAppBase";

    public ContainerApullAppBase(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullAppBase(Context context,
                                 AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The template-taking constructors hand tplObj to the base class only; apullAppItem and
     * templateApullApp are still unassigned by this class afterwards.
     */
    public ContainerApullAppBase(Context context,
                                 ApullTemplateBase tplObj) {
        super(context, tplObj);
    }

    public ContainerApullAppBase(Context context,
                                 ApullTemplateBase tplObj,
                                 AdOperationListener adOperationListener) {
        super(context, tplObj, adOperationListener);
    }

    /**
     * A null view is skipped. Otherwise templateApullApp must already be set, because its
     * forceHideIgnoreButton flag is read here.
     */
    public void initIgnoreButton(final View iv) {
        if (iv == null) {
            return;
        }
        // The view is set visible first so that the result depends only on forceHideIgnoreButton
        // and not on the view's earlier visibility. The click listener is attached even when the
        // view ends up gone.
        iv.setVisibility(View.VISIBLE);
        if (templateApullApp.forceHideIgnoreButton) {
            iv.setVisibility(View.GONE);
        }

        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleIgnoreClick(iv);
            }
        });
    }

    /**
     * Routes button taps by form_type: 0 runs the app flow as a TYPE_BUTTON tap, 1 runs the ad
     * flow, and any other value does nothing. downloadBtn must not be null.
     */
    public void initDownloadButton(View downloadBtn) {
        downloadBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (apullAppItem.form_type == 0) {
                    handleAppClick(TYPE_BUTTON);
                } else if (apullAppItem.form_type == 1) {
                    handleAdClick();
                }
            }
        });
        // The long press is consumed only when the cancel dialog is offered, so otherwise the view
        // may still deliver its normal click when the finger lifts.
        downloadBtn.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Uses the same form_type and status test that handleAppLongClick applies, so the
                // value returned matches whether that method shows the cancel dialog.
                boolean offersCancel = apullAppItem != null && apullAppItem.form_type == 0
                        && (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS
                        || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED);
                handleAppLongClick();
                return offersCancel;
            }
        });
    }

    /**
     * Offers to cancel an app download (form_type 0) that is running, showing progress, paused or
     * failed. Confirming calls cancelDownloadApp and declining does nothing. Every other item or
     * status makes the long press a no-op.
     */
    final void handleAppLongClick() {
        Logger.d("ContainerApullAppBase", "handleAppLongClick");

        if (apullAppItem == null || apullAppItem.form_type != 0) {
            return;
        }
        if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING
                || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED) {

            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);

            ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(),
                    title, body, new ApullAlertDialogPopupWindow.AlertListener() {

                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            // Showing a popup can throw, for instance when the view is no longer attached to a
            // window. The exception is dropped, so the dialog simply does not appear.
            try {
                popupWindow.showAtLocation(ContainerApullAppBase.this,
                        Gravity.CENTER, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes this card both as the popup's parent view and as its IgnoreListener, so the reasons
     * the user picks come back to onIgnoreClick.
     */
    public void handleIgnoreClick(View anchor) {
        ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullAppBase.this, anchor,
                templateApullApp,
                ContainerApullAppBase.this);
    }

    /**
     * Handles a tap on the card body. For apps, banner_click picks the action: 0 does nothing, 1
     * and 4 run handleAppClick as an image tap, and 2 and 3 open the detail page. With 5, an
     * installed app or a download that is active, paused, canceled or deleted opens the detail
     * page directly; any other status first asks about starting the download. Unlisted
     * banner_click values do nothing, and form_type 1 goes to the ad flow.
     */
    public void handleClickWithBannerClick() {
        if (apullAppItem.form_type == 0) {
            if (apullAppItem.banner_click == 0) {

            } else if (apullAppItem.banner_click == 1) {
                handleAppClick(TYPE_IMAGE);
            } else if (apullAppItem.banner_click == 2) {
                handleAppDetailClick();
            } else if (apullAppItem.banner_click == 3) {
                handleAppDetailClick();
            } else if (apullAppItem.banner_click == 4) {
                handleAppClick(TYPE_IMAGE);
            } else if (apullAppItem.banner_click == 5) {
                if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED
                        || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED
                        || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED
                        || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED
                        || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING
                        || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
                    handleAppDetailClick();
                } else {
                    // Both answers open the detail page. OK also starts the download first, as an
                    // image tap, so its notify action is ACTION_START_DOWNLOAD.
                    startRunableWithWIFITips(new ApullAlertDialogPopupWindow.AlertListener() {

                        @Override
                        public void onClickOk() {
                            startDownloadApp(TYPE_IMAGE);
                            handleAppDetailClick();
                        }

                        @Override
                        public void onClickCancel() {
                            handleAppDetailClick();
                        }
                    });
                }
            }
        } else if (apullAppItem.form_type == 1) {
            handleAdClick();
        }
    }

    /**
     * Ad flow. The first click on a template sets click_reported, refreshes the cached template
     * and sends both click reports. Every click, first or not, notifies ACTION_CLICK and runs the
     * command held in ad_extra_info.
     */
    public void handleAdClick() {
        Logger.d("ContainerApullAppBase", "handleAdClick");

        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            ApullTemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
        }
        ApullActionNotify.notify(ApullActionNotify.ACTION_CLICK, templateApullApp);
        ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp,
                apullAppItem);
    }


    /**
     * Sends the detail report on every call, with no once-only flag, and then jumps to the app's
     * detail page.
     */
    final void handleAppDetailClick() {
        Logger.d("ContainerApullAppBase", "handleAppDetailClick");

        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    /**
     * Main app action, and a tap that comes too soon after the last one is dropped.
     * Not-downloaded, paused, canceled, deleted, failed, downloaded, install-pending and
     * install-failed states start the download through the network check. A running download
     * pauses only for a button tap, and an installed app opens. Any other status, such as
     * installing, leaves the tap without effect.
     */
    public void handleAppClick(int source) {
        Logger.d("ContainerApullAppBase", "handleAppClick");

        if (isClickTooFast()) {
            return;
        }
        // An installed package overrides the stored status, so the tap opens the app instead of
        // downloading it, but only when filter_type is 0. With any other filter_type the status
        // stays as it is. An empty pkgname skips the check entirely.
        if (!TextUtils.isEmpty(apullAppItem.pkgname)) {
            if (PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
                if (apullAppItem.filter_type == 0) {
                    apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                }
            }
        }
        if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED
                || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED
                || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL
                || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            startDownloadAppWithTips(source);
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING
                || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
            // Image taps never pause, so touching the card body does not interrupt a download that
            // is already running.
            if (source != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            openApp();
        }
    }

    /**
     * The first open is reported once per template, and every call then notifies ACTION_OPENED.
     * The ad's own command is tried before anything else, and the package's launch activity starts
     * only when applyCmd returns false.
     */
    protected void openApp() {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }

        ApullActionNotify.notify(ApullActionNotify.ACTION_OPENED, templateApullApp);
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(),
                apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        if (NewsSDK.isDebug()) {
            Log.d("ContainerApullAppBase", "openApp applyResult:" + applyResult);
        }

        if (applyResult) {
            return;
        }

        // A package without a launch intent gives null from getLaunchIntentForPackage. The
        // exception that follows is swallowed, so nothing opens and no error is shown.
        try {
            Intent intent = new Intent();
            intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
            // NEW_TASK lets startActivity run from a context that is not an activity.
            // RESET_TASK_IF_NEEDED and CLEAR_TOP make the launch reuse the app's existing task
            // instead of stacking another activity on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getContext().startActivity(intent);
            if (NewsSDK.isDebug()) {
                Log.d("ContainerApullAppBase", "openApp pkgname:" + apullAppItem.pkgname);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports the first pause, asks the download utility to pause, then shows a toast with the app
     * name. This method does not write apullAppItem.status itself.
     */
    private void pauseDownloadApp() {
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        // The toast is wrapped in try/catch, so a resource or formatting failure cannot undo or
        // interrupt the pause that has already been requested.
        try {
            String progressTips = getContext().getResources()
                    .getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), progressTips, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Called from the OK button of the long-press dialog. It reports the first cancel per
     * template, asks the download utility to cancel, and shows a toast naming the app.
     */
    final void cancelDownloadApp() {

        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String progressTips = getContext().getResources()
                    .getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), progressTips, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * With no connection, only a no-network toast appears. On Wi-Fi the download starts with the
     * caller's source. On any other connection a confirmation popup appears, and OK starts the
     * download as TYPE_BUTTON whatever the original source was.
     */
    private void startDownloadAppWithTips(final int source) {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);

                ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(
                        getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {

                    @Override
                    public void onClickOk() {
                        startDownloadApp(TYPE_BUTTON);
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    popupWindow.showAtLocation(
                            ContainerApullAppBase.this, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }
            } else {
                startDownloadApp(source);
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the first click exactly as handleAdClick does, so an ad click and a download share
     * the same click_reported flag. It then sends the notify action for the source, starts the
     * download and shows a toast naming the app. For example, a card tap confirmed through
     * banner_click 5 passes TYPE_IMAGE, which gives ACTION_START_DOWNLOAD and the overload with
     * false.
     */
    final void startDownloadApp(int source) {
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            ApullTemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
        }

        if (source == TYPE_IMAGE) {
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD, templateApullApp);
        } else if (source == TYPE_BUTTON) {
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD_CLICK_BTN, templateApullApp);
        }

        // The else branch also catches unknown source values. Those still start a download through
        // the three-argument overload but send no notify action above.
        if (source == TYPE_IMAGE) {
            ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem, false);
        } else {
            ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
        }

        try {
            String progressTips = getContext().getResources()
                    .getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), progressTips, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * The first call per template reports the install. If the item also carries auto_extra_info_ui
     * and has not auto-opened yet, the item is marked opened, the template is refreshed, the auto
     * open is reported and that command runs. Because the flag is set before applyCmd, a repeated
     * call does not run the command twice. The flag lives on the item rather than on the template.
     */
    public void handleAppInstalled() {
        if (templateApullApp != null && !templateApullApp.installed_reported) {
            templateApullApp.installed_reported = true;
            ApullTemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppInstalled(getContext(), templateApullApp);
        }

        Logger.d("ContainerApullAppBase", "iType:" + apullAppItem.iType);
        Logger.d("ContainerApullAppBase", "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
        Logger.d("ContainerApullAppBase", "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);

        if (!TextUtils.isEmpty(apullAppItem.auto_extra_info_ui)
                && !apullAppItem.auto_opened_in_ui) {
            apullAppItem.auto_opened_in_ui = true;
            ApullTemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(getContext(),
                    apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }
    }

    /**
     * Draws the status into the button's text and fill; a null bar is ignored. Ready, canceled,
     * deleted and failed states show button_text, patched by button_text_patch, or the default
     * download label, with an empty bar. Statuses with no case here leave the bar unchanged.
     */
    protected void updateDownloadProgress(TextProgressBar progressbar) {
        if (progressbar == null) {
            return;
        }

        switch (apullAppItem.status) {
            case ApullConst.STATUS_TYPE_DOWNLOAD:
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    progressbar.setText(ApullTextPatchUtil.getFormatText(getContext(),
                            apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                } else {
                    progressbar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;

            case ApullConst.STATUS_TYPE_DOWNLOADING:
                // A download that has just started shows 0% and an empty bar, whatever progress
                // value the item still holds from earlier.
                progressbar.setText("0%", 0);
                break;

            case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                // For example, progress 42 shows "42%" and passes 42 as the bar value.
                // onDownloadResumed reuses this case with the old progress until the next update
                // arrives.
                progressbar.setText(apullAppItem.progress + "%", apullAppItem.progress);
                break;

            case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                // A paused download shows the resume label and keeps its fill, because
                // onDownloadPaused leaves progress unchanged.
                progressbar.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                break;

            case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    progressbar.setText(ApullTextPatchUtil.getFormatText(getContext(),
                            apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                } else {
                    progressbar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;

            case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    progressbar.setText(ApullTextPatchUtil.getFormatText(getContext(),
                            apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                } else {
                    progressbar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;

            case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    progressbar.setText(ApullTextPatchUtil.getFormatText(getContext(),
                            apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                } else {
                    progressbar.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;

            case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                // Downloaded but not yet installing: the install label shows with an empty bar.
                // This case does not touch the drawable or the text color.
                progressbar.setText(getContext().getString(R.string.newssdk_app_download_install),
                        0);
                break;

            case ApullConst.STATUS_TYPE_INSTALL:
                progressbar.setText(getContext().getString(
                                R.string.newssdk_app_download_install),
                        apullAppItem.progress);
                // Only the four install-related cases change the drawable, a solid one built from
                // 4 dp and a fixed color, and switch the text color. The other cases leave
                // whatever drawable and color the bar already has.
                progressbar.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(),
                        DensityUtil.dip2px(getContext(), 4), 0,
                        Color.parseColor("#eb9e18"), false));
                progressbar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                break;

            case ApullConst.STATUS_TYPE_INSTALLING:
                progressbar.setText(getContext().getString(
                                R.string.newssdk_app_download_installing),
                        apullAppItem.progress);
                progressbar.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(),
                        DensityUtil.dip2px(getContext(), 4), 0,
                        Color.parseColor("#eb9e18"), false));
                progressbar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                break;

            case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                progressbar.setText(getContext().getString(
                                R.string.newssdk_app_download_install),
                        apullAppItem.progress);
                progressbar.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(),
                        DensityUtil.dip2px(getContext(), 4), 0,
                        Color.parseColor("#eb9e18"), false));
                progressbar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                break;

            case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                progressbar.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                progressbar.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(),
                        DensityUtil.dip2px(getContext(), 4), 0,
                        Color.parseColor("#eb9e18"), false));
                progressbar.setTextColor(getResources().getColor(R.color.common_font_color_7));
                break;
        }
    }

    /**
     * Every download callback below calls this after changing the item, so subclasses redraw from
     * apullAppItem here, for example through updateDownloadProgress.
     */
    public abstract void updateStatusInUi();

    @Override
    public void onThemeChanged() {
    }

    /**
     * Returns the app template, which is null until a subclass assigns it.
     */
    @Override
    public ApullTemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * Every download callback acts only when downloadid is non-empty and equals the template's
     * downloadid, so events for other downloads are ignored. The statuses set are: start 1,
     * resume and progress 3, pause 4, cancel 5, failure 7, finish 8, install start 9, installing
     * 10, install failure 11, installed 12.
     */
    @Override
    public void onDownload(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
            updateStatusInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress, String file) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // For example, onProgressUpdate(id, 57, path) sets the progress status and a progress
            // of 57, which updateDownloadProgress shows as 57%. The file path is overwritten on
            // each event, so it always holds the latest one.
            apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            apullAppItem.filePath = file;
            apullAppItem.progress = progress;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onProgressUpdate downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFinished(String downloadid, String filepath) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
            apullAppItem.filePath = filepath;

            // Only the first finish per template is reported.
            if (templateApullApp != null && !templateApullApp.downloaded_reported) {
                templateApullApp.downloaded_reported = true;
                ApullReportManager.reportApullSspAppDownloaded(getContext(), templateApullApp);
            }

            // The refresh and the ACTION_DOWNLOADED notify run on every matching finish event,
            // whether or not the report was sent this time.
            ApullTemplateCacheUtil.refresh(templateApullApp);
            ApullActionNotify.notify(ApullActionNotify.ACTION_DOWNLOADED, templateApullApp);
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onDownloadFinished downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // The failure reason is not kept. The button falls back to the download label, and a
            // tap retries through handleAppClick.
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onDownloadFailed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // Progress is left untouched, so the paused button keeps its last fill and a button
            // tap resumes through startDownloadAppWithTips.
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onDownloadPaused downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // Resume uses the same status as a progress update but keeps the old progress until
            // the next onProgressUpdate arrives.
            apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onDownloadResumed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // After a cancel the button shows the download label again over an empty bar, and a
            // tap starts the download over.
            apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onDownloadCanceled downloadid:" + downloadid);
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onStartInstallApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // While this status holds, handleAppClick has no branch for it, so taps on the button
            // do nothing.
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALLING;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onInstallingApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // ACTION_INSTALLED is sent before the status changes. This callback does not call
            // handleAppInstalled, so the install report and auto-open happen only when something
            // else calls that method.
            ApullActionNotify.notify(ApullActionNotify.ACTION_INSTALLED, templateApullApp);
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            apullAppItem.iType = iType;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onApkInstalled downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)
                && downloadid.equals(templateApullApp.downloadid)) {
            // A tap in this state starts the download again through the network check in
            // startDownloadAppWithTips.
            apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
            updateStatusInUi();
            Logger.d("ContainerApullAppBase", "onApkInstallFailed downloadid:" + downloadid);
        }
    }

    @Override
    public void onIgnoreClick(List<String> deleteReasons) {
        // The reasons list is passed to the report exactly as received, then the template is
        // handed to ApullActionJump.actionIngore.
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp,
                deleteReasons);
        ApullActionJump.actionIngore(templateApullApp);
    }

}
