/*
 * Loads one GDT native ad in the exit style and, once a suitable item arrives, renders it into a
 * CommAdSplashView. This layout then replaces whatever the caller's container held. The
 * constructor checks its arguments, then init builds the view and starts the request, and the SDK
 * answers through the NativeAD listener methods. Failures and missing items reach the MSSPVI
 * listener as onNoAd, while presentation, clicks and skips reach it as onAdPresent, onAdClicked
 * and onAdDismissed. Request, click and error events also go to ReportHelper.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommGDTNativeExitAd extends RelativeLayout implements MSSPVI, NativeAD.NativeAdListener {
	private static final String TAG = "MS_AD_PLUGIN";

	private String mAppID;
    private String mNativePosID;

    private View mSkipView;
    private ViewGroup mContainer;

	NativeADDataRef mAdItem;
	private boolean mIsLoaded; 
	private NativeAD mNativeAD;

	private Context mContext;
	AtomicBoolean mDismissed = new AtomicBoolean(false);
	
	MSSPVI.AdListener mListener;
	private CommAdSplashView adView;
	private AQuery $;

	
	/**
	 * Shorter form that passes false for the final flag.
	 */
	public CommGDTNativeExitAd(Context context, ViewGroup container,
							   View skipView, String appID, String nativePosID, MSSPVI.AdListener listener, int adTotalTime){
		this(context, container, skipView, appID, nativePosID, listener, adTotalTime, false);
	}
	
	public CommGDTNativeExitAd(Context context, ViewGroup container,
			View skipView, String appID, String nativePosID, MSSPVI.AdListener listener, int adTotalTime, boolean isTizi){
		super(context);
		// Any invalid argument leaves the view unloaded: no request is made, isAdLoaded stays
		// false and the listener is never called.
		if (context == null || container == null || skipView == null || TextUtils.isEmpty(appID) || TextUtils.isEmpty(nativePosID)) {
			LogUtils.LogD("please check the params context|container|skipView");
			return;
		}
        this.mAppID = appID;
        this.mNativePosID = nativePosID;
        init(context, container, skipView, listener, adTotalTime);
	}

	
	private void init(Context context, ViewGroup container, View skipView, MSSPVI.AdListener listener, int adTotalTime) {
		mContext = context;
		mContainer = container;
		mSkipView = skipView;

		mListener = listener;
		mIsLoaded = false;
	    
		// The view is built before the request so that showAD finds adView ready when the ad
		// arrives.
		initView();
		// $ is the AQuery helper over this layout, used by showAD to set texts and click handlers.
		$ = new AQuery(this);
		if (MSAdPlugin.sDEBUG)
			Log.d(TAG, "init:");
		loadAD();
			
	}

	private void initView() {
		// 5 = landscape splash layout, 1 = portrait splash layout
		adView =  new CommAdSplashView(mContext, this, MSAdPlugin.isLandScape ? 5 : 1);

	}
    
	private void loadAD() {
		requestAd();
		ReportHelper.countReport("ad_gdt_exit_request");
	}
	
	/**
	 * The NativeAD is created once and reused; loadAD(1) asks for a single ad.
	 */
	private void requestAd() {
		if (mNativeAD == null) {
			mNativeAD = new NativeAD(mContext, mAppID, mNativePosID, this);
		}
		mNativeAD.loadAD(1);

	}

	public void showAD() {

		// Without a chosen item or a built view, nothing is shown and the listener is not
		// notified.
		if (mAdItem == null || adView == null){

			return;
		}


		if (MSAdPlugin.sDEBUG) {
			Log.d(TAG, "showAD: mAdItem.getImgUrl() = " + mAdItem.getImgUrl());
			Log.d(TAG, "mBigIV.getId() = " + adView.getmImageAd().getId());
		}

        // The ad description fills both the app description view and the ad description view.
        $.id(adView.getTvAdTitle()).text(mAdItem.getTitle());
        $.id(adView.getTvAppDesc()).text(mAdItem.getDesc());
		$.id(adView.getTvAdDesc()).text(mAdItem.getDesc());

		ImageLoaderWrapper.getInstance().displayImage(mAdItem.getIconUrl(), adView.getIvAdAppIcon(), ImageDownloaderConfig.getRoundedIconOptions(getContext(), 16));
        ImageLoaderWrapper.getInstance().displayImage(mAdItem.getImgUrl(), adView.getmImageAd(), ImageDownloaderConfig.getDefaultBannerOptions(getContext()));

		// Exposure is reported against the caller's container before the container is refilled
		// with this view.
		mAdItem.onExposured(mContainer);
		$.id(adView.getmImageAd().getId()).clicked(mClickListener);
		$.id(adView.getmTvBtn().getId()).clicked(mClickListener);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The old contents are removed so this layout becomes the container's only child, sized to
		// fill it.
		mContainer.removeAllViews();
        mContainer.addView(this);
        mSkipView.setVisibility(VISIBLE);
        // Skipping dismisses through the listener, and mDismissed is marked only when a listener
        // exists.
        mSkipView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdDismissed();
                    mDismissed.set(true);
                }
            }
        });
		if (mListener!= null) {
			mListener.onAdPresent(MSSource.GDT_NATIVE);
		}

		adView.setIvAdLogo(MSSource.GDT_NATIVE);
	}

	/**
	 * Clicks on the image and on the button both count as a click followed by a dismissal.
	 * mDismissed is set first, and the SDK is told of the click before the listener.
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

			ReportHelper.countReport("ad_gdt_exit_click");
		}
	};

	@Override
	public void onADLoaded(List<NativeADDataRef> list) {
        if (MSAdPlugin.sDEBUG)
            Log.d(TAG, "onADLoaded:");
		// A null or empty list, or one without a suitable item, leaves the ad unloaded and reaches
		// the listener as onNoAd(-1).
		if (list != null && list.size() > 0) {
			// GDTHelper picks one item from the list for the native source and exit style.
			mAdItem = GDTHelper.chooseSuitable(MSSource.GDT_NATIVE, ADStyle.STYLE_EXIT,list);
			if (mAdItem != null) {
				// Marked loaded before display, so isAdLoaded is already true during showAD's
				// listener callbacks.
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
        if (MSAdPlugin.sDEBUG)
            Log.d(TAG, "onNoAD: i = " + adError.getErrorCode());

        if (mListener != null) {
            mListener.onNoAd(adError.getErrorCode());
        }

		Map<String, String> extra = new HashMap<>();
		extra.put("error_code", String.valueOf(adError.getErrorCode()));
		extra.put("error_msg", adError.getErrorMsg());
		ReportHelper.dataReport("ad_gdt_exit_noad", extra);
	}

	@Override
	public void onADError(NativeADDataRef ref, AdError i) {
        Log.e(TAG, "onADError: error code = " + i.getErrorCode());

        if (mListener != null) {
            mListener.onNoAd(i.getErrorCode());
        }

		Map<String, String> extra = new HashMap<>();
		extra.put("error_code", String.valueOf(i.getErrorCode()));
		extra.put("error_msg", i.getErrorMsg());
		ReportHelper.dataReport("ad_gdt_exit_error", extra);
	}

	@Override
	public void onADStatusChanged(NativeADDataRef ref) {

	}

	@Override
	public boolean isAdLoaded() {
		return mIsLoaded;
	}

}
