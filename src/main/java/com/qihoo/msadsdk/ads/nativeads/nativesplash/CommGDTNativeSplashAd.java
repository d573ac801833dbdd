/*
 * Shows one native ad from the ad SDK as a splash view inside a host container. The constructor
 * checks its arguments, builds a CommAdSplashView on this layout and asks for one ad through
 * NativeAD. The SDK replies through the NativeAD.NativeAdListener callbacks. When onADLoaded finds
 * a suitable item, showAD sets the description and main image, records exposure, puts this view
 * into the container and tells the AdListener the ad is present. Unlike the insert-screen variant,
 * it sets no title or icon and wires no close icon, so only the skip view, the action button and
 * the image end it. Its events are counted under ad_gdt_splash keys.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.CommAdSplashView;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.GDTHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommGDTNativeSplashAd extends RelativeLayout implements MSSPVI, NativeAD.NativeAdListener {

    private static final String TAG = "MS_AD_PLUGIN_COMM";
    private Context mContext;
    private ViewGroup mContainer;
    /**
     * Set to true when the skip view or a click dismisses the ad.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    private View mSkipView;
    AdListener mListener;
    /**
     * True only after onADLoaded has chosen a suitable item.
     */
    private boolean mIsLoaded;
    private CommAdSplashView adView;
    NativeADDataRef mAdItem;
    private String mAppID;
    private String mNativePosID;

    private NativeAD mNativeAD;
    private AQuery aq;

    public CommGDTNativeSplashAd(Context context, ViewGroup adContainer, View skipView, String appId, String posId, AdListener adListener, int adStyle) {
        this(context, adContainer, skipView, appId, posId, adListener, adStyle, false);
    }

    /**
     * If any argument is null or an id is empty, construction stops after logging. Nothing is
     * requested, the listener gets no callback, and showAD returns because adView is null.
     */
    public CommGDTNativeSplashAd(Context context, ViewGroup adContainer, View skipView, String appId, String posId, AdListener adListener, int adStyle, boolean isFullScreen) {
        super(context);
        if (context == null || adContainer == null || skipView == null
                || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            LogUtils.LogD("please check the params context|container|skipView");
            return;
        }
        mAppID = appId;
        mNativePosID = posId;
        init(context, adContainer, skipView, adListener, adStyle);
    }

    private void init(Context context, ViewGroup adContainer, View skipView, AdListener adListener, int adStyle) {
        mContext = context;
        mContainer = adContainer;
        mSkipView = skipView;
        mListener = adListener;
        mIsLoaded = false;
        initView();
        aq = new AQuery(this);
        if (MSAdPlugin.sDEBUG) Log.d(TAG, "init:");
        loadAD();
    }

    private void initView() {
        // The layout mode passed here is 3 or 2, while the insert-screen variant passes 4 or 0.
        adView = new CommAdSplashView(mContext, this, MSAdPlugin.isLandScape ? 3 : 2);
    }

    private void loadAD() {
        requestAd();
        ReportHelper.countReport("ad_gdt_splash_request");
    }

    private void requestAd() {
        // One NativeAD is kept per instance and reused for later requests. loadAD(1) asks for a
        // single ad.
        if (mNativeAD == null) {
            mNativeAD = new NativeAD(mContext, mAppID, mNativePosID, this);
        }
        mNativeAD.loadAD(1);
    }

    public void showAD() {
        // Also covers a call made before any item has loaded, or after the constructor returned
        // early.
        if(mAdItem==null || adView==null) {
            return;
        }
        if (MSAdPlugin.sDEBUG) Log.d(TAG, "showAD: mAdItem.getImgUrl() = " + mAdItem.getImgUrl());
        aq.id(adView.getTvAppDesc()).text(mAdItem.getDesc());
        ImageLoaderWrapper.getInstance().displayImage(mAdItem.getImgUrl(), adView.getmImageAd(), ImageDownloaderConfig.getDefaultBannerOptions(getContext()));
        adView.getmTvBtn().setOnClickListener(mClickListener);
        adView.getmImageAd().setOnClickListener(mClickListener);

        // Exposure is recorded on the SDK item before this view is attached to the container.
        mAdItem.onExposured(mContainer);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Removing all children first leaves this view as the container's only child and avoids
        // re-adding a view that already has a parent when showAD repeats.
        mContainer.removeAllViews();
        mContainer.addView(this);
        mSkipView.setVisibility(View.VISIBLE);
        // Skipping calls onAdDismissed and sets mDismissed only when a listener is present.
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                }
            }
        });

        // The show is counted only when a listener is set.
        if (mListener != null) {
            mListener.onAdPresent(MSSource.GDT_NATIVE);
            ReportHelper.countReport("ad_gdt_splash_show");
        }
        adView.setIvAdLogo(MSSource.GDT_NATIVE);
    }

    /**
     * Used by both the button and the image. It forwards the click to the SDK item before
     * notifying the listener of the click and then the dismissal.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mDismissed.set(true);
            mAdItem.onClicked(v);
            if (mListener != null) {
                mListener.onAdClicked();
                mListener.onAdDismissed();
            }
            ReportHelper.countReport("ad_gdt_splash_click");
        }
    };

    @Override
    public void onADLoaded(List<NativeADDataRef> adList) {
        if (MSAdPlugin.sDEBUG) Log.d(TAG, "onADLoaded:");
        // A null or empty list, or one without a suitable item, leaves mIsLoaded false and
        // reaches the listener as onNoAd(-1).
        if (adList != null && adList.size() > 0) {
            // The item is chosen with the splash style, the same as in the insert-screen variant.
            mAdItem = GDTHelper.chooseSuitable(MSSource.GDT_NATIVE, ADStyle.STYLE_SPLASH, adList);
            if (mAdItem != null) {
                mIsLoaded = true;
                showAD();
                return;
            }
        }
        if (mListener != null) {
            mListener.onNoAd(-1);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "onNoAD: i = " + adError.getErrorCode());
            Toast.makeText(mContext, adError.getErrorCode() + "--" + adError.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
        if (mListener != null) {
            // The SDK error code is passed through. ad_gdt_splash_noad records the code and
            // message for reporting.
            mListener.onNoAd(adError.getErrorCode());
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("error_code", String.valueOf(adError.getErrorCode()));
        params.put("error_msg", adError.getErrorMsg());
        ReportHelper.dataReport("ad_gdt_splash_noad", params);
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        // A per-item error is surfaced to the listener as onNoAd, even after the ad may have been
        // shown.
        Log.e(TAG, "onADError: error code = " + adError.getErrorCode());
        if (mListener != null) {
            mListener.onNoAd(adError.getErrorCode());
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("error_code", String.valueOf(adError.getErrorCode()));
        params.put("error_msg", adError.getErrorMsg());
        ReportHelper.dataReport("ad_gdt_splash_error", params);
    }

    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }
}
