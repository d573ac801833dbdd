/*
 * Shows one promoted app as a card with an image, name, short description and a progress button,
 * and drives its download, install and open flow. updateView binds the first app item of a
 * TemplateApullApp. Taps go through handleAppClick, which chooses start, pause or open from the
 * item's status, and a long press on the button offers to cancel. initView registers the view with
 * DownloadSatusManager, and the DownloadSyncInterface callbacks write new statuses into the shared
 * apullAppItem and post a redraw through updateStatusInUi and updateText. A template must be bound
 * before any click or callback, because all of them read templateApullApp and apullAppItem.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.support.cache.ApullTemplateCacheUtil;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionNotify;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

/**
 * The view is its own download listener, so one object holds the widgets, the bound template and
 * the per-template report flags that the callbacks and click handlers share.
 */
public class ContainerApullAppVideoAd extends ApullContainerBase implements DownloadSyncInterface {

    private TextView mAppName;
    private TextView mAppShortDesc;
    private ImageView mDefaultImage;
    private TextProgressBar mAppProgress;
    /**
     * Created when the view is constructed, so it is bound to that thread's looper;
     * updateStatusInUi posts each redraw here, whatever thread delivers the download callback.
     */
    private Handler mHandler = new Handler();

    public ContainerApullAppVideoAd(Context context, ApullTemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(ApullTemplateBase template) {
        // Inflates the layout with this view as the parent, so the findViewById lookups below
        // search the inflated children.
        inflate(getContext(), R.layout.newssdk_container_apull_app_videoad, this);
        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_vad);
        mAppName = (TextView) findViewById(R.id.app_name_vad);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_vad);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_vad);

        // These set the button's base look. updateText puts the same progress drawable and text
        // colour back for statuses below STATUS_TYPE_INSTALL, and uses a different drawable and
        // colour for the install statuses.
        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        mAppProgress.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false));
        mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true));
        // 12 dp is converted to pixels for the current screen density before it is passed to the
        // button.
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
        // After this the view receives download callbacks, which is why each callback first checks
        // that the id is this template's downloadid.
        DownloadSatusManager.register(this);
    }

    /**
     * The template that is currently bound and its first app item. updateView sets them; the
     * clicks, the callbacks and getTemplate all read them.
     */
    TemplateApullApp templateApullApp;
    ApullAppItem apullAppItem;

    @Override
    public void updateView(ApullTemplateBase template) {
        // An identical template object returns at once, so binding the same data again does not
        // redo the text, image and listeners. A null template or another template type is ignored
        // as well.
        if (template == null || !(template instanceof TemplateApullApp) || template == templateApullApp) {
            return;
        }

        setVisibility(VISIBLE);
        templateApullApp = (TemplateApullApp) template;
        // Only the first app in app_list is shown, so the list must hold at least one item; get(0)
        // on an empty list throws.
        apullAppItem = templateApullApp.app_list.get(0);
        mAppProgress.setVisibility(View.VISIBLE);
        updateText();
        updateImage();
        addClickListener();
    }

    /**
     * Both tap listeners act only when form_type is 0. The card passes TYPE_IMAGE and the button
     * passes TYPE_BUTTON, so the same status leads to different actions: a tap on the card never
     * pauses a running download.
     */
    private void addClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apullAppItem.form_type == 0) {
                    handleAppClick(TYPE_IMAGE);
                }
            }
        });

        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (apullAppItem.form_type == 0) {
                        handleAppClick(TYPE_BUTTON);
                    }
                }
            });
            mAppProgress.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed only when the cancel dialog is offered, so
                    // releasing the finger then does not also deliver the click to the
                    // progress-button listener above.
                    return handleAppLongClick();
                }
            });
        }

    }

    /**
     * Offers cancelling only when form_type is 0 and the item is downloading, updating progress,
     * paused or failed. The return value tells the long-click listener whether the press was used.
     */
    final boolean handleAppLongClick() {
        if (apullAppItem != null && apullAppItem.form_type == 0 &&
                (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED)) {
            String title = getContext().getString(R.string.tips_title);
            String content = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);
            ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(), title, content,
                    new ApullAlertDialogPopupWindow.AlertListener() {
                        @Override
                        public void onClickOk() {
                            // Cancelling is reached only through this confirmation. No other path
                            // in the class calls cancelDownloadApp.
                            cancelDownloadApp();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });

            // Any exception while showing the popup is dropped, and the method still returns true,
            // so the press counts as used even if no dialog appears.
            try {
                alertDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    /**
     * The debounce check comes first, so fast repeated taps do nothing. Statuses outside the three
     * branches below, such as installing, also make a tap do nothing.
     */
    final void handleAppClick(int type) {
        if (isClickTooFast()) {
            return;
        }
        // If the package is already installed and filter_type is 0, the status is forced to
        // installed-finished, so the tap opens the app rather than downloading it again. With any
        // other filter_type the stored status decides.
        if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
            if (apullAppItem.filter_type == 0) {
                apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
            }
        }
        // Every idle, stopped or retryable state starts (or resumes) a download. For example, a
        // paused item at 40% that is tapped goes to startDownloadAppWithTips.
        if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED || apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED
                || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL || apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            startDownloadAppWithTips(type);

        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || apullAppItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS) {
            // A download in progress is paused only from the button. A tap on the card image is
            // ignored while downloading.
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            openApp();
        }

    }

    /**
     * Three outcomes: with no connection, a toast and nothing else; on a connection other than
     * Wi-Fi, a confirmation dialog first; on Wi-Fi, the download starts at once with the caller's
     * type.
     */
    private void startDownloadAppWithTips(final int type) {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String content = getContext().getString(R.string.tips_body_start_download);

                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(), title, content,
                        new ApullAlertDialogPopupWindow.AlertListener() {
                            @Override
                            public void onClickOk() {
                                // Passes TYPE_BUTTON even when the tap came from the card image,
                                // so a confirmed download always uses the button notification and
                                // the three-argument start call.
                                startDownloadApp(TYPE_BUTTON);
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        });
                // If the dialog cannot be shown, the exception is dropped and no download starts
                // for this tap.
                try {
                    alertDialog.showAtLocation(ContainerApullAppVideoAd.this, Gravity.CENTER, 0, 0);
                } catch (Exception ignored) {
                }

            } else {
                startDownloadApp(type);
            }

        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the click only for the first download started from this template. The flag is set
     * and written back through ApullTemplateCacheUtil before the two report calls.
     */
    final void startDownloadApp(int type) {
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            ApullTemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
        }
        // The type decides which action is broadcast and, below, whether the extra false argument
        // is passed to ApullDownloadUtil.
        if (type == TYPE_IMAGE) {
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD, templateApullApp);
        } else if (type == TYPE_BUTTON) {
            ApullActionNotify.notify(ApullActionNotify.ACTION_START_DOWNLOAD_CLICK_BTN, templateApullApp);
        }

        if (type == TYPE_IMAGE) {
            ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem, false);
        } else {
            ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
        }

        // The toast comes after the download request, so a failure while formatting or showing it
        // is swallowed and cannot stop a download that has already started.
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reached only from a button tap while downloading or updating progress. The pause report goes
     * out once per template through paused_reported; the pause request itself is sent on every
     * call.
     */
    private void pauseDownloadApp() {

        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports the cancel once per template through canceled_reported, then asks ApullDownloadUtil
     * to cancel and shows a toast; toast failures are swallowed.
     */
    final void cancelDownloadApp() {
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The opened report and the ACTION_OPENED notice come first. ApullCmdHandle.applyCmd then gets
     * the chance to handle ad_extra_info, and the package's launcher intent is used only when it
     * returns false.
     */
    protected void openApp() {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }
        ApullActionNotify.notify(ApullActionNotify.ACTION_OPENED, templateApullApp);
        if (!ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem)) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package with no launcher activity.
                // The next line then throws, and the catch ends the attempt without starting
                // anything.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP and
                // RESET_TASK_IF_NEEDED bring the launched app to its root screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Where a tap came from; handleAppClick and startDownloadApp branch on these values.
     */
    private static final int TYPE_IMAGE = 0; //图片
    private static final int TYPE_BUTTON = 1;   //按钮

    /**
     * Loads image_url into the default image, passing the bound template's scene and subscene to
     * the loader. With no URL it shows a plain colour drawable instead, and any exception leaves
     * the image as it was.
     */
    private void updateImage() {
        try {
            if (mDefaultImage != null && !TextUtils.isEmpty(apullAppItem.image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.image_url, mDefaultImage,
                        ImageDownloaderConfig.getDefaultIconOptions(getContext()),
                        getTemplate().rootScene, getTemplate().rootSubscene);
            } else if (mDefaultImage != null) {
                ColorDrawable cd = new ColorDrawable(0x99E8E8E8);
                mDefaultImage.setImageDrawable(cd);
            }
        } catch (Exception e) {

        }
    }


    /**
     * The name and description are replaced only when the item has non-empty text, so an item with
     * empty fields keeps the text of the previous binding.
     */
    final void updateText() {
        if (mAppShortDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {
            mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.short_desc, apullAppItem.short_desc_patch));
        }

        if (mAppName != null && !TextUtils.isEmpty(apullAppItem.app_name)) {
            mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.app_name, apullAppItem.app_name_patch));
        }

        if (mAppProgress != null) {
            // Depends on the numeric order of the ApullConst status values: every status below
            // STATUS_TYPE_INSTALL gets the base progress drawable and colour back before its label
            // is set.
            if (apullAppItem.status < ApullConst.STATUS_TYPE_INSTALL) {
                mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true));
                mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
            }
            // Each branch calls setText with a label and a progress value for the bar. Statuses
            // that no case matches leave the button text unchanged.
            switch (apullAppItem.status) {
                case ApullConst.STATUS_TYPE_DOWNLOAD: //等待
                    // A non-empty button_text from the item, formatted with its patch, takes
                    // precedence over the default download label. The bar is reset to 0.
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOADING: //开始下载
                    mAppProgress.setText("0%", 0);
                    break;
                case ApullConst.STATUS_TYPE_UPDATE_PROGRESS: //下载中
                    // The percentage drives both the label and the bar; for example, progress 42
                    // shows "42%" with the bar at 42.
                    mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED: //暂停
                    // A paused download shows the resume label but keeps the bar at the last
                    // progress value reached.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:  //取消
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED: //放弃下载
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED: //下载失败
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED: //下载结束等待安装
                    // A finished download shows the install label with an empty bar, and keeps the
                    // base look because this status is below STATUS_TYPE_INSTALL.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case ApullConst.STATUS_TYPE_INSTALL: //开始安装
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    // Statuses 9 to 12 replace the progress drawable and text colour. Lower
                    // statuses restore the ones set in initView before the switch.
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                // Installing, install-failed and installed-finished use the same drawable and
                // colour swap as the install case and keep the stored progress on the bar.
                case ApullConst.STATUS_TYPE_INSTALLING:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                    // Once installed, the button offers to open the app, which matches the openApp
                    // branch in handleAppClick.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }
    }

    @Override
    public ApullTemplateBase getTemplate() {
        return templateApullApp;
    }

    @Override
    public void onImageEnableChange(boolean enabled) {

    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * The status is read when the posted task runs, not when it is queued. If several callbacks
     * arrive before it runs, each queued task redraws the latest status.
     */
    private void updateStatusInUi() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The install report is sent here, on the handler thread, once per template.
                // installed_reported is written back through ApullTemplateCacheUtil before the
                // report goes out.
                if (apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED && templateApullApp != null) {
                    if (!templateApullApp.installed_reported) {
                        templateApullApp.installed_reported = true;
                        ApullTemplateCacheUtil.refresh(templateApullApp);
                        ApullReportManager.reportApullSspAppInstalled(getContext(), templateApullApp);
                    }
                }
                updateText();
            }

        });
    }

    @Override
    public void onDownload(String id) {
        // Every callback starts with this filter. An empty id, or an id other than the bound
        // template's downloadid, is ignored, so other templates' events never change this card.
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        // A new download maps to status 1; a resumed one to status 3.
        apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD;
        updateStatusInUi();
    }

    /**
     * Stores the file path and the percentage, which updateText uses for the label and the bar.
     */
    @Override
    public void onProgressUpdate(String id, int progress, String filePath) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
        apullAppItem.filePath = filePath;
        apullAppItem.progress = progress;
        updateStatusInUi();
    }

    /**
     * Marks the download finished and records the file path. The downloaded report goes out once
     * per template, and the cache refresh and ACTION_DOWNLOADED notice run on every matching call.
     */
    @Override
    public void onDownloadFinished(String id, String filePath) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
        apullAppItem.filePath = filePath;
        if (templateApullApp != null && !templateApullApp.downloaded_reported) {
            templateApullApp.downloaded_reported = true;
            ApullReportManager.reportApullSspAppDownloaded(getContext(), templateApullApp);
        }

        ApullTemplateCacheUtil.refresh(templateApullApp); //防止下次模板重新创建，重复上报
        ApullActionNotify.notify(ApullActionNotify.ACTION_DOWNLOADED, templateApullApp);
        updateStatusInUi();
    }

    @Override
    public void onDownloadFailed(String id, int errCode) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
        updateStatusInUi();
    }

    @Override
    public void onDownloadPaused(String id) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
        updateStatusInUi();
    }

    @Override
    public void onDownloadResumed(String id) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
        updateStatusInUi();
    }

    @Override
    public void onDownloadCanceled(String id) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
        updateStatusInUi();

    }

    @Override
    public void onStartInstallApk(String id) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL;
        updateStatusInUi();
    }

    @Override
    public void onInstallingApk(String id) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_INSTALLING;
        updateStatusInUi();
    }

    @Override
    public void onApkInstalled(String id, int iType) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        ApullActionNotify.notify(ApullActionNotify.ACTION_INSTALLED, templateApullApp);
        apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
        apullAppItem.iType = iType;
        updateStatusInUi();
    }

    @Override
    public void onApkInstallFailed(String id) {
        if (TextUtils.isEmpty(id) || !id.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
        updateStatusInUi();
    }
}
