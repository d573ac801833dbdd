/*
 * Renders the app advertisement shown at the end of a reward video: an icon, a title, a
 * description, an optional large background image and an action button. initView inflates one
 * fixed layout, hides the progress bar and background image, styles the bar from the scene theme
 * and registers with DownloadSatusManager. updateView binds a TemplateApullApp, labels the button
 * from form_type and status, then fills text and images and wires the button click. Status changes
 * go through updateStatusInUi, which reruns updateText via mHandler. The progress bar stays
 * hidden, so the visible effect of a status change is mainly the button label.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ContainerApullAppRewardVideoEndAd extends ContainerApullAppBase implements SplashInterface {

    private ImageView mDefaultImage;
    private TextView mAppName;
    private TextView mAppShortDesc;
    private TextProgressBar mAppProgress;

    private TextView    mTvBtn;
    private ImageView   ivVideoBg;
    
    /**
     * Set by registerActionListener and null until then. A button click with no listener still
     * runs the base-class click handling.
     */
    SplashAction splashAction;

    public ContainerApullAppRewardVideoEndAd(Context context, ApullTemplateBase base) {
        super(context, base);
    }

    @Override
    public void initView(ApullTemplateBase base) {

        inflate(getContext(), R.layout.newssdk_container_apull_app_video_end_ad, this);

        mDefaultImage = findViewById(R.id.iv_rewardvideo_end_icon);
        mAppName = findViewById(R.id.tv_app_ad_title);
        mAppShortDesc = findViewById(R.id.tv_app_desc);
        mTvBtn = findViewById(R.id.tv_btn);
        mAppProgress = findViewById(R.id.app_progress_vad);
        ivVideoBg = findViewById(R.id.iv_video_bg);
        // Both views start hidden. No code here shows the progress bar again, and the background
        // image is shown only when a large image URL is bound.
        mAppProgress.setVisibility(GONE);
        ivVideoBg.setVisibility(GONE);
        // Zero means the scene defines no ad color, so the bar keeps the common_font_color_4
        // styling set just below.
        int colorAdvert = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable bg =  BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(bg);
        Drawable progress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progress);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        if (colorAdvert != 0) {
            mAppProgress.setTextColor(colorAdvert);
            mAppProgress.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), colorAdvert, 0, false));
            mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), colorAdvert, Color.parseColor("#14000000"), true));
        }

        // Registers this view with DownloadSatusManager once for each initView call.
        DownloadSatusManager.registerDef(this);
    }

    @Override
    public void updateView(ApullTemplateBase base) {
        // This is an identity check. Binding the same template object again does nothing, while a
        // different object with equal contents is bound afresh.
        if (base == null || !(base instanceof TemplateApullApp) || base == templateApullApp) {
            return;
        }
        this.setVisibility(VISIBLE);
        templateApullApp = (TemplateApullApp) base;
        apullAppItem = templateApullApp.getDefaultAppItem();
        // The bar is hidden again on every bind, and the button carries the action label instead.
        mAppProgress.setVisibility(GONE);
        // Sets the initial button label. form_type 1 gets the look-info text; form_type 0 gets the
        // install text when the download is finished and the download-now text otherwise; any
        // other form_type keeps the layout's label. updateText runs next and can overwrite it, so
        // a form_type 1 item at STATUS_TYPE_INSTALL_FINISHED ends up showing the open label.
        if(apullAppItem.form_type == 1){
            mTvBtn.setText(getContext().getString(R.string.newssdk_mv_lookinfo));
        }else if(apullAppItem.form_type == 0){
            if(apullAppItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED){
                mTvBtn.setText(getContext().getString(R.string.newssdk_app_download_install));
            }else{
                mTvBtn.setText(getContext().getString(R.string.newssdk_app_download_immediately));
            }
        }
        updateText();
        updateImage();
        addClickListener();
    }

    private void addClickListener() {
        // Only the button reacts to clicks, not the whole card. The base-class banner click
        // handling runs before the splash listener is told.
        mTvBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickWithBannerClick();
                if (splashAction!=null) {
                    splashAction.onClick();
                }
            }
        });
    }

    private void updateImage() {
        // A missing large_image_url leaves ivVideoBg as it was: hidden after initView, or still
        // showing an earlier template's image.
        if (!TextUtils.isEmpty(apullAppItem.large_image_url)) {
            setVideoBg(apullAppItem.large_image_url);
        }
        if (!TextUtils.isEmpty(apullAppItem.image_url)) {
            mDefaultImage.setVisibility(VISIBLE);
            String file_url = apullAppItem.image_url;
            ImageLoaderWrapper.getInstance().displayImage(file_url, mDefaultImage, new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6)).build());
        } else if(mDefaultImage!=null){
            ColorDrawable cd = new ColorDrawable(0x99e8e8e8);
            mDefaultImage.setImageDrawable(cd);
        }
    }

	/**
	 * An empty url leaves the view untouched. Otherwise the view is made visible as soon as the
	 * load is started, before the image has arrived.
	 */
	private void setVideoBg(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoaderWrapper.getInstance().displayImage(url, ivVideoBg,
					ImageDownloaderConfig.getDefaultBannerOptions(getContext()));
			ivVideoBg.setVisibility(VISIBLE);
		}
	}

    final void updateText() {
        // An empty long_desc keeps whatever description text is already shown.
        if (TextUtils.isEmpty(apullAppItem.long_desc) == false) {
            mAppShortDesc.setText(apullAppItem.long_desc);
        }
        if (TextUtils.isEmpty(apullAppItem.app_name) == false) {
            mAppName.setText(apullAppItem.app_name);
            mAppName.setVisibility(VISIBLE);
        } else {
            mAppName.setVisibility(GONE);
        }
        // The hidden bar's label and fill still track the status, as on the full card. There is no
        // resetProgressStyle step here, so colors set by the install cases stay if the status
        // later drops to a download-phase value.
        if (mAppProgress != null) {
            switch (apullAppItem.status) {
                case ApullConst.STATUS_TYPE_DOWNLOAD:
                    if (apullAppItem.form_type == 1) {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOADING:
                    mAppProgress.setText("0%", 0);
                    break;
                case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                    mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                    if (apullAppItem.form_type == 1) {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                    if (apullAppItem.form_type == 1) {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                    if (apullAppItem.form_type == 1) {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    }else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                // Only the finished-download, install and installed statuses change the button
                // label here. Every other status leaves the label as updateView or an earlier call
                // set it.
                case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    mTvBtn.setText(getContext().getString(R.string.newssdk_app_download_install));
                    break;
                // From here on, each install-phase case swaps in a fixed-color fill drawable and
                // common_font_color_7 text, replacing the theme styling from initView.
                case ApullConst.STATUS_TYPE_INSTALL:
                    mTvBtn.setText(getContext().getString(R.string.newssdk_app_download_install));
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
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
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    mTvBtn.setText(getContext().getString(R.string.newssdk_app_open));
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
    public void onThemeChanged() {
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }

    @Override
    public void updateStatusInUi() {
        // Uses the base class's mHandler rather than the view's own post. When the install has
        // finished, handleAppInstalled runs before the labels are refreshed.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if(apullAppItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED){
                    handleAppInstalled();
                }
                updateText();
            }
        });
    }
    
	@Override
	public void registerActionListener(SplashAction action) {
		// Each call replaces the previously stored listener, and null clears it.
		splashAction = action;
		
	}

	@Override
	public int getSplashType() {
		return 1;
	}
}
