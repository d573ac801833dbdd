/*
 * Shows a video-style ad card for one app: an image, the app name, a short description and a
 * download button whose label and fill follow the item's download or install status. updateView
 * binds a TemplateApullMv, copies its default item into the shared apullMvItem, then applies theme
 * colours, text, image and click handling in that order. initView styles the button from the scene
 * theme and registers the container with DownloadSatusManager. Later status changes arrive through
 * updateDownloadStatus, which reruns updateText on mHandler.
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
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ContainerApullMvVideoAd extends ContainerApullMvBase {
    private TextProgressBar mAppProgress; //下载按钮
    private ImageView mDefaultImage; //图片展示
    private TextView mAppName; //app name
    private TextView mAppShortDesc; //desc
    public ContainerApullMvVideoAd(Context context, ApullTemplateBase templateApullBase) {
        super(context, templateApullBase);
    }

    @Override
    public void initView(ApullTemplateBase templateApullBase) {
        // Passing this as the root attaches the inflated layout to this container, so the
        // findViewById calls below search its children.
        inflate(getContext(), R.layout.newssdk_container_apull_app_videoad, this);
        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_vad);
        mAppName = (TextView) findViewById(R.id.app_name_vad);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_vad);
        //根据主题色更改button背景色
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_vad);
        // A theme colour of 0 means no override. The default font colour 4 styling is applied
        // first and is replaced at the check below only when the colour is non-zero.
        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(),sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        // The background and progress drawables share a 4dp corner size converted to pixels. The
        // progress one also passes the #14000000 colour and true.
        Drawable stateNormal = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(stateNormal);
        Drawable stateDefault = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(stateDefault);

        // The text size is given in pixels converted from 12dp, not in sp.
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(),12));
        if(color != 0) {
            mAppProgress.setTextColor(color);
            mAppProgress.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, 0, false));
            mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true));
        }

        // Registering lets DownloadSatusManager call updateDownloadStatus on this container when
        // the item's status changes.
        DownloadSatusManager.register(ContainerApullMvVideoAd.this);
    }

    @Override
    public void updateView(ApullTemplateBase templateApullBase) {
        // Null templates and templates that are not TemplateApullMv are ignored, and the view
        // keeps whatever it showed before.
        if (!(templateApullBase != null && templateApullBase instanceof TemplateApullMv)) {
            return;
        }
        // Only the same instance is skipped. A different TemplateApullMv object with identical
        // content still goes through the full refresh below.
        if (templateApullBase == mTemplateApullMv) {
            return;
        }
        setVisibility(VISIBLE);
        mTemplateApullMv = (TemplateApullMv) templateApullBase;
        // apullMvItem is read by every update helper and by the click listener, so it must be set
        // before any of them run.
        apullMvItem = mTemplateApullMv.getDefaultItem();
        mAppProgress.setVisibility(VISIBLE);
        updateThemeColor();
        updateText();
        updateImage();
        // Each newly bound template installs a fresh card listener and reinitialises the download
        // button.
        addClickListener();
    }

    private void addClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean clickResult = false;
                // The deep link is tried only when an interaction object exists and its deeplink
                // is non-empty.
                if (apullMvItem.interaction_object != null && !TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
                    clickResult = ApullActionJump.handleDeepLink(getContext(), apullMvItem.interaction_object.deeplink, apullMvItem.deeplink_pkgname);
                    // When the deep link succeeds, the click is reported to both report paths,
                    // plus an opened report for interaction type 3. The return then skips
                    // handleAppClick. A failed deep link sends no report here and falls through to
                    // the check below.
                    if(clickResult) {
                        //item点击上报
                        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
                        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);

                        if(apullMvItem.interaction_type ==3){
                            ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);
                        }

                        return;
                    }
                }
                // When the deep link is absent or fails, only interaction type 3 reacts to a card
                // click. Other types do nothing here, and the button's own clicks are set up by
                // initDownloadButton.
                if(apullMvItem.interaction_type ==3) {
                    handleAppClick(ApullContainerBase.CLICKTYPE.TYPE_IMAGE );
                }

            }
        });

        //处理ButtonClick
        initDownloadButton(mAppProgress);
    }


    private void updateImage() {
        // The image is touched only for adm_type 3 with a native block. In every other case it
        // keeps what the previous item showed.
        if(apullMvItem.adm_type ==3 && apullMvItem.adm !=null && apullMvItem.adm._native != null) {
            try {
                // A non-null img and a non-empty logo are both required before the logo URL is
                // loaded. Otherwise a flat colour drawable replaces the image.
                if(mDefaultImage != null &&  apullMvItem.adm._native.img != null  &&!TextUtils.isEmpty(apullMvItem.adm._native.logo)){
                    String imageUrl = apullMvItem.adm._native.logo;
                    // getTemplate returns the template bound in updateView, so the scene and
                    // subscene passed to the loader are the current item's.
                    ImageLoaderWrapper.getInstance().displayImage(imageUrl, mDefaultImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext())
                            ,getTemplate().rootScene,getTemplate().rootSubscene);
                } else if(mDefaultImage != null) {
                    ColorDrawable drawable = new ColorDrawable(0x99E8E8E8);
                    mDefaultImage.setImageDrawable(drawable);
                }
            } catch (Exception e) {
            }
        }
    }

    //更新描述、应用名及下载按钮状态
    final void updateText() {

        // The description is overwritten only when non-empty. An empty desc leaves the previous
        // item's text on screen.
        if(mAppShortDesc != null && apullMvItem.adm != null && apullMvItem.adm._native != null) {
            if (!TextUtils.isEmpty(apullMvItem.adm._native.desc)) {
                mAppShortDesc.setText(apullMvItem.adm._native.desc);
            }
        }

        // Unlike the description, an empty app name hides the view instead of keeping old text.
        if (!TextUtils.isEmpty(apullMvItem.app_name)) {
            mAppName.setText(apullMvItem.app_name);
            mAppName.setVisibility(VISIBLE);
        } else {
            mAppName.setVisibility(GONE);
        }

        if(mAppProgress != null) {

            // Statuses that fall between the two constants, inclusive, first get the theme
            // progress style back. This undoes styling left by an install status shown earlier.
            if (apullMvItem.status >= ApullConst.STATUS_TYPE_DOWNLOAD && apullMvItem.status <= ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED) {
                resetProgressStyle();
            }
            // The second setText argument is the fill level. For example, UPDATE_PROGRESS with
            // progress 45 shows "45%" filled to 45, while the not-started, canceled, deleted and
            // failed states show a label at 0.
            switch (apullMvItem.status) {
                case ApullConst.STATUS_TYPE_DOWNLOAD:
                    // Interaction type 2 shows the detail label instead of the download label. The
                    // canceled, deleted and failed cases repeat this choice.
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOADING:
                    mAppProgress.setText("0%", 0);
                    break;
                case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                    mAppProgress.setText(apullMvItem.progress + "%", apullMvItem.progress);
                    break;
                // Paused keeps the last progress as the fill and shows the resume label.
                case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download),0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download),0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                    if(apullMvItem.interaction_type == 2){
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_detail), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download),0);
                    }
                    break;
                case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),0);
                    break;
                case ApullConst.STATUS_TYPE_INSTALL:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),apullMvItem.progress);

                    // Statuses 9 to 12 replace the progress drawable and text colour. Statuses 1
                    // to 8 set them back to the theme defaults through resetProgressStyle.
                    Drawable stateNormal = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(stateNormal);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));

                    break;
                case ApullConst.STATUS_TYPE_INSTALLING:
                    // Installing keeps the last progress value as the fill but changes only the
                    // label from the install status.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing),apullMvItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));


                    break;
                case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),apullMvItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                // Install finished labels the button as open, with the same install styling.
                case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open),apullMvItem.progress);
                    mAppProgress.setProgressDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false));
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }

    }


    private void resetProgressStyle() {
        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        // When the theme gives 0, this falls back to font colour 4, matching initView. The
        // background drawable set in initView is left unchanged.
        int c = color != 0 ? color : getResources().getColor(R.color.common_font_color_4);
        mAppProgress.setTextColor(c);
        Drawable stateDefault = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), c, Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(stateDefault);
    }

    private void updateThemeColor() {
        // Title and secondary-level theme colours are applied only when non-zero. Otherwise the
        // layout's colours stay.
        int color = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        if (color != 0) {
            mAppName.setTextColor(color);
        }
        int color2 = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        if (color2 != 0) {
            mAppShortDesc.setTextColor(color2);
        }
    }

    @Override
    public ApullTemplateBase getTemplate() {
        return mTemplateApullMv;
    }


    @Override
    public void updateDownloadStatus() {
        // The refresh is posted to mHandler, so the view is updated on that handler's thread
        // rather than on the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // For install finished, handleAppInstalled runs before updateText relabels the
                // button.
                if(apullMvItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED){
                    handleAppInstalled();
                }
                //修改进度条进度及状态
                updateText();
            }
        });
    }

    /**
     * Image-enable changes have no effect on this card.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
    }

    /**
     * Theme changes are not reapplied here. Theme colours are set only in initView, updateView and
     * resetProgressStyle.
     */
    @Override
    public void onThemeChanged() {
    }
}
