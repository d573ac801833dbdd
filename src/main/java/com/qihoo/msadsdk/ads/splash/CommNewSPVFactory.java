/*
 * Chooses an ad source for a new-style splash slot and builds an MSSPVI for it that starts loading
 * when it is constructed. generateSplashAdView asks MSSourceFetcher for a source from the style,
 * the forced-native flag, the interstitial flag, the priority and the Wi-Fi state. It then runs a
 * permission check for that source and constructs the matching inner class. Most inner classes
 * read IDs from MSAdConfig and start a provider ad only when those IDs are valid. Their wrapper
 * listeners record the outcome with MSAdConfig.markShowAD and forward events to the shared
 * listener. Setters must run before generateSplashAdView to affect the fetch.
 */
package com.qihoo.msadsdk.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadplugin.CommPermissionRequest;
import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommGDTNewSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTorchIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTouTiaoNewSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CoopenNativeSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TouTiaoSplashAd;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.comm.source.MSSourceFetcher;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo.msadsdk.utils.WHKPHelper;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

final class CommNewSPVFactory {
    private final Context context;
    private final View skipContainer;
    private final ViewGroup adContainer;
    /**
     * Shared by every view built here; each forwarding callback checks it for null.
     */
    MSSPVI.AdListener listener;
    /**
     * Passed unchanged to every provider ad; the constructor always overwrites the -1 default.
     */
    private int delay = -1;
    private boolean isForceNative;
    private boolean isNewUser = false;
    private boolean isInterstitial = false;
    CommNewSPVFactory(Context context, ViewGroup container, View skipContainer, MSSPVI.AdListener listener, int
            delay) {
        this.context = context;
        this.adContainer = container;
        this.skipContainer = skipContainer;
        this.listener = listener;
        this.delay = delay;

        // A non-Activity context asks the fetcher for native sources and makes the Activity-only
        // views below invalid.
        isForceNative = !(context instanceof Activity);
    }

    protected void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    /**
     * Read on each generateSplashAdView call, both for the fetch and for TouTiaoSplashAd.
     */
    public void setInterstitial(boolean isInterstitial) {
        this.isInterstitial = isInterstitial;
    }

    //region 私有AdPresnter定义

    class SPV_WSKP extends MSAd implements MSSPVI{
        /**
         * The request starts inside the constructor, so creating the object is the whole load;
         * nothing else is called later.
         */
        SPV_WSKP() {
            this.adPosId = MSAdConfig.WSKP_COOPEN.getCommSplashPosID();
            this.appId=MSAdConfig.WSKP_COOPEN.getAppId();

            LogUtils.LogD("AD_TEST WSKP_COOPEN adPosId:" + this.adPosId);
            LogUtils.LogD("AD_TEST WSKP_COOPEN mAppID:" + this.appId);
            // Needs both the position ID and the app ID; otherwise no ad is started and isAdLoaded
            // returns false.
            if (isAdPosValid()) {
                // The helper is initialized with the app ID before the coopen ad is created.
                WHKPHelper.init(context, MSAdConfig.WSKP_COOPEN.getAppId());
                // The skip view is made visible before the ad loads, not on present.
                skipContainer.setVisibility(View.VISIBLE);

                new CoopenNativeSplashAd(context, adContainer, skipContainer, this.appId,this.adPosId, MSAdConfig.WSKP_COOPEN.getSubId(this.adPosId), MSAdConfig.WSKP_COOPEN.getChannel(this.adPosId), new AdListener() {
                    @Override
                    public void onAdDismissed() {
                         LogUtils.LogD("AD_TEST WSKP_COOPEN onAdDismissed:" );
                            if (null != listener)
                                listener.onAdDismissed();
                    }

                    @Override
                    public void onNoAd(int errCode) {
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onNoAD:" + errCode);
                        // Records a failed show for this position; onAdPresent records true for
                        // the same ID.
                        MSAdConfig.markShowAD(adPosId, false);
                        if (null != listener) {
                            listener.onNoAd(errCode);
                        }
                    }

                    @Override
                    public void onAdPresent(MSSource src) {
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onAdPresent:" );
                        MSAdConfig.markShowAD(adPosId, true);
                        if (null != listener)
                            listener.onAdPresent(src);
                    }

                    @Override
                    public void onAdClicked() {
                        if (null != listener)
                            listener.onAdClicked();
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        if (null != listener)
                            listener.onAdTick(millisUntilFinished);
                    }
                }, delay);

            }
        }

        @Override
        public boolean isAdLoaded() {
            // Only checks the IDs again, so true means a request was started, not that an ad was
            // shown.
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(this.adPosId) && !TextUtils.isEmpty(this.appId);
        }
    }

    class SPV_TORCH_ICON extends MSAd implements MSSPVI{
        SPV_TORCH_ICON() {
            this.appId = MSAdConfig.TORCH_ICON.getAppId();

            this.adPosId = MSAdConfig.TORCH_ICON.getCommSplashPosID();
            // Sizes are looked up for this position ID and passed to the icon splash ad.
            List<Pair<Integer, Integer>> sizeList = MSAdConfig.TORCH_ICON.getSupportedSizes(this.adPosId);
            LogUtils.LogD("SPV_TORCH_ICON: pageScene = " + this.appId + ", subPageScene = " + this.adPosId);

            // Same rule as the coopen view: both IDs must be non-empty before the skip view is
            // shown and the request starts.
            if (this.isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new CommTorchIconSplashAd(CommNewSPVFactory.this.context, CommNewSPVFactory.this.adContainer, CommNewSPVFactory.this.skipContainer, this.appId, this.adPosId, sizeList, new AdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (null != listener)
                            listener.onAdDismissed();
                    }

                    @Override
                    public void onNoAd(int errCode) {
                        LogUtils.LogD("SPV_TORCH_ICON onNoAD:" + errCode);
                        MSAdConfig.markShowAD(adPosId, false);
                        if (null != listener) {
                            listener.onNoAd(errCode);
                        }
                    }

                    @Override
                    public void onAdPresent(MSSource src) {
                        MSAdConfig.markShowAD(adPosId, true);
                        if (null != listener)
                            listener.onAdPresent(src);
                    }

                    @Override
                    public void onAdClicked() {
                        if (null != listener)
                            listener.onAdClicked();
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        if (null != listener)
                            listener.onAdTick(millisUntilFinished);
                    }
                }, delay);
            }
        }

        @Override
        public boolean isAdLoaded() {
            return this.isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(this.adPosId) && !TextUtils.isEmpty(this.appId);
        }
    }

    class SPVI_GDT extends MSAd implements MSSPVI{
        SPVI_GDT() {
            this.adPosId = MSAdConfig.GDT.getCommSplashPosID();

            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);

                    // The cast depends on isAdPosValid having confirmed that context is an
                    // Activity.
                    new SplashAD((Activity) context, adContainer, skipContainer,
                            MSAdConfig.GDT.getAppId(), this.adPosId, new SplashADListener() {
                        @Override
                        public void onADDismissed() {
                            if (null != listener)
                                listener.onAdDismissed();
                        }

                        @Override
                        public void onNoAD(AdError error) {
                            LogUtils.LogD("SPVI_GDT onNoAD:" + error.getErrorCode());
                            MSAdConfig.markShowAD(adPosId, false);
                            if (null != listener) {
                                listener.onNoAd(error.getErrorCode());
                            }
                        }

                        @Override
                        public void onADPresent() {
                            MSAdConfig.markShowAD(adPosId, true);
                            if (null != listener)
                                listener.onAdPresent(MSSource.GDT_NATIVE);
                        }

                        @Override
                        public void onADClicked() {
                            if (null != listener)
                                listener.onAdClicked();
                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {
                            if (null != listener)
                                listener.onAdTick(millisUntilFinished);
                        }

                        // Exposure is not forwarded, because the shared listener has no matching
                        // method.
                        @Override
                        public void onADExposure() {

                        }

                    }, delay);

            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            // Requires an Activity because the provider SplashAD takes one; a non-Activity context
            // leaves it invalid.
            return !TextUtils.isEmpty(this.adPosId) && context instanceof Activity;
        }
    }

    private class SPVI_TOUTIAOSP extends MSAd implements MSSPVI {
        SPVI_TOUTIAOSP() {
            this.adPosId = MSAdConfig.TouTiaoSplash.getCommSplashPosID();

            if (isAdPosValid()) {
                // The shared listener goes straight to the provider, so no markShowAD is recorded,
                // and isInterstitial is passed along.
                new TouTiaoSplashAd(context, adContainer, skipContainer, this.adPosId, listener, delay, isInterstitial);
            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(this.adPosId);
        }
    }

    class NEW_SPV_GDT extends MSAd implements MSSPVI {
        NEW_SPV_GDT() {
            this.adPosId = MSAdConfig.GDT_NATIVE.getNewSplashPosID();
            LogUtils.LogD("NEW_SPV_GDT adPosId:" + adPosId);
            // Starts only for an Activity context; the null check is covered by the instanceof
            // test.
            if (isAdPosValid() && null != context && context instanceof Activity) {
                new CommGDTNewSplashAd((Activity) context, adContainer, skipContainer, MSAdConfig.GDT_NATIVE.getAppId(), this.adPosId, new AdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (null != listener)
                            listener.onAdDismissed();
                    }

                    @Override
                    public void onNoAd(int errCode) {
                        LogUtils.LogD("NEW_SPV_GDT onNoAD:" + errCode);
                        MSAdConfig.markShowAD(adPosId, false);
                        if (null != listener) {
                            listener.onNoAd(errCode);
                        }

                    }

                    @Override
                    public void onAdPresent(MSSource src) {
                        MSAdConfig.markShowAD(adPosId, true);
                        if (null != listener)
                            listener.onAdPresent(src);
                    }

                    @Override
                    public void onAdClicked() {
                        if (null != listener)
                            listener.onAdClicked();
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        if (null != listener)
                            listener.onAdTick(millisUntilFinished);
                    }
                }, delay);

            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            // Valid only with a position ID and an Activity; either one missing leads
            // generateSplashAdView to report -404.
            return !TextUtils.isEmpty(this.adPosId) && context instanceof Activity;
        }
    }
    private class NEW_SP_TOUTIAO extends MSAd implements MSSPVI{
        NEW_SP_TOUTIAO() {
            this.adPosId = MSAdConfig.TouTiaoNativeVerticalVideo.getNewSplashPosID();
            this.appId = MSAdConfig.TouTiaoNativeVerticalVideo.getAppId();
            if (isAdPosValid()) {
                // The shared listener is passed unwrapped, so this source does not record
                // markShowAD.
                new CommTouTiaoNewSplashAd(context, adContainer, skipContainer, this.appId ,this.adPosId, listener, delay);
            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            // Both the position ID and the app ID must be non-empty.
            return !TextUtils.isEmpty(this.adPosId) && !TextUtils.isEmpty(this.appId);
        }
    }
    //endregion
    //region 发起请求源函数
    @Nullable
    MSSPVI generateSplashAdView(int priroity) {
        // priroity is passed through to the fetcher; its meaning beyond the logged value is not
        // decided here.
        LogUtils.LogD("generateSplashAdView() priority = " + priroity + " isInterstitial = " + isInterstitial);

        // Wi-Fi state is sampled on every call, so successive calls can choose different sources.
        boolean isWiFi = NetworkUtils.isNetworkInWiFI(context);
        MSSource current = MSSourceFetcher.fetch(ADStyle.STYLE_NEW_SP, isForceNative, isInterstitial, priroity, isWiFi);
        LogUtils.LogD("spv src = " + current);

        // Runs before the null check, so it also receives null when no source is chosen.
        CommPermissionRequest.checkAndRequestPermission(context, current);

        MSSPVI spv = null;
        if (null != current) {
            // Maps GDT_NATIVE, TOUTIAONVV, WSKP_COOPEN and TORCH_ICON to views; any other source
            // leaves spv null.
            switch (current) {
                case GDT_NATIVE: {
                    spv = new NEW_SPV_GDT();
                    break;
                }
                case TOUTIAONVV: {
                    spv = new NEW_SP_TOUTIAO();
                    break;
                }

                case WSKP_COOPEN:
                    spv = new SPV_WSKP();
                    break;
                case TORCH_ICON:
                    spv = new SPV_TORCH_ICON();
                default:
                    break;
            }
        }

        LogUtils.LogD("generateSplashAdView: spvi = " + spv + (spv == null ? "" : (", loaded = " + spv.isAdLoaded())));
        // The failure is reported before returning, yet the invalid view is still returned
        // non-null, so a caller must not treat non-null as success. A null spv returns without
        // calling onNoAd here.
        if (null != spv && !spv.isAdLoaded() && null != listener) {
            listener.onNoAd(-404);
        }
        return spv;
    }
    //endregion
}
