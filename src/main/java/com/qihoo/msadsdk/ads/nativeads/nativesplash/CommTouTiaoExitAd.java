/*
 * Builds an exit-screen ad view. It requests one native interaction ad from the TT ad SDK and,
 * once the ad arrives, fills a CommAdSplashView with the ad's icon, title, description and first
 * image. The constructor runs init, which creates the layout and calls loadAD. The SDK then
 * reports to CommTouTiaoExitAdLoadListener, which stores the ad in ttNativeAd and calls showAD.
 * showAD places this view alone in the caller's container and wires the interaction, download and
 * skip listener classes, which reach back through the package-private fields mListener, mPosId,
 * mContext, ttNativeAd and mDismissed. Request failures and SDK errors end in AdListener.onNoAd.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.CommAdSplashView;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TTAdManagerHolder;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/***
 * 聚合广告推广类广告：穿山甲退屏广告
 */
public class CommTouTiaoExitAd extends RelativeLayout implements MSSPVI {

    /**
     * Set to true by the skip listener right after it forwards onAdDismissed; it is
     * package-private so that listener can write it.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    /**
     * Package-private because the load listener reads the context for its debug Toast and the
     * position id for MSAdConfig.markShowAD on error.
     */
    Context mContext;
    String mPosId;

    private AQuery mAQuery;
    private CommAdSplashView commAdSplashView;
    /**
     * Stays false until the last steps of a successful showAD; isAdLoaded returns it.
     */
    private boolean mIsLoaded; //是否已经加载过

    /**
     * Written by the load listener just before it calls showAD; while it is null, showAD returns
     * without doing anything.
     */
    TTNativeAd ttNativeAd;

    /**
     * May be null; every use here and in the listeners checks first, so a null listener just drops
     * the callbacks.
     */
    AdListener mListener;
    private String mAppId;
    private ViewGroup mContainer; //广告展示的父容器
    private View mSkipView;

    /**
     * The ids are stored before the null check. If context, container or skipView is null the
     * constructor only logs and returns, so no ad is requested, no callback fires and isAdLoaded
     * stays false.
     */
    public CommTouTiaoExitAd(Context context, ViewGroup container, View skipView, String appid, String posid,
                             AdListener adListener, int style) {
        super(context);
        mAppId = appid;
        mPosId = posid;
        if (context == null || container == null || skipView == null) {
            LogUtils.LogD("please check the params context|container|skipView");
            return;
        }

        init(context, container, skipView, adListener, style);
    }


    /**
     * Fields are assigned before initView and loadAD because initView reads mContext, and the
     * later showAD path needs mListener, mContainer, mSkipView and mAQuery.
     */
    private void init(Context context, ViewGroup container, View skipView, AdListener adListener, int style) {
        mContext = context;
        mContainer = container;
        mSkipView = skipView;
        mListener = adListener;

        mIsLoaded = false;
        initView();
        LogUtils.LogD("init:");
        mAQuery = new AQuery(this);
        // 加载广告
        loadAD();
    }

    private void initView() {
        // The layout is bound to this view as its parent, with a style code picked from
        // MSAdPlugin.isLandScape; the insert-screen ad passes different codes for the same two
        // cases.
        commAdSplashView = new CommAdSplashView(mContext, this, MSAdPlugin.isLandScape ? 5 : 1);
    }

    /**
     * 加载广告
     */
    private void loadAD() {
        // Any exception here is logged and reaches the listener as onNoAd(-1).
        try {
            TTAdManager ttAdManager = TTAdManagerHolder.getInstance(mContext, mAppId);
            TTAdNative ttAdNative = ttAdManager.createAdNative(mContext);
            // The slot uses the position id as code id, allows deep links, declares an accepted
            // image size of 1080 by 1920 and asks for the interaction native ad type.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
                    .build();
            // The outcome goes to the load listener, and only its success path calls showAD.
            ttAdNative.loadNativeAd(adSlot, new CommTouTiaoExitAdLoadListener(this));

            // Counted only when loadNativeAd returned without throwing; an exception skips this
            // report.
            ReportHelper.countReport("ad_tt_exit_request");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.LogD("CommTouTiaoExitAd Exception:" + e.toString());
            if (mListener != null)
                mListener.onNoAd(-1);
        }
    }


    /**
     * Precondition: the load listener has set ttNativeAd. If it has not, or if the constructor
     * skipped init, the method returns before touching the container.
     */
    public void showAD() {
        if (ttNativeAd == null || commAdSplashView == null) {
            return;
        }
        //加载logo
        if (ttNativeAd.getIcon() != null) {
            ImageLoaderWrapper.getInstance().displayImage(ttNativeAd.getIcon().getImageUrl(), commAdSplashView.getIvAdAppIcon(), ImageDownloaderConfig.getRoundedIconOptions(getContext(), 16));
        }
        //加载title
        mAQuery.id(commAdSplashView.getTvAdTitle().getId()).text(ttNativeAd.getTitle());
        //加载描述
        mAQuery.id(commAdSplashView.getTvAppDesc().getId()).text(ttNativeAd.getDescription());

        //加载大图
        if (ttNativeAd.getImageList() != null && ttNativeAd.getImageList().size() >= 1) {
            // Only the first image is shown; a null or empty list leaves the big image view
            // untouched.
            TTImage ttImage = ttNativeAd.getImageList().get(0);
            ImageLoaderWrapper.getInstance().displayImage(ttImage.getImageUrl(),
                    commAdSplashView.getmImageAd(), ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

            LogUtils.LogD("ttImage.getImageUrl()=" + ttImage.getImageUrl());
        }
        // The click list and the creative list hold the same two views, the big image and the
        // button.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(commAdSplashView.getmImageAd());
        clickViewList.add(commAdSplashView.getmTvBtn());
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(commAdSplashView.getmImageAd());
        creativeViewList.add(commAdSplashView.getmTvBtn());

        // The view fills the container, and removeAllViews makes it the only child before the SDK
        // binds to it.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.removeAllViews();
        mContainer.addView(this);
        ttNativeAd.registerViewForInteraction(commAdSplashView.getmParentView(), clickViewList, creativeViewList, new CommTouTiaoExitAdInteractionListener(this));
        // A download listener is attached only for download-type ads; other interaction types get
        // no progress logging.
        if (ttNativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttNativeAd.setDownloadListener(new CommTouTiaoExitAdDownloadListener(this));
        }

        //展示跳过按钮，点击可主动取消广告
        mSkipView.setVisibility(View.VISIBLE);
        mSkipView.setOnClickListener(new CommTouTiaoExitAdSkipListener(this));
        // Set before onAdPresent, so a listener that calls isAdLoaded inside that callback sees
        // true.
        mIsLoaded = true;

        if (mListener != null) {
            // Unlike the insert-screen ad, presenting this ad counts no report event.
            mListener.onAdPresent(MSSource.TOUTIAONVV);
        }

        commAdSplashView.setIvAdLogo(MSSource.TOUTIAONVV);
    }

    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }


}
