/*
 * Inflates one of four banner ad layouts into a caller-supplied parent, then looks up its child
 * views and sets their starting visibility. The layout depends on two static values read from
 * MSAdPlugin: the landscape flag and the banner style. Callers then fill the ad content through
 * the getters. setIvAdLogo replaces the logo image according to the ad source. The constructor
 * needs every looked-up id to exist in the chosen layout, because it calls methods on five of
 * those views without null checks.
 */
package com.qihoo.msadsdk.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo360.newssdk.R;

public class CommAdBannerView {

    private ViewGroup mParentView;
    private TextView tvAdTitle;
    private TextView tvAdBtn;
    private TextView tvAdLogo;

    private ImageView mAdImage;
    private ImageView ivAdLogo;
    private ImageView ivAdAppIcon;
    private ImageView ivAdClose;

    private RelativeLayout rlBannerInfo;
    private FrameLayout mBannerContainer;

    /**
     * 构造方法，填充需要加载的广告view
     *
     * @param context
     * @param layout
     */
    public CommAdBannerView(Context context, View layout) {
        View root;
        // Landscape selects the landscape layouts, and a banner style of exactly 2 selects the big
        // variant. Any other style value, such as 0 or 1, gets the regular layout. For example,
        // landscape with style 2 inflates comm_banner_adview_landscape_big.
        if (MSAdPlugin.isLandScape) {
            if (MSAdPlugin.sBanner_style == 2){
                // With a non-null root, inflate attaches the new views to that root and returns
                // the root itself, so the lookups below search the whole parent. The cast requires
                // layout to be a ViewGroup.
                root = LayoutInflater.from(context).inflate(R.layout.comm_banner_adview_landscape_big, (ViewGroup) layout);

            }else{
                root = LayoutInflater.from(context).inflate(R.layout.comm_banner_adview_landscape, (ViewGroup) layout);
            }
        } else {
            if (MSAdPlugin.sBanner_style == 2){
                root = LayoutInflater.from(context).inflate(R.layout.newssdk_banner_adview_big, (ViewGroup) layout);

            }else{
                root = LayoutInflater.from(context).inflate(R.layout.newssdk_banner_adview, (ViewGroup) layout);
            }
        }
        // Most ids come from the msadsdk R class, while the root layout and the logo come from the
        // newssdk R class.
        rlBannerInfo = (RelativeLayout) root.findViewById(com.qihoo.msadsdk.R.id.rl_banner_ad_head);
        mParentView = (ViewGroup) root.findViewById(R.id.rl_ad_root_layout);
        mAdImage = (ImageView) root.findViewById(com.qihoo.msadsdk.R.id.iv_bg_banner);
        ivAdClose = (ImageView) root.findViewById(com.qihoo.msadsdk.R.id.iv_ad_close);
        ivAdAppIcon = (ImageView) root.findViewById(com.qihoo.msadsdk.R.id.iv_banner_app_icon);
        tvAdTitle = (TextView) root.findViewById(com.qihoo.msadsdk.R.id.tv_banner_ad_title);
        tvAdBtn = (TextView) root.findViewById(com.qihoo.msadsdk.R.id.tv_banner_btn);
        tvAdLogo = (TextView)root.findViewById(com.qihoo.msadsdk.R.id.tv_banner_ad_logo);
        mBannerContainer = (FrameLayout) root.findViewById(com.qihoo.msadsdk.R.id.fl_banner_container);
        ivAdLogo = (ImageView) root.findViewById(R.id.iv_ad_logo);

        // Starting state: the image container and the big image are hidden, and the info header
        // and logo are shown. Callers make visible whichever parts they fill.
        mBannerContainer.setVisibility(View.GONE);
        mAdImage.setVisibility(View.GONE);
        rlBannerInfo.setVisibility(View.VISIBLE);
        ivAdLogo.setVisibility(View.VISIBLE);

        // Clears any text the layout gives the title, so the title stays empty until the caller
        // sets it.
        tvAdTitle.setText(null);

    }

    public ImageView getmAdImage() {
        return mAdImage;
    }


    public ImageView getIvAdAppIcon() {
        return ivAdAppIcon;
    }

    public ImageView getIvAdClose() {
        return ivAdClose;
    }


    public TextView getTvAdTitle() {
        return tvAdTitle;
    }

    public TextView getTvAdLogo() {
        return tvAdLogo;
    }

    public TextView getTvAdBtn() {
        return tvAdBtn;
    }

    public RelativeLayout getRlBannerInfo() {
        return rlBannerInfo;
    }

    public FrameLayout getmBannerContainer() {
        return mBannerContainer;
    }

    public ViewGroup getmParentView() {
        return mParentView;
    }

    /**
     * Only three sources map to a drawable. Any other source leaves resId at -1, so the logo keeps
     * the image the layout gave it and stays visible. A null source or a missing logo view does
     * nothing.
     */
    public void setIvAdLogo(MSSource source) {
        if (ivAdLogo != null && source != null) {
            int resId = -1;
            if (source == MSSource.GDT_NATIVE) {
                resId = R.drawable.icon_gdt_logo;
            } else if (source == MSSource.TOUTIAONVV) {
                resId = R.drawable.icon_chuanshanjia_logo;
            } else if (source == MSSource.WSKP_COOPEN) {
                resId = R.drawable.icon_ssp_logo;
            }
            if (resId != -1) {
                ivAdLogo.setImageResource(resId);
                ivAdLogo.setVisibility(View.VISIBLE);
            }
        }
    }

}
