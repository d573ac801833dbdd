/*
 * Builds the ad shown on a game-exit screen: it picks an ad source, then builds one of several
 * inner wrappers, and each wrapper starts a platform ad loading into the caller's containers. The
 * outer instance holds the context, containers, listener, delay and the flags that steer the
 * source choice, and every inner class reads these directly. Callers set the new-user and
 * interstitial flags, then call generateSplashAdView, which fetches a source, requests permissions
 * for it, builds the matching wrapper and reports -404 when that wrapper's configuration is
 * invalid. Most wrappers pass platform callbacks through an adapter that records shown or not
 * shown per ad position in MSAdConfig before forwarding them to the listener.
 */
package com.qihoo.msadsdk.ads.exit;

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
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommGDTNativeExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTorchIconExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTorchNativeExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTouTiaoExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CoopenNativeExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.DottingIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.GDTNativeSplashAd;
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

/**
 * 退出相关入口
 *
 */
public final class CommExitVFactory {

    /**
     * Besides being handed to every platform ad, this sets isForceNative in the constructor, and
     * SPVI_GDT casts it to Activity, which only succeeds when it really is one.
     */
    private final Context context;
    private final ViewGroup adContainer;
    /**
     * Wrappers with a valid configuration call setVisibility on this without a null check, so it
     * must be non-null by the time such a wrapper is built.
     */
    private final View skipContainer;
    /**
     * Package-private and possibly null; every relay below checks it for null before forwarding,
     * and generateSplashAdView does too before sending -404.
     */
    MSSPVI.AdListener listener;

    /**
     * The initial -1 is always overwritten by the constructor; the value is handed unchanged to
     * whichever platform ad a wrapper creates.
     */
    private int delay = -1;

    /**
     * Read on each generateSplashAdView call; true bypasses MSSourceFetcher and forces the
     * NEW_USER wrapper.
     */
    private boolean isNewUser = false;
    /**
     * Set once in the constructor and passed to every fetch, so the source choice for this factory
     * never changes with later calls.
     */
    private boolean isForceNative;
    /**
     * Passed to the source fetcher and, in SPVI_TOUTIAOSP, to TouTiaoSplashAd as well.
     */
    private boolean isInterstitial = false;


    /**
     * 构造函数
     *
     * @param context       上下文：若传递的不是Activity，则强制使用原生广告
     * @param adContainer   用于展示广告的容器
     * @param skipContainer 跳过按钮容器
     * @param listener      广告监听，用以获取广告状态
     * @param delay         广告延迟时间
     */
    public CommExitVFactory(Context context, ViewGroup adContainer, View skipContainer, MSSPVI.AdListener listener, int delay) {
        this.context = context;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.listener = listener;
        this.delay = delay;
        // Because context is final, this flag stays valid for the factory's lifetime; for example,
        // an Application context gives true, and an Activity gives false.
        isForceNative = !(context instanceof Activity);
    }


    /**
     * 设置是否为新用户
     *
     * @param isNewUser 是否为新用户
     */
    protected void setNewUser(boolean isNewUser) {
        // Takes effect only for generateSplashAdView calls made after it, because the flag is read
        // at call time and not cached.
        this.isNewUser = isNewUser;
    }

    /**
     * 设置广告是否为插屏广告
     *
     * @param interstitial 是否为插屏广告
     */
    public void setInterstitial(boolean interstitial) {
        // Like setNewUser, this is read at the next generateSplashAdView call, so it must be set
        // before that call to affect the source choice.
        this.isInterstitial = interstitial;
    }

    /**
     * 广告获取接口
     *
     * @param priority 广告优先级
     * @return 实际广告展示View
     */
    @android.support.annotation.Nullable
    public MSSPVI generateSplashAdView(int priority) {
        LogUtils.LogD("generateSplashAdView() priority = " + priority + " isInterstitial = " + isInterstitial);
        MSSPVI spvi = null;
        // The WiFi state is sampled once per call, so the first fetch and the retry below see the
        // same network condition even if it changes in between.
        final boolean isWifiActive = NetworkUtils.isNetworkInWiFI(context);
        // A new user skips the fetcher completely, and the source is fixed to NEW_USER, which
        // builds SPV_NEWUSER below.
        MSSource src = isNewUser ? MSSource.NEW_USER : MSSourceFetcher.fetch(
                ADStyle.STYLE_GAME_EXIT, isForceNative, isInterstitial, priority, isWifiActive);
        // A non-new user must not end up with the new-user source. If the fetcher returns NEW_USER
        // anyway, it is asked once more with the same arguments. A second NEW_USER is kept.
        if (!isNewUser && src == MSSource.NEW_USER) {
            src = MSSourceFetcher.fetch(ADStyle.STYLE_GAME_EXIT, isForceNative, isInterstitial, priority, isWifiActive);
        }
        LogUtils.LogD(" exit src = " + src);

        // This runs before the switch, so a permission request is made for every fetched source,
        // including sources that get no wrapper below.
        CommPermissionRequest.checkAndRequestPermission(context, src);

        // Only these five sources produce a wrapper. VIVO_NATIVE, OPPO_NATIVE and any other value
        // leave spvi null.
        if (src != null) {
            // Building a wrapper is what starts the ad: each constructor reads its configuration
            // and, when it is valid, immediately creates the platform ad object that loads into
            // adContainer.
            switch (src) {
                case NEW_USER:
                    spvi = new SPV_NEWUSER();
                    break;
                case GDT_NATIVE:
                    spvi = new EXIT_GDT_NATIVE();
                    break;
                case TOUTIAONVV:
                    spvi = new EXIT_TOUTIAO_NV();
                    break;
                case WSKP_COOPEN:
                    spvi = new EXIT_WSKP();
                    break;
                case TORCH_ICON:
                    spvi = new EXIT_TORCH_ICON();
                    break;
                case VIVO_NATIVE:
                case OPPO_NATIVE:
                default:
                    break;
            }
        }
        // isAdLoaded here reports only whether the wrapper's configuration was valid at
        // construction, not whether the platform ad has actually arrived.
        LogUtils.LogD("generateSplashAdView: spvi = " + spvi + (spvi == null ? "" : ", loaded = " + spvi.isAdLoaded()));
        // Example: GDT_NATIVE is chosen but its exit position id is empty, so the wrapper creates
        // no ad, isAdLoaded is false, and onNoAd(-404) is sent at once; the wrapper is still
        // returned. A null spvi sends no callback, so the caller must check for null itself.
        if (spvi != null && !spvi.isAdLoaded() && listener != null) { // 若初始化错误，直接回调通知无广告
            listener.onNoAd(-404);
        }
        return spvi;
    }

    /**
     * 判断是否是支持的设备
     *
     * @param brands 允许展示广告的手机品牌
     * @return 是否支持该手机品牌
     */
    private boolean isShowAdDevice(java.lang.String brands) {
        // Case-insensitive match against the device brand: "ABC" and a Build.BRAND of "abc" gives
        // true, and a null argument gives false without touching Build.
        return brands != null && brands.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * DJ 图标广告入口
     */
    class SPV_DOTTING_ICON extends MSAd implements MSSPVI {

        /**
         * Each wrapper fills the inherited MSAd fields adPosId and appId from its MSAdConfig entry
         * first, because isAdPosValid and the relays read them afterwards.
         */
        SPV_DOTTING_ICON() {
            adPosId = MSAdConfig.DJ_ICON.getCommExitPosID();
            appId = MSAdConfig.DJ_ICON.getAppId();
            LogUtils.LogD("SPV_DOTTING_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                // The skip button is made visible before the ad object exists, so it shows even
                // while the ad is still loading.
                skipContainer.setVisibility(View.VISIBLE);
                new DottingIconSplashAd(context, adContainer, skipContainer, appId, adPosId, new MSSPVI.AdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int error) {
                        LogUtils.LogD("SPV_DOTTING_ICON onNoAD:" + error);
                        // Recording false against this position on a failed load and true on a
                        // present keeps MSAdConfig's show history per position; the adapter does
                        // this before forwarding to the listener.
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(error);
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
                    public void onAdTick(long tick) {
                        if (listener != null) {
                            listener.onAdTick(tick);
                        }
                    }
                }, delay);
            }
        }

        @Override
        public boolean isAdLoaded() {
            // Returns the same result as isAdPosValid, so true means only that both ids were
            // non-empty when this was built.
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }

    /**
     * 手电筒图标广告入口
     */
    class EXIT_TORCH_ICON extends MSAd implements MSSPVI {

        EXIT_TORCH_ICON() {
            appId = MSAdConfig.TORCH_ICON.getAppId();
            adPosId = MSAdConfig.TORCH_ICON.getCommExitPosID();

            // Sizes are looked up before the validity check, so this query runs even when adPosId
            // is empty.
            List<Pair<Integer, Integer>> sizes = MSAdConfig.TORCH_ICON.getSupportedSizes(adPosId);

            LogUtils.LogD("EXIT_TORCH_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                // Unlike the dotting icon, this ad also receives the supported sizes for the
                // position.
                new CommTorchIconExitAd(context, adContainer, skipContainer, appId, adPosId, sizes,
                        new MSSPVI.AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("EXIT_TORCH_ICON onNoAD:" + error);
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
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
                            public void onAdTick(long tick) {
                                if (listener != null) {
                                    listener.onAdTick(tick);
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

    /**
     * 新用户广告入口
     */
    class SPV_NEWUSER extends MSAd implements MSSPVI {

        SPV_NEWUSER() {
            // Only the position id goes into a field; the app id is read straight from config
            // below and is never checked for emptiness.
            adPosId = MSAdConfig.NEW_USER.getCommExitPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new GDTNativeSplashAd(context,
                        adContainer, skipContainer,
                        MSAdConfig.NEW_USER.getAppId(),
                        adPosId,
                        new MSSPVI.AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("NEW_USER onNoAD:" + error);
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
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
                            public void onAdTick(long tick) {
                                if (listener != null) {
                                    listener.onAdTick(tick);
                                }
                            }
                        }, delay, true);

            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            // Checks adPosId alone, so an empty NEW_USER app id still counts as valid and is
            // passed to GDTNativeSplashAd.
            return !TextUtils.isEmpty(adPosId);
        }
    }


    /**
     * 广点通开屏广告入口
     */
    class SPVI_GDT extends MSAd implements MSSPVI {

        SPVI_GDT() {
            adPosId = MSAdConfig.GDT.getCommExitPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);

                // The cast is reached only when isAdPosValid passed, and that check requires an
                // Activity context; without it a non-Activity context would throw
                // ClassCastException here.
                new SplashAD((Activity) context,
                        adContainer,
                        skipContainer,
                        MSAdConfig.GDT.getAppId(),
                        adPosId,
                        new SplashADListener() {
                            @Override
                            public void onADDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                // The platform error object is reduced to its integer code, which
                                // is what both markShowAD's caller and the listener receive.
                                LogUtils.LogD("SPVI_GDT onNoAD:" + adError.getErrorCode());
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(adError.getErrorCode());
                                }
                            }

                            // Exposure is ignored: nothing is recorded and the listener is not
                            // told.
                            @Override
                            public void onADExposure() {
                            }

                            @Override
                            public void onADPresent() {
                                // SplashADListener supplies no source, so GDT_NATIVE is reported
                                // as a fixed value for every present.
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(MSSource.GDT_NATIVE);
                                }
                            }

                            @Override
                            public void onADClicked() {
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onADTick(long tick) {
                                if (listener != null) {
                                    listener.onAdTick(tick);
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
            // Validity depends on the context type as well as the id, so an empty id or a
            // non-Activity context gives isAdLoaded false and thus the -404 path.
            return !TextUtils.isEmpty(adPosId) && (context instanceof Activity);
        }
    }

    /**
     * 头条开屏广告入口
     */
    private class SPVI_TOUTIAOSP extends MSAd implements MSSPVI {

        SPVI_TOUTIAOSP() {
            adPosId = MSAdConfig.TouTiaoSplash.getCommExitPosID();
            if (isAdPosValid()) {
                // The outer listener is passed straight through, so this wrapper records no
                // markShowAD result and leaves skipContainer visibility to TouTiaoSplashAd;
                // isInterstitial is forwarded as well.
                new TouTiaoSplashAd(context,
                        adContainer,
                        skipContainer,
                        adPosId,
                        listener,
                        delay, isInterstitial);
            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId);
        }
    }


    /**
     * Wraps the vertical native video exit ad; both ids must be non-empty before the ad is
     * created.
     */
    private class EXIT_TOUTIAO_NV extends MSAd implements MSSPVI {

        EXIT_TOUTIAO_NV() {
            adPosId = MSAdConfig.TouTiaoNativeVerticalVideo.getCommExitPosID();
            appId = MSAdConfig.TouTiaoNativeVerticalVideo.getAppId();
            if (isAdPosValid()) {
                // As with the splash variant, the outer listener goes in directly, so show results
                // are not recorded in MSAdConfig and the skip container is not made visible here.
                new CommTouTiaoExitAd(context, adContainer, skipContainer, appId, adPosId, listener, delay);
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

    /**
     * 手电筒信息流广告入口
     */
    class SPV_TORCH_NATIVE extends MSAd implements MSSPVI {

        SPV_TORCH_NATIVE() {
            appId = MSAdConfig.TORCH_NATIVE.getAppId();
            adPosId = MSAdConfig.TORCH_NATIVE.getCommExitPosID();

            // Sizes are fetched per position, as for the torch icon, and passed to
            // CommTorchNativeExitAd.
            List<Pair<Integer, Integer>> sizes = MSAdConfig.TORCH_NATIVE.getSupportedSizes(adPosId);

            LogUtils.LogD("SPV_TORCH_NATIVE: adPosId = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                // The app id is needed for validity, but only the position id and sizes reach the
                // ad object itself.
                new CommTorchNativeExitAd(context, adContainer, skipContainer, adPosId, sizes,
                        new MSSPVI.AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("SPV_TORCH_NATIVE onNoAD:" + error);
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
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
                            public void onAdTick(long tick) {
                                if (listener != null) {
                                    listener.onAdTick(tick);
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

    /**
     * Wrapper for the native exit ad; it uses the same adapter pattern as the other relaying
     * wrappers.
     */
    class EXIT_GDT_NATIVE extends MSAd implements MSSPVI {

        EXIT_GDT_NATIVE() {
            // The app id is not stored in a field; it is read inline at construction and is not
            // part of the validity check.
            adPosId = MSAdConfig.GDT_NATIVE.getCommExitPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new CommGDTNativeExitAd(context, adContainer, skipContainer, MSAdConfig.GDT_NATIVE.getAppId(), adPosId, new MSSPVI.AdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int error) {
                        // The log tag differs from the class name, so search logs for this text
                        // when tracing this wrapper.
                        LogUtils.LogD("SPVIGDT_NATIVE onNoAD:" + error);
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(error);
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
                    public void onAdTick(long tick) {
                        if (listener != null) {
                            listener.onAdTick(tick);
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
            // Only the position id decides validity here; an empty app id still lets the ad be
            // created.
            return !TextUtils.isEmpty(adPosId);
        }
    }

    /**
     * wskp 信息流广告入口
     */
    class EXIT_WSKP extends MSAd implements MSSPVI {

        EXIT_WSKP() {
            appId = MSAdConfig.WSKP_COOPEN.getAppId();
            // The subId and channel lookups below are keyed by this position id, so they are only
            // made once it is known to be non-empty.
            adPosId = MSAdConfig.WSKP_COOPEN.getCommExitPosID();
            LogUtils.LogD("AD_TEST CoopenNativeExitAd adPosId:" + adPosId);
            LogUtils.LogD("AD_TEST CoopenNativeExitAd appId:" + appId);
            if (isAdPosValid()) {
                // WHKPHelper is initialized with the app id on every construction with a valid
                // configuration, before the ad object is created.
                WHKPHelper.init(context, appId);
                // This is the only wrapper that also forces the ad container visible, not just the
                // skip container.
                adContainer.setVisibility(View.VISIBLE);
                skipContainer.setVisibility(View.VISIBLE);
                // Besides both ids, this ad takes a sub id and a channel, each looked up in config
                // for this position.
                new CoopenNativeExitAd(context, adContainer, skipContainer, appId, adPosId,
                        MSAdConfig.WSKP_COOPEN.getSubId(adPosId),
                        MSAdConfig.WSKP_COOPEN.getChannel(adPosId),
                        new MSSPVI.AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("AD_TEST WSKP_COOPEN EXIT onNoAD:" + error);
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
                                }
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                // Unlike the other adapters, a present is logged before it is
                                // recorded and forwarded.
                                LogUtils.LogD("AD_TEST  EXIT WSKP_COOPEN onAdPresent:");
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
                            public void onAdTick(long tick) {
                                if (listener != null) {
                                    listener.onAdTick(tick);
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
            // Both the app id and the position id must be non-empty, which also guarantees
            // WHKPHelper.init never runs with an empty app id.
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }

}
