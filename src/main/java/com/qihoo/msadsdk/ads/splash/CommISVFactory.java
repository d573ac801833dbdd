/*
 * Chooses an ad source for a splash or interstitial slot and builds the wrapper for that source,
 * which starts the ad in the shared container and skip view as it is constructed.
 * generateSplashAdView picks the source, requests permissions for it, then maps four sources to
 * the inner classes; any other source gives null. Each inner class reads its ids from MSAdConfig
 * and starts its ad only when those ids are non-empty. Three of them show the skip view and pass
 * callbacks on to the factory's listener, recording per ad position whether the ad showed.
 * setNewUser and setInterstitial only affect choices made by later calls to generateSplashAdView.
 */
package com.qihoo.msadsdk.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadplugin.CommPermissionRequest;
import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommGDTNativeInsertScreenAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTorchIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTouTiaoInsertScreenAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CoopenNativeInsertScreenAd;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.comm.source.MSSourceFetcher;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo.msadsdk.utils.WHKPHelper;

import java.util.List;

final class CommISVFactory {


    /**
     * context
     */
    private final Context context;


    /**
     * 广告容器
     */
    private final ViewGroup adContainer;

    /**
     * 跳过按钮
     */
    private final View skipContainer;

    /**
     * 广告监听器
     */
    MSSPVI.AdListener listener;

    /**
     * 延时参数
     */
    private int delay = -1;

    /**
     * 是否新用户
     */
    private boolean isNewUser = false;

    /**
     * 是否插屏广告
     */
    private boolean isInterstitial = false;

    /**
     * 是否强制使用原生广告 (context 不是 Activity 时)
     */
    private boolean isForceNative;


    /**
     * 构造函数
     *
     * @param context       context
     * @param adContainer   实际广告容器
     * @param skipContainer 广告跳过容器
     * @param listener      接口回调
     */
    CommISVFactory(Context context, ViewGroup adContainer, View skipContainer, MSSPVI.AdListener listener, int delay) {
        // context, adContainer and skipContainer are fixed here and shared by every inner ad class
        // this factory builds.
        this.context = context;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.listener = listener;
        // Replaces the -1 default on every construction, and is passed to each ad constructor.
        this.delay = delay;
        // A non-Activity context forces native ads; the flag is passed to MSSourceFetcher.fetch on
        // every selection.
        this.isForceNative = !(context instanceof Activity);
    }

    /**
     * 设置是否新用户
     *
     * @param newUser 是否新用户
     */
    protected void setNewUser(boolean newUser) {
        // When true, generateSplashAdView skips the fetcher and uses NEW_USER, which matches no
        // case in the switch, so the result is null.
        isNewUser = newUser;
    }


    /**
     * 是否插屏广告
     *
     * @param isInterstitial true-插屏; false-不是插屏
     */
    public void setInterstitial(boolean isInterstitial) {
        // Passed to MSSourceFetcher.fetch, so it only affects calls made after it is set.
        this.isInterstitial = isInterstitial;
    }


    /**
     * 获取MSSPVI
     */
    @Nullable
    MSSPVI generateSplashAdView(int priority) {
        LogUtils.LogD("generateSplashAdView() priority = " + priority + " isInterstitial = " + isInterstitial);
        MSSPVI spvi = null;
        // The WiFi state is read once per call and passed to both fetch calls.
        boolean isInWiFi = NetworkUtils.isNetworkInWiFI(context);
        MSSource src;
        if (isNewUser) {
            src = MSSource.NEW_USER;
        } else {
            src = MSSourceFetcher.fetch(ADStyle.STYLE_GAME_IS, isForceNative, isInterstitial, priority, isInWiFi);
            // If the fetcher returns NEW_USER for a user who is not new, it is called once more
            // with the same arguments; the second result is kept whatever it is, even NEW_USER
            // again.
            if (src == MSSource.NEW_USER) {
                src = MSSourceFetcher.fetch(ADStyle.STYLE_GAME_IS, isForceNative, isInterstitial, priority, isInWiFi);
            }
        }
        LogUtils.LogD("spv src = " + src);
        // Permissions are requested for the chosen source before any ad object is built; src may
        // still be null here.
        CommPermissionRequest.checkAndRequestPermission(context, src);
        // A null src skips the switch; spvi stays null and no onNoAd is sent.
        if (null != src)
            switch (src) {
                case GDT_NATIVE:
                    spvi = new SPV_GDT_NATIVE();
                    break;
                case TOUTIAONVV:
                    spvi = new SPVI_TOUTIAO_NV();
                    break;
                case WSKP_COOPEN:
                    spvi = new SPV_WSKP();
                    break;
                case TORCH_ICON:
                    spvi = new SPV_TORCH_ICON();
                    break;
            }
        LogUtils.LogD("generateSplashAdView: spvi = " + spvi + (spvi == null ? "" : ", loaded = " + spvi.isAdLoaded()));
        // onNoAd(-404) fires only when a wrapper was built but reports not loaded; isAdLoaded only
        // checks that the ids are non-empty, so this means the config had no ids, not that the
        // network returned nothing.
        if (spvi != null && !spvi.isAdLoaded() && listener != null) {
            listener.onNoAd(-404);
        }
        return spvi;
    }

    /**
     * Matches case-insensitively against Build.BRAND; a null name never matches.
     */
    private boolean isShowAdDevice(String deviceName) {
        return null != deviceName && deviceName.equalsIgnoreCase(Build.BRAND);
    }

    // 通用插屏广告
    class SPV_WSKP extends MSAd implements MSSPVI {
        /**
         * Reads both ids first; only when both are non-empty does it start WHKPHelper, show the
         * skip view and create the ad. The ad object is not stored, so it works only through its
         * callbacks.
         */
        SPV_WSKP() {
            adPosId = MSAdConfig.WSKP_COOPEN.getCommInsertScreenPosID();
            appId = MSAdConfig.WSKP_COOPEN.getAppId();
            LogUtils.LogD("AD_TEST WSKP_COOPEN adPosId:" + adPosId);
            LogUtils.LogD("AD_TEST WSKP_COOPEN mAppID:" + appId);
            if (isAdPosValid()) {
                WHKPHelper.init(context, MSAdConfig.WSKP_COOPEN.getAppId());
                skipContainer.setVisibility(View.VISIBLE);
                // The sub id and channel are looked up by this position id.
                new CoopenNativeInsertScreenAd(context, adContainer, skipContainer, appId, adPosId,
                        MSAdConfig.WSKP_COOPEN.getSubId(adPosId),
                        MSAdConfig.WSKP_COOPEN.getChannel(adPosId),
                        new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                LogUtils.LogD("AD_TEST WSKP_COOPEN onAdDismissed:");
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int errCode) {
                                LogUtils.LogD("AD_TEST WSKP_COOPEN onNoAD:" + errCode);
                                // The failed show is recorded for this position before the outer
                                // listener hears of it.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(errCode);
                                }
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                LogUtils.LogD("AD_TEST WSKP_COOPEN onAdPresent:");
                                // The successful show is recorded for this position before it is
                                // passed on.
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(src);
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdTick(long millisUntilFinished) {
                                if (listener != null) {
                                    listener.onAdTick(millisUntilFinished);
                                }
                            }
                        }, delay);
            }
        }

        /**
         * Reports only that the ids are present, not that an ad has arrived; generateSplashAdView
         * reads it straight after construction.
         */
        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }

    // Torch 图标开屏广告
    class SPV_TORCH_ICON extends MSAd implements MSSPVI {
        /**
         * Supported sizes are fetched before the validity check. The log labels appId as page
         * scene and adPosId as sub-page scene.
         */
        SPV_TORCH_ICON() {
            appId = MSAdConfig.TORCH_ICON.getAppId();
            adPosId = MSAdConfig.TORCH_ICON.getCommSplashPosID();
            List<Pair<Integer, Integer>> supportedSizes = MSAdConfig.TORCH_ICON.getSupportedSizes(adPosId);
            LogUtils.LogD("SPV_TORCH_ICON: pageScene = " + appId +
                    ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new CommTorchIconSplashAd(context, adContainer, skipContainer, appId, adPosId, supportedSizes,
                        new MSSPVI.AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int errCode) {
                                LogUtils.LogD("SPV_TORCH_ICON onNoAD:" + errCode);
                                // Records the failed show for this position, then passes on the
                                // error code.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(errCode);
                                }
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                // Records the successful show for this position before it is
                                // passed on.
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(src);
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdTick(long millisUntilFinished) {
                                if (listener != null) {
                                    listener.onAdTick(millisUntilFinished);
                                }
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
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }

    // 广点通插屏原生广告
    class SPV_GDT_NATIVE extends MSAd implements MSSPVI {
        /**
         * The app id goes straight to the ad and is never stored in appId, so validity here
         * depends only on adPosId.
         */
        SPV_GDT_NATIVE() {
            adPosId = MSAdConfig.GDT_NATIVE.getCommInsertScreenPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new CommGDTNativeInsertScreenAd(context, adContainer, skipContainer, MSAdConfig.GDT_NATIVE.getAppId(),
                        adPosId, new AdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int errCode) {
                        LogUtils.LogD("SPVIGDT_NATIVE onNoAD:" + errCode);
                        // Records the failed show for this position, then passes on the error
                        // code.
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(errCode);
                        }
                    }

                    @Override
                    public void onAdPresent(MSSource src) {
                        MSAdConfig.markShowAD(adPosId, true);
                        if (listener != null) {
                            listener.onAdPresent(src);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        if (listener != null) {
                            listener.onAdTick(millisUntilFinished);
                        }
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
            // Unlike the other sources, an empty GDT app id does not stop the ad from starting.
            return !TextUtils.isEmpty(adPosId);
        }
    }

    private class SPVI_TOUTIAO_NV extends MSAd implements MSSPVI {
        /**
         * Does not touch the skip view and hands the factory listener straight to the ad, so no
         * markShowAD recording happens for this source here.
         */
        SPVI_TOUTIAO_NV() {
            adPosId = MSAdConfig.TouTiaoNativeVerticalVideo.getCommInsertScreenID();
            appId = MSAdConfig.TouTiaoNativeVerticalVideo.getAppId();
            if (isAdPosValid()) {
                new CommTouTiaoInsertScreenAd(context, adContainer, skipContainer, appId, adPosId, listener, delay);
            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            // Both the position id and the app id must be non-empty, or no ad is created and
            // generateSplashAdView sends onNoAd(-404).
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }
}
