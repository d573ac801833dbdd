/*
 * Wraps the ad SDK's SplashAD, which loads a splash ad and renders it into the host container and
 * skip view itself, reporting through SplashADListener. Construction checks the arguments and
 * creates the SplashAD at once, so the request starts without further calls. onADPresent marks the
 * ad loaded and wires the skip view. Clicks, skip taps and SDK dismissals all pass through
 * mDismissed, so the AdListener sees onAdDismissed at most once. Load failures reach the listener
 * as onNoAd with the SDK error code.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommGDTNewSplashAd extends RelativeLayout implements MSSPVI, SplashADListener {

    private static final String TAG = "MS_AD_PLUGIN_COMM";
    private Activity mActivity;
    private ViewGroup mContainer;
    /**
     * getAndSet(true) on this flag gates every onAdDismissed call, and only the first caller sees
     * false. For example, after a click has dismissed the ad, a later onADDismissed finds true and
     * stays silent.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    private View mSkipView;
    AdListener mListener;
    private boolean mIsLoaded;
    private String mAppID;
    private String mPosID;

    public CommGDTNewSplashAd(Activity activity, ViewGroup adContainer, View skipView, String appId, String posId, AdListener adListener, int adStyle) {
        this(activity, adContainer, skipView, appId, posId, adListener, adStyle, false);
    }

    /**
     * If any argument is null or an id is empty, the constructor returns after logging, so no
     * SplashAD is built and no callback arrives.
     */
    public CommGDTNewSplashAd(Activity activity, ViewGroup adContainer, View skipView, String appId, String posId, AdListener adListener, int adStyle, boolean isFullScreen) {
        super(activity);
        if (activity == null || adContainer == null || skipView == null
                || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            LogUtils.LogD("please check the params context|container|skipView");
            return;
        }
        mAppID = appId;
        mPosID = posId;
        init(activity, adContainer, skipView, adListener, adStyle);
    }

    private void init(Activity activity, ViewGroup adContainer, View skipView, AdListener adListener, int adStyle) {
        mActivity = activity;
        mContainer = adContainer;
        mSkipView = skipView;
        mListener = adListener;
        mIsLoaded = false;
        loadAD();
    }

    private void loadAD() {
        // The SplashAD is given the container and skip view and draws into them itself. This class
        // adds no child views of its own.
        new SplashAD(mActivity, mContainer, mSkipView, mAppID, mPosID, this, 0);
        ReportHelper.countReport("ad_gdt_splash_request");
    }

    @Override
    public void onADDismissed() {
        LogUtils.LogD("onADDismissed");
        if (mListener != null && !mDismissed.getAndSet(true)) {
            mListener.onAdDismissed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (MSAdPlugin.sDEBUG) {
            LogUtils.LogD("onNoAD: i = " + adError.getErrorCode());
            Toast.makeText(mActivity, adError.getErrorCode() + "--" + adError.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
        if (mListener != null) {
            mListener.onNoAd(adError.getErrorCode());
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("error_code", String.valueOf(adError.getErrorCode()));
        params.put("error_msg", adError.getErrorMsg());
        ReportHelper.dataReport("ad_gdt_splash_noad", params);
    }

    @Override
    public void onADPresent() {
        LogUtils.LogD("onADPresent");
        // isAdLoaded becomes true here, when the SDK presents the ad, not when a response arrives.
        mIsLoaded = true;
        mSkipView.setVisibility(View.VISIBLE);
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mDismissed.getAndSet(true)) {
                    mListener.onAdDismissed();
                }
            }
        });

        // The show is counted, and onAdPresent sent, only when a listener is set.
        if (mListener != null) {
            ReportHelper.countReport("ad_gdt_splash_show");
            mListener.onAdPresent(MSSource.GDT_NATIVE);
        }
    }

    @Override
    public void onADClicked() {
        LogUtils.LogD("onADClicked");
        // onAdClicked is sent on every click, but the dismissal only if none has happened yet. The
        // click is counted even without a listener.
        if (mListener != null) {
            mListener.onAdClicked();
            if (!mDismissed.getAndSet(true)) {
                mListener.onAdDismissed();
            }
        }
        ReportHelper.countReport("ad_gdt_splash_click");
    }

    @Override
    public void onADTick(long tick) {
        LogUtils.LogD("onADTick L=" + tick);
    }

    @Override
    public void onADExposure() {
        LogUtils.LogD("onADExposure ");
    }

    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }
}
