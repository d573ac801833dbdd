/*
 * Shows the end card of a reward video ad: an app icon, title, description, optional background
 * image, an action button, and a progress bar whose label follows the app's download and install
 * state. initView inflates the layout, styles the progress bar from the scene theme, and registers
 * the view with DownloadSatusManager. updateView binds a TemplateApullMv and stores its default
 * item in apullMvItem, which every later method reads, so updateText, updateDownloadStatus and the
 * click handler all need updateView to have bound a template first. A button click tries the
 * item's deeplink and otherwise falls back to app or jump handling, then notifies any registered
 * SplashAction.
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

/**
 * Implements SplashInterface so a splash host can register a click listener and read a fixed
 * splash type.
 */
public class ContainerApullMvRewardVideoEndAd extends ContainerApullMvBase implements SplashInterface{

    private ImageView mDefaultImage;
    private TextView mAppName;
    private TextView mAppShortDesc;
    private TextView mTvBtn;
    /**
     * Hidden in both initView and updateView, yet updateText still rewrites its label and
     * drawables for every listed status.
     */
    private TextProgressBar mAppProgress;

    /**
     * Stays hidden until setVideoBg receives a non-empty URL.
     */
    private ImageView ivVideoBg;

    /**
     * Null until registerActionListener is called; the click handler checks for null before using
     * it.
     */
    SplashAction splashAction;
    public ContainerApullMvRewardVideoEndAd(Context context, ApullTemplateBase template) {
        super(context,template);
    }

    @Override
    public void initView(ApullTemplateBase template) {
        // Passing this as root attaches the inflated children directly to this container, so the
        // findViewById calls below search its own subtree.
        inflate(getContext(), R.layout.newssdk_container_apull_app_video_end_ad, this);

        mDefaultImage = (ImageView)this.findViewById(R.id.iv_rewardvideo_end_icon);
        mAppName = (TextView)this.findViewById(R.id.tv_app_ad_title);
        mAppShortDesc = (TextView)this.findViewById(R.id.tv_app_desc);
        mTvBtn = (TextView)this.findViewById(R.id.tv_btn);
        mAppProgress = (TextProgressBar)this.findViewById(R.id.app_progress_vad);

        ivVideoBg = (ImageView)this.findViewById(R.id.iv_video_bg);
        mAppProgress.setVisibility(GONE);
        ivVideoBg.setVisibility(GONE);
        // A result of 0 means the scene has no theme color, and the common_font_color_4 styling
        // built next is kept.
        int mainColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(),sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        // The background drawable is built with fill 0 and flag false, while the progress drawable
        // below uses the #14000000 overlay and flag true; both have 4dp corners.
        Drawable bg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(bg);
        Drawable select = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(select);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(),12));
        // With a theme color, both drawables are rebuilt in that color, replacing the defaults set
        // just above.
        if(mainColor!=0){
            mAppProgress.setTextColor(mainColor);
            bg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), mainColor, 0, false);
            mAppProgress.setBackgroundDrawable(bg);
            select = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), mainColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(select);
        }

        DownloadSatusManager.registerDef(this);
    }


    @Override
    public void updateView(ApullTemplateBase template) {
        // Skips null, non-TemplateApullMv templates and the template already bound, so calling
        // again with the same instance changes nothing, not even visibility.
        if (template != null && template instanceof TemplateApullMv && template != mTemplateApullMv) {
            this.setVisibility(VISIBLE);
            mTemplateApullMv = (TemplateApullMv)template;
            apullMvItem = mTemplateApullMv.getDefaultItem();

            mAppProgress.setVisibility(GONE);
            // Type 2 shows the look-info label and type 3 shows install or download-now depending
            // on status; any other type leaves the button text from the layout or the previous
            // binding.
            if(apullMvItem.interaction_type==2){
                mTvBtn.setText(this.getContext().getString(R.string.newssdk_mv_lookinfo));
            }else if(apullMvItem.interaction_type==3){
                if(apullMvItem.status==ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED){
                    mTvBtn.setText(this.getContext().getString(R.string.newssdk_app_download_install));
                }else {
                    mTvBtn.setText(this.getContext().getString(R.string.newssdk_app_download_immediately));
                }
            }
            // Runs after the button text is set because updateText overwrites it for the finished,
            // install and install-finished statuses.
            updateText();
            updateImage();
            // A new listener replaces the old one on each binding; it reads the fields at click
            // time, so it always acts on the currently bound item.
            addClickListener();
        }
    }

    private void addClickListener(){
        mTvBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deeplink path wins only when interaction_object exists, the deeplink is
                // non-empty and handleDeepLink returns true; it then sends both click reports,
                // plus the opened report for type 3, and returns without notifying splashAction.
                if(apullMvItem.interaction_object != null && !TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)&& ApullActionJump.handleDeepLink(getContext(),apullMvItem.interaction_object.deeplink,apullMvItem.deeplink_pkgname)){
                    ApullReportManager.reportApullSspMvClick(getContext(),mTemplateApullMv);
                    ApullReportManager.reportApullMvClick(getContext(),mTemplateApullMv);

                    if(apullMvItem.interaction_type==3){
                        ApullReportManager.reportApullSspMvOpened(getContext(),mTemplateApullMv);
                    }
                    return;
                }
                // Fallback when no deeplink opened: type 3 goes to app handling as an image click
                // and type 2 to the jump handler, while other types do nothing here but still
                // notify splashAction.
                if(apullMvItem.interaction_type==3){
                    handleAppClick(ApullContainerBase.CLICKTYPE.TYPE_IMAGE);
                }else if(apullMvItem.interaction_type==2){
                    handleAdjumpClick();
                }
                if(splashAction != null){
                    splashAction.onClick();
                }
            }
        });
    }

    private void updateImage() {
        // Only native ads (adm_type 3 with a native object) set images; for any other item the
        // icon and background keep whatever they showed before.
        if(apullMvItem.adm_type == 3 && apullMvItem.adm!=null&& apullMvItem.adm._native!=null){
            try{
                if(apullMvItem.adm._native.img!=null){
                    setVideoBg(apullMvItem.adm._native.img.url);
                }
                // The icon loads only when both the native image object and a non-empty logo
                // exist; otherwise a translucent placeholder color fills the icon view.
                if (mDefaultImage != null && apullMvItem.adm._native.img != null && !TextUtils.isEmpty(apullMvItem.adm._native.logo)) {
                    String imgUrl = apullMvItem.adm._native.logo;
                    ImageLoaderWrapper.getInstance().displayImage(imgUrl, mDefaultImage,
                            ImageDownloaderConfig.getRoundedIconOptions(getContext(), 16));
                }else if(mDefaultImage!=null){
                    ColorDrawable colorDrawable = new ColorDrawable(0x99E8E8E8);//灰色背景
                    mDefaultImage.setImageDrawable(colorDrawable);
                }
            }catch (Exception e){}
        }
    }
    private void setVideoBg(String imgUrl) {
        if(!TextUtils.isEmpty(imgUrl)){
            ImageLoaderWrapper.getInstance().displayImage(imgUrl, ivVideoBg , ImageDownloaderConfig.getDefaultBannerOptions(getContext()));
            ivVideoBg.setVisibility(VISIBLE);
        }
    }

    final void updateText() {
        // The description changes only when the item has a non-empty one; otherwise the earlier
        // text remains.
        if(mAppShortDesc!=null&& apullMvItem.adm!=null&& apullMvItem.adm._native!=null&&!TextUtils.isEmpty(apullMvItem.adm._native.desc)){
            mAppShortDesc.setText(apullMvItem.adm._native.desc);
        }
        // An empty app name hides the title instead of showing a blank line.
        if(!TextUtils.isEmpty(apullMvItem.app_name)){
            mAppName.setText(apullMvItem.app_name);
            mAppName.setVisibility(View.VISIBLE);
        }else {
            mAppName.setVisibility(View.GONE);
        }
        if(mAppProgress!=null){
            // download status codes of the item
            switch (apullMvItem.status) {
                // DOWNLOAD, CANCELED, DELETED and FAILED all reset to the detail label for type 2,
                // or the download label otherwise, with zero fill; unlisted statuses leave the bar
                // unchanged.
                case ApullConst.STATUS_TYPE_DOWNLOAD:

                    if(apullMvItem.interaction_type==2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }

                    break;
                case ApullConst.STATUS_TYPE_DOWNLOADING:
                    mAppProgress.setText("0%", 0);
                    break;
                // Label and fill come from the same value, e.g. progress 45 gives "45%" with fill
                // 45.
                case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                    mAppProgress.setText(apullMvItem.progress + "%", apullMvItem.progress);
                    break;
                // Paused keeps the current fill and only swaps the label to resume.
                case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                    if(apullMvItem.interaction_type==2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                    if(apullMvItem.interaction_type==2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;

                case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                    if(apullMvItem.interaction_type==2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;


                // Also sets the button to install, so the button agrees with the bar.
                case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    mTvBtn.setText(getContext().getString(R.string.newssdk_app_download_install));
                    break;
                case ApullConst.STATUS_TYPE_INSTALL:
                    mTvBtn.setText(getContext().getString(R.string.newssdk_app_download_install));
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    // Install states swap the progress drawable for a solid #eb9e18 fill and
                    // switch the text color to common_font_color_7.
                    Drawable bg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(bg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case ApullConst.STATUS_TYPE_INSTALLING:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullMvItem.progress);
                    // bg is declared in the INSTALL case; Java scopes it to the whole switch, and
                    // it is assigned here before use because that declaration's initializer does
                    // not run on this path.
                    bg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(bg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    bg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(bg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                // Once installed, both the bar and the button switch to the open label.
                case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullMvItem.progress);
                    mTvBtn.setText(getContext().getString(R.string.newssdk_app_open));
                    bg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(bg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }

        }
    }

    @Override
    public void onImageEnableChange(boolean isImageModel) {

    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public ApullTemplateBase getTemplate() {
        // Returns null until updateView has bound a template.
        return mTemplateApullMv;
    }

    @Override
    public void updateDownloadStatus() {
        // The refresh is posted through mHandler instead of running directly, and it reads
        // apullMvItem when it runs, so it reflects the latest status.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(apullMvItem.status==ApullConst.STATUS_TYPE_INSTALL_FINISHED){
                    // Install completion is handled first, then the labels are refreshed for the
                    // new status.
                    handleAppInstalled();
                }
                updateText();
            }
        });
    }

    @Override
    public void registerActionListener(SplashAction splashAction) {
        // Replaces any earlier listener; passing null turns off the click notification.
        this.splashAction = splashAction;
    }

    @Override
    public int getSplashType() {
        return 1;
    }
}
