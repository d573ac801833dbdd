/*
 * Renders one app advertisement card for a reward-video splash: an icon, the app name, a
 * description, and a text progress bar whose label and fill follow the item's download and install
 * status. initView inflates a portrait or landscape layout, styles the bar from the scene theme
 * and registers the view with DownloadSatusManager; unRegisterDownLoadListener undoes that
 * registration. updateView binds a TemplateApullApp, fills text and image, makes the whole card
 * clickable and reports page views. Status changes go through updateStatusInUi, which reruns
 * updateText on the UI thread and reads apullAppItem, so updateView must have bound an item before
 * that is called.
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
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ContainerApullAppRewardVideoAd extends ContainerApullAppBase implements SplashInterface {

    private ImageView mDefaultImage;
    private TextView mAppName;
    private TextView mAppShortDesc;
    private TextProgressBar mAppProgress;
    
    /**
     * Set by registerActionListener and null until then. While it is null, clicks still run the ad
     * handling but no splash listener is notified.
     */
    SplashAction splashAction;
    

    public ContainerApullAppRewardVideoAd(Context context, ApullTemplateBase base) {
        super(context, base);
    }

    @Override
    public void initView(ApullTemplateBase base) {
        // A null template falls back to the portrait layout; only a template with isLandScape set
        // picks the landscape one. Both layouts must contain the four view ids looked up below,
        // because the results are used without null checks.
        if (base==null || !base.isLandScape) {
            inflate(getContext(), R.layout.newssdk_container_apull_reward_videoad, this);
        }else{
            inflate(getContext(), R.layout.newssdk_container_apull_reward_videoad_landscape, this);
        }
        mDefaultImage = findViewById(R.id.app_default_image_vad);
        mAppName = findViewById(R.id.app_name_vad);
        mAppShortDesc = findViewById(R.id.app_short_desc_vad);
        mAppProgress = findViewById(R.id.app_progress_vad);
        // Zero from this lookup means the scene defines no ad color. The bar then keeps the
        // common_font_color_4 styling applied next.
        int colorAdvert = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable bg =  BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(bg);
        Drawable progress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progress);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        // A nonzero theme color overrides the text, background and progress drawable. The
        // background set here is not touched again by resetProgressStyle or updateText.
        if (colorAdvert != 0) {
            mAppProgress.setTextColor(colorAdvert);
            mAppProgress.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), colorAdvert, 0, false));
            mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), colorAdvert, Color.parseColor("#14000000"), true));
        }
        // Registers the view once per initView call. It stays registered until
        // unRegisterDownLoadListener is called.
        DownloadSatusManager.registerDef(this);
    }
    
    public void unRegisterDownLoadListener(){
        DownloadSatusManager.unRegisterDef(this);
    }

    @Override
    public void updateView(ApullTemplateBase base) {
        // This is an identity check. Binding the same template object again does nothing, so
        // repeated calls neither rebuild the card nor send the page-view reports twice. A
        // different object with equal contents still goes through.
        if (base == null || !(base instanceof TemplateApullApp) || base == templateApullApp) {
            return;
        }
        this.setVisibility(VISIBLE);
        templateApullApp = (TemplateApullApp) base;
        // The default item becomes the single source that updateText, updateImage and the click
        // handler read. It is replaced only when a different template is bound.
        apullAppItem = templateApullApp.getDefaultAppItem();
        mAppProgress.setVisibility(VISIBLE);
        updateThemeColor();
        updateText();
        updateImage();
        addClickListener();
        // Both page-view reports fire once for each distinct template bound, after the card has
        // been filled.
        ApullReportManager.reportApullSspAppPv(getContext(), templateApullApp);
        ApullReportManager.reportApullDjAppPv(getContext(), templateApullApp);
    }
    
    /**
     * Gives statuses ordered below STATUS_TYPE_INSTALL the default look, using the theme ad color
     * or common_font_color_4 when that is zero. It mirrors the initView styling except for the
     * background, which stays as initView left it.
     */
    private void resetProgressStyle() {
        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        if (color == 0) {
            color = getResources().getColor(R.color.common_font_color_4);
        }
        mAppProgress.setTextColor(color);
        Drawable progress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progress);
    }

    private void addClickListener() {
        // The listener is set on the whole container, so a tap anywhere on the card counts, not
        // just on the progress bar.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // form_type 0 takes the app path with TYPE_BUTTON and 1 takes the ad path. Any
                // other value runs neither, but the splash listener is still told of the click.
                if (apullAppItem.form_type == 0) {
                    handleAppClick(TYPE_BUTTON);
                }else if(apullAppItem.form_type == 1){
                    handleAdClick();
                }
                if (splashAction!=null) {
                    splashAction.onClick();
                }
            }
        });
    }

    private void updateImage() {
        // When image_url is empty, the icon keeps its current visibility and gets a flat color
        // placeholder instead. A loaded image is drawn with RoundedBitmapDisplayer's 6-pixel
        // corner radius.
        if (!TextUtils.isEmpty(apullAppItem.image_url)) {
            mDefaultImage.setVisibility(VISIBLE);
            String file_url = apullAppItem.image_url;
            ImageLoaderWrapper.getInstance().displayImage(file_url, mDefaultImage, new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(6)).build());
        } else if(mDefaultImage!=null){
            ColorDrawable cd = new ColorDrawable(0x99e8e8e8);
            mDefaultImage.setImageDrawable(cd);
        }
    }

    final void updateText() {
        // An empty long_desc leaves whatever text the description view already shows, for example
        // text from a previously bound item.
        if (TextUtils.isEmpty(apullAppItem.long_desc) == false) {
            mAppShortDesc.setText(apullAppItem.long_desc);
        }
        if (TextUtils.isEmpty(apullAppItem.app_name) == false) {
            mAppName.setText(apullAppItem.app_name);
            mAppName.setVisibility(VISIBLE);
        } else {
            mAppName.setVisibility(GONE);
        }
        if (mAppProgress != null) {
            if (apullAppItem.status < ApullConst.STATUS_TYPE_INSTALL) {
                resetProgressStyle();
            }
            // Each case sets the label and, through setText's second argument, the fill. For
            // example, STATUS_TYPE_UPDATE_PROGRESS with progress 37 shows "37%" filled to 37,
            // while STATUS_TYPE_DOWNLOADING always shows "0%" at 0 whatever progress holds. A
            // status that matches no case leaves the previous label.
            switch (apullAppItem.status) {
                case ApullConst.STATUS_TYPE_DOWNLOAD:
                    // A form_type 1 item shows the detail label instead of the download label. The
                    // canceled, deleted and failed cases below repeat this choice, and all four
                    // reset the fill to 0.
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
                    // The fill stays at the progress already reached, but the resume label
                    // replaces the percentage.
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
                case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case ApullConst.STATUS_TYPE_INSTALL:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    // Statuses 9–12 replace the progress drawable and text color set in initView;
                    // lower statuses restore them through resetProgressStyle above.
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
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }
    }

    private void updateThemeColor() {
        // Each theme color is applied only when it is nonzero; otherwise the text keeps its layout
        // color.
        int titleColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        if (titleColor != 0) {
            mAppName.setTextColor(titleColor);
        }
        int secondLevelColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        if (secondLevelColor != 0) {
            mAppShortDesc.setTextColor(secondLevelColor);
        }
    }

    @Override
    public ApullTemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * This is empty, so a theme change after initView does not restyle the card.
     */
    @Override
    public void onThemeChanged() {
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }
    
    @Override
    public void updateStatusInUi() {
        // Posting to the view's own queue runs the refresh on the UI thread, so this can be called
        // from any thread. On a finished install, handleAppInstalled runs before the labels are
        // refreshed.
        post(new Runnable() {
            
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
		splashAction = action;
	}

	@Override
	public int getSplashType() {
		return 1;
	}
}
