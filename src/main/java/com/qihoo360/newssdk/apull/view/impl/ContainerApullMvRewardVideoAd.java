/*
 * Shows a reward-video app ad card with an icon, app name, short description and a progress button
 * that tracks the app's download and install state. initView inflates a portrait or landscape
 * layout, styles the progress button with the scene theme color or a default, and registers the
 * card with DownloadSatusManager. updateView binds a TemplateApullMv, fills text and image, wires
 * the click handler and sends page-view reports. updateDownloadStatus re-reads apullMvItem.status
 * on mHandler and redraws the button. A click first tries the item's deeplink and otherwise hands
 * off to the base-class app or jump handling, then notifies any registered SplashAction.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ContainerApullMvRewardVideoAd extends ContainerApullMvBase implements SplashInterface {

    /**
     * Holds the native logo or a grey placeholder; updateImage null-checks it before use.
     */
    private ImageView mDefaultImage;

    private TextView mAppName;

    private TextView mAppShortDesc;

    /**
     * Acts as both the action button and the progress bar; its label and fill come from
     * apullMvItem.status in updateText.
     */
    private TextProgressBar mAppProgress;

    public ContainerApullMvRewardVideoAd(Context context, ApullTemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(ApullTemplateBase template) {
        // A null template falls back to the portrait layout.
        if(template != null && template.isLandScape) {
            inflate(getContext(), R.layout.newssdk_container_apull_reward_videoad_landscape, this);
        } else {
            inflate(getContext(), R.layout.newssdk_container_apull_reward_videoad, this);
        }

        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_vad);

        mAppName = (TextView) findViewById(R.id.app_name_vad);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_vad);

        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_vad);

        // A result of 0 means the scene theme has no app-ad color, so the common_font_color_4
        // defaults set below stay in place.
        int apullAppColor=ApullThemeColorUtil.getThemeAppAdColor(getContext(),sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));

        Drawable background = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(background);

        // #14000000 is black at alpha 0x14, a faint overlay shared by every default-style progress
        // drawable in this class.
        Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progressDrawable);

        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        // A themed color replaces the text color, background and progress drawable together, so
        // all three stay the same color.
        if(apullAppColor!=0){
            mAppProgress.setTextColor(apullAppColor);
            mAppProgress.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), apullAppColor, 0, false));

            mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), apullAppColor, Color.parseColor("#14000000"), true));
        }

        // Nothing in this class undoes this except unRegisterDownLoadListener, so the owner must
        // call it when it discards the card.
        DownloadSatusManager.registerDef(this);
    }

    public void unRegisterDownLoadListener(){
        DownloadSatusManager.unRegisterDef(this);
    }

    @Override
    public void updateView(ApullTemplateBase template) {
        // Passing the same template instance again returns early, so reports fire once per new
        // template; a template that is not a TemplateApullMv is ignored and the card keeps its
        // earlier content.
        if(template == null || ! (template instanceof TemplateApullMv)
                || template == mTemplateApullMv) {
            return;
        }

        setVisibility(VISIBLE);

        mTemplateApullMv = (TemplateApullMv) template;
        // Later methods dereference apullMvItem without a null check, so getDefaultItem must
        // return an item.
        apullMvItem = mTemplateApullMv.getDefaultItem();

        mAppProgress.setVisibility(View.VISIBLE);

        // Theme colors are applied before updateText, so status-specific progress colors set there
        // win over them.
        updateThemeColor();
        updateText();
        updateImage();
        addClickListener();
        // Both the SSP and the regular page-view reports are sent on each new bind.
        ApullReportManager.reportApullSspMvPv(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvPv(getContext(), mTemplateApullMv);

    }

    private void addClickListener() {
        // The whole card is the click target, not only the progress button.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A deeplink is tried first; when handleDeepLink succeeds, the click is reported,
                // an opened event is added for interaction_type 3, and the early return skips both
                // the base handlers and splashAction.
                if(apullMvItem.interaction_object != null && ! TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)
                        && ApullActionJump.handleDeepLink(getContext(), apullMvItem.interaction_object.deeplink, apullMvItem.deeplink_pkgname)) {
                    ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
                    ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
                    if (apullMvItem.interaction_type == 3) {
                        ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);
                    }
                    return;
                }

                // Type 3 goes to the app download or open flow and type 2 to the ad jump; any
                // other type does nothing here but still reaches splashAction below.
                if(apullMvItem.interaction_type == 3) {
                    handleAppClick(ApullContainerBase.CLICKTYPE.TYPE_BUTTON);
                } else if(apullMvItem.interaction_type == 2) {
                    handleAdjumpClick();
                }

                if(splashAction != null) {
                    splashAction.onClick();
                }
            }
        });

    }

    private void updateImage(){

        // Only adm_type 3 with a native payload touches the image; otherwise the view keeps
        // whatever it showed before.
        if(apullMvItem.adm_type == 3 && apullMvItem.adm !=null && apullMvItem.adm._native !=null){
            // Any exception while loading is swallowed, leaving the image as it was.
            try {
                // The logo URL is loaded only when img is also non-null; it is shown with rounded
                // icon options at 16.
                if (mDefaultImage != null && apullMvItem.adm._native.img != null && !TextUtils.isEmpty(apullMvItem.adm._native.logo)) {
                    String url = apullMvItem.adm._native.logo;
                    ImageLoaderWrapper.getInstance().displayImage(url, mDefaultImage, ImageDownloaderConfig.getRoundedIconOptions(getContext(), 16));
                } else if (mDefaultImage != null) {
                    // Placeholder is a light grey with alpha 0x99.
                    ColorDrawable drawable = new ColorDrawable(0x99E8E8E8);
                    mDefaultImage.setImageDrawable(drawable);
                }
            }catch (Exception e){

            }
        }
    }

    final void updateText(){
        // The description is set only when present, so an empty desc leaves the previous text
        // showing.
        if(mAppShortDesc!=null && apullMvItem.adm!=null && apullMvItem.adm._native!=null && !TextUtils.isEmpty(apullMvItem.adm._native.desc)){
            mAppShortDesc.setText(apullMvItem.adm._native.desc);
        }

        // The name row collapses when app_name is empty.
        if(!TextUtils.isEmpty(apullMvItem.app_name)){
            mAppName.setText(apullMvItem.app_name);
            mAppName.setVisibility(View.VISIBLE);
        }else {
            mAppName.setVisibility(View.GONE);
        }

        if(mAppProgress!=null){
            if(apullMvItem.status < ApullConst.STATUS_TYPE_INSTALL){
                resetProgressStyle();
            }
            // Statuses not listed here leave the button label and fill unchanged.
            switch (apullMvItem.status){
                case ApullConst.STATUS_TYPE_DOWNLOAD:
                    // Jump-type ads (interaction_type 2) label the button as details instead of
                    // download; the canceled, deleted and failed states use the same choice.
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOADING:
                    mAppProgress.setText("0%", 0);
                    break;
                case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                    // For example, progress 42 shows "42%" with the bar filled to 42.
                    mAppProgress.setText(apullMvItem.progress + "%", apullMvItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                    // A paused download keeps the bar at its last progress and offers resume.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                // Statuses 9 to 12 swap in a different progress drawable and text color. Lower
                // statuses set the initView style back through resetProgressStyle.
                case ApullConst.STATUS_TYPE_INSTALL:
                    // Install states keep the bar at apullMvItem.progress and use a
                    // transparent-based drawable with a #eb9e18 fill plus common_font_color_7
                    // text.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case ApullConst.STATUS_TYPE_INSTALLING:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullMvItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                    // Once installed, the button offers to open the app.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullMvItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }
    }



    private void resetProgressStyle(){
        // Uses the same theme-or-default color rule as initView but resets only the text color and
        // progress drawable; the background set in initView is left alone.
        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        if(color == 0){
            color = getResources().getColor(R.color.common_font_color_4);
        }
        mAppProgress.setTextColor(color);
        mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true));
    }

    private void updateThemeColor(){
        // A zero result keeps the color from the layout XML; the same holds for the second-level
        // color below.
        int titleColor= ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        if(titleColor!=0){
            mAppName.setTextColor(titleColor);
        }

        int secLevelColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        if(secLevelColor!=0){
            mAppShortDesc.setTextColor(secLevelColor);
        }

    }



    /**
     * Left empty, so theme changes after binding do not restyle the card.
     */
    @Override
    public void onThemeChanged() {

    }

    @Override
    public ApullTemplateBase getTemplate() {
        // Returns null until updateView has bound a template.
        return mTemplateApullMv;
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    @Override
    public void updateDownloadStatus() {
        // Posting moves the redraw onto mHandler's thread; the status is read when the Runnable
        // runs, not when it is posted.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // An install-finished status runs handleAppInstalled before the button text is
                // refreshed.
                if( apullMvItem.status ==  ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
                    handleAppInstalled();
                }
                updateText();
            }
        });
    }


    /**
     * Set by registerActionListener; while null, clicks skip the splash callback.
     */
    SplashAction splashAction;
    @Override
    public void registerActionListener(SplashAction action) {
        this.splashAction = action;
    }

    @Override
    public int getSplashType() {
        // Always reports type 1 to SplashInterface callers.
        return 1;
    }
}
