/*
 * Inflates a full-screen, exit, interstitial or splash ad layout into a caller-supplied parent,
 * chosen by an integer style. It then looks up the child views that callers fill through the
 * getters. Not every layout defines every id, so the setup steps guard against lookups that return
 * null. setIvAdLogo shows a source-specific logo, which starts hidden.
 */
package com.qihoo.msadsdk.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo360.newssdk.R;

public class CommAdSplashView {

    private ViewGroup mParentView;

    private TextView tvAppDesc;
    private TextView tvAdDesc;
    private TextView tvAdTitle;
    private TextView mTvBtn;

    private ImageView mImageAd;
    private ImageView ivAdAppIcon;
    private ImageView ivAdclose;
    private ImageView ivAdLogo;

    /**
     * 构造方法，填充需要加载的广告view
     *
     * @param context
     * @param layout
     */
    public CommAdSplashView(Context context, View layout, int adStyle) {
        // Styles 0 to 5 each map to one layout: 0 full screen, 1 exit, 2 splash, and 3, 4 and 5
        // their landscape versions. Any other value leaves 0, which names no layout, so inflation
        // fails.
        int layoutResId = 0;

        switch (adStyle) {
            case 0:
                layoutResId = R.layout.activity_full_screen_adview;
                break;
            case 4:
                layoutResId = R.layout.activity_insert_screen_adview_landscape;
                break;
            case 1:
                layoutResId = R.layout.activity_full_screen_exit_adview;
                break;
            case 5:
                layoutResId = R.layout.activity_full_screen_exit_adview_landscape;
                break;
            case 2:
                layoutResId = R.layout.activity_splash_adview;
                break;
            case 3:
                layoutResId = R.layout.activity_splash_adview_landscape;
                break;
        }
        // Inflating into a non-null root attaches the views to layout and returns layout, so the
        // lookups search the whole parent. The cast requires layout to be a ViewGroup.
        View root = LayoutInflater.from(context).inflate(layoutResId, (ViewGroup) layout);

        mParentView = (ViewGroup) root.findViewById(R.id.rl_ad_root_layout);
        mImageAd = (ImageView) root.findViewById(R.id.splashad_imageView);
        ivAdAppIcon = (ImageView) root.findViewById(R.id.iv_ad_app_icon);
        mTvBtn = (TextView) root.findViewById(R.id.tv_btn);
        tvAdTitle = (TextView) root.findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView) root.findViewById(R.id.tv_app_desc);
        tvAdDesc = (TextView) root.findViewById(R.id.tv_game_ad_desc);
        ivAdclose = (ImageView) root.findViewById(R.id.iv_ad_close);
        ivAdLogo = (ImageView) root.findViewById(R.id.iv_ad_logo);
        // Each of these views may be null when the chosen layout lacks its id. That is why every
        // one is checked before use.
        if (tvAppDesc != null) {
            tvAppDesc.setText(null);
        }
        if (tvAdTitle != null) {
            tvAdTitle.setText(null);
        }
        if (tvAdDesc != null){
            tvAdDesc.setVisibility(View.GONE);
        }
        // Unlike the banner, the logo starts hidden and appears only when setIvAdLogo matches a
        // known source.
        if (ivAdLogo != null){
            ivAdLogo.setVisibility(View.GONE);
        }
    }


    public ViewGroup getmParentView() {
        return mParentView;
    }

    public ImageView getmImageAd() {
        return mImageAd;
    }


    public ImageView getIvAdAppIcon() {
        return ivAdAppIcon;
    }


    public TextView getTvAdTitle() {
        return tvAdTitle;
    }

    public TextView getTvAppDesc() {
        return tvAppDesc;
    }


    public TextView getmTvBtn() {
        return mTvBtn;
    }

    public TextView getTvAdDesc() {
        return tvAdDesc;
    }

    public ImageView getIvAdclose() {
        return ivAdclose;
    }


    /**
     * GDT_NATIVE, TOUTIAONVV and WSKP_COOPEN each get a drawable, and the logo then becomes
     * visible. Any other source, a null source, or a layout without a logo leaves the logo hidden.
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
