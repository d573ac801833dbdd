/*
 * Picks one splash-ad source per call and builds a wrapper whose constructor immediately starts
 * loading that source's ad into the caller's container. generateSplashAdView resolves the source:
 * the new-user flag forces NEW_USER, and otherwise MSSourceFetcher decides, with one retry if it
 * returns NEW_USER. Each inner wrapper reads its ids from MSAdConfig and, only when they are
 * valid, shows the skip view and constructs the provider ad with an adapter listener that records
 * the outcome through MSAdConfig.markShowAD and forwards events to the shared outer listener. All
 * wrappers read the factory's context, containers, listener, delay and flags through the outer
 * instance, so setNewUser and setInterstitial must be called before generateSplashAdView for them
 * to take effect.
 */
package com.qihoo.msadsdk.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CoopenNativeSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.DottingIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.GDTNativeSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TorchIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TorchNativeSplashAd;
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
 * Package-private and final; every inner wrapper is a non-static inner class, so each one holds a
 * reference to the factory instance that created it.
 */
final class SPVFactory {
    private final Context context;
    private final ViewGroup adContainer;
    private final View skipContainer;
    /**
     * True when the context is not an Activity; passed to the fetcher so it can choose a source
     * that does not need an Activity.
     */
    private boolean isForceNative;
    private boolean isNewUser = false;
    /**
     * May be null, so every forward checks it first. The anonymous adapters read this field when a
     * callback fires, so reassigning it later redirects their events. SPVI_TOUTIAOSP instead
     * receives the value held at construction.
     */
    MSSPVI.AdListener listener;
    /**
     * Always overwritten by the constructor; handed unchanged to every provider as its display
     * duration.
     */
    private int delay = -1;
    private boolean isInterstitial = false;

    SPVFactory(Context ctx, ViewGroup container, View skipContainer, MSSPVI.AdListener
            listener, int duration) {
        this.context = ctx;
        this.adContainer = container;
        this.skipContainer = skipContainer;
        this.listener = listener;
        this.delay = duration;
        // Example: an application Context gives isForceNative = true, while an Activity gives
        // false.
        this.isForceNative = !(ctx instanceof Activity);
    }

    protected void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public void setInterstitial(boolean interstitial) {
        isInterstitial = interstitial;
    }

    /**
     * Returns null when the fetcher yields null or a source with no case below. For a non-null
     * wrapper whose config is invalid, onNoAd(-404) is reported synchronously before returning.
     * Provider failures arrive later through the adapters instead.
     */
    @Nullable
    MSSPVI generateSplashAdView(int priority) {
        LogUtils.LogD("generateSplashAdView() priority = " + priority + " isInterstitial = " +
                isInterstitial);
        // Wi-Fi state is sampled once, so both fetch attempts see the same network condition.
        boolean isInWIFI = NetworkUtils.isNetworkInWiFI(context);
        MSSource src;

        if (isNewUser) {
            src = MSSource.NEW_USER;
        } else {
            src = MSSourceFetcher.fetch(ADStyle.STYLE_SPLASH, isForceNative, isInterstitial, priority, isInWIFI);
            // the new-user source is reserved for new users, so fetch once more
            if (src == MSSource.NEW_USER) {
                // The retried result is not checked again; if it is still NEW_USER, the switch
                // builds SPV_NEWUSER for a user who is not flagged as new.
                src = MSSourceFetcher.fetch(ADStyle.STYLE_SPLASH, isForceNative, isInterstitial, priority, isInWIFI);
            }
        }
        Log.e("AD_TEST", "spv src = "  + src);
        LogUtils.LogD("spv src = " + src);
        MSSPVI spvi = null;
        if (src != null) {
            // There is no default case, so any other source value leaves spvi null and returns
            // without notifying the listener.
            switch (src) {
                case NEW_USER:
                    spvi = new SPV_NEWUSER();
                    break;
                case GDT:
                    spvi = new SPVI_GDT();
                    break;
                case GDT_NATIVE:
                    spvi = new SPV_GDT_NATIVE();
                    break;
                case WSKP_COOPEN:
                    LogUtils.LogD("AD_TEST spv src =WSKP_COOPEN");
                    spvi = new SPV_WSKP();
                    break;
                case TOUTIAOSP:
                    spvi = new SPVI_TOUTIAOSP ();
                    break;
                case  TORCH_NATIVE:
                    spvi = new SPV_TORCH_NATIVE ();
                    break;
                case DOTTING_ICON:
                    spvi = new SPV_DOTTING_ICON();
                    break;
                case TORCH_ICON:
                    spvi = new SPV_TORCH_ICON();
                    break;
            }
        }
        LogUtils.LogD("generateSplashAdView: spvi = " + spvi + (spvi == null ? "" : (", " +
                "loaded = " + spvi.isAdLoaded())));
        // Example: a GDT source with a non-Activity context builds SPVI_GDT, its isAdLoaded is
        // false, and the listener gets onNoAd(-404) while the wrapper is still returned.
        if (spvi != null && !spvi.isAdLoaded() && listener != null) {
            listener.onNoAd(-404);
        }
        return spvi;
    }

    /**
     * Shows the NEW_USER configuration through the same GDTNativeSplashAd class as SPV_GDT_NATIVE,
     * but adds a trailing true argument to the constructor call.
     */
    class SPV_NEWUSER extends MSAd implements MSSPVI {
        SPV_NEWUSER() {
            this.adPosId = MSAdConfig.NEW_USER.getSplashPosID();
            if (isAdPosValid()) {
                // The skip view is made visible only on the valid path; with an empty position id
                // it is left in whatever state the caller set.
                skipContainer.setVisibility(View.VISIBLE);
                // The ad object is not stored anywhere by this code. From here on, the wrapper
                // learns of its progress only through the listener passed in this call.
                new GDTNativeSplashAd(context, adContainer, skipContainer, MSAdConfig.NEW_USER.getAppId(), adPosId,
                        new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int errorCode) {
                                LogUtils.LogD("NEW_USER onNoAD:" + errorCode);
                                // The outcome is recorded per position id: false on no ad and true
                                // on present. Every adapter in this class follows the same
                                // pattern.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(errorCode);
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
                        }, delay, true);
            }
        }

        /**
         * Equals config validity, so true means a load was started, not that an ad has arrived or
         * been shown.
         */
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
     * Wraps the platform SplashAD directly and translates its SplashADListener callbacks into the
     * MSSPVI.AdListener shape.
     */
    class SPVI_GDT extends MSAd implements MSSPVI {
        SPVI_GDT() {
            this.adPosId = MSAdConfig.GDT.getSplashPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                // The cast is reached only after isAdPosValid has confirmed the context is an
                // Activity. The constructor call starts the fetch, and the result is not kept.
                new SplashAD((Activity) context, adContainer, skipContainer, MSAdConfig.GDT.getAppId(), adPosId,
                        new SplashADListener() {
                            @Override
                            public void onADDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAD(AdError error) {
                                // The SDK's AdError is reduced to its integer code, and only that
                                // code is logged and forwarded.
                                LogUtils.LogD("SPVI_GDT onNoAD:" + error.getErrorCode());
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error.getErrorCode());
                                }
                            }

                            @Override
                            public void onADPresent() {
                                // The SDK callback carries no source, so MSSource.GDT is supplied
                                // here when forwarding.
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(MSSource.GDT);
                                }

                            }

                            @Override
                            public void onADClicked() {
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onADTick(long millisUntilFinished) {
                                if (listener != null) {
                                    listener.onAdTick(millisUntilFinished);
                                }
                            }

                            // Exposure events are ignored. Only dismiss, no-ad, present, click and
                            // tick reach the outer listener.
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
            // Also requires an Activity context. When the factory was built with another Context
            // type, this wrapper always counts as not loaded, and generateSplashAdView reports
            // -404.
            return !TextUtils.isEmpty(adPosId) && context instanceof Activity;
        }
    }

    class SPV_GDT_NATIVE extends MSAd implements MSSPVI {
        SPV_GDT_NATIVE() {
            this.adPosId = MSAdConfig.GDT_NATIVE.getSplashPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new GDTNativeSplashAd(context, adContainer, skipContainer, MSAdConfig.GDT_NATIVE.getAppId(), adPosId, new AdListener() {


                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int errorCode) {
                        LogUtils.LogD("SPVIGDT_NATIVE onNoAD:" + errorCode);
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(errorCode);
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
            return !TextUtils.isEmpty(adPosId);
        }
    }

    /**
     * Unlike the other wrappers, it has no adapter. It passes the outer listener and
     * isInterstitial straight to TouTiaoSplashAd, so it makes no markShowAD call and does not
     * change skip-view visibility itself.
     */
    private class SPVI_TOUTIAOSP extends MSAd implements MSSPVI {
        SPVI_TOUTIAOSP() {
            this.adPosId = MSAdConfig.TouTiaoSplash.getSplashPosID();
            if (isAdPosValid()) {
                // The listener value is captured here, so later reassignment of the factory's
                // listener does not reach this ad.
                new TouTiaoSplashAd(context, adContainer, skipContainer, adPosId, listener, delay, isInterstitial);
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
     * Loads through CoopenNativeSplashAd using the WSKP_COOPEN configuration, which also supplies
     * a sub id and a channel per position.
     */
    class SPV_WSKP extends MSAd implements MSSPVI {
        SPV_WSKP() {
            // WHKPHelper is initialised with the configured app id before the position id is read.
            // This runs even when the position id later proves empty.
            WHKPHelper.init(context, MSAdConfig.WSKP_COOPEN.getAppId());
            this.adPosId = MSAdConfig.WSKP_COOPEN.getSplashPosID();
            LogUtils.LogD("AD_TEST WSKP_COOPEN adPosId:" + adPosId);
            LogUtils.LogD("AD_TEST WSKP_COOPEN mAppID:" + MSAdConfig.WSKP_COOPEN.getAppId());
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                // The sub id and channel are looked up by position id, so they follow whichever
                // position the config returns.
                new CoopenNativeSplashAd(context, adContainer, skipContainer, MSAdConfig.WSKP_COOPEN.getAppId(), adPosId, MSAdConfig.WSKP_COOPEN.getSubId(adPosId),
                        MSAdConfig.WSKP_COOPEN.getChannel(adPosId), new AdListener() {


                    @Override
                    public void onAdDismissed() {
                        // The dismiss and present callbacks here are logged with an AD_TEST
                        // prefix, in addition to being forwarded as in the other adapters.
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onAdDismissed:" );
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int errorCode) {
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onNoAD:" + errorCode);
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(errorCode);
                        }
                    }

                    @Override
                    public void onAdPresent(MSSource src) {
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onAdPresent:" );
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
            return !TextUtils.isEmpty(adPosId);
        }
    }

    /**
     * Validity depends on both an app id and a position id, although only the position id and the
     * supported sizes are passed to TorchNativeSplashAd.
     */
    class SPV_TORCH_NATIVE extends MSAd implements MSSPVI {
        SPV_TORCH_NATIVE() {
            this.appId = MSAdConfig.TORCH_NATIVE.getAppId();
            this.adPosId = MSAdConfig.TORCH_NATIVE.getSplashPosID();
            // The supported sizes are looked up before the validity check, so this lookup also
            // runs when the position id is empty.
            List<Pair<Integer, Integer>> supportSize = MSAdConfig.TORCH_NATIVE.getSupportedSizes(adPosId);
            LogUtils.LogD("SPV_TORCH_NATIVE: adPosId = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                // The supported sizes list is passed to the provider as returned by the config,
                // without any filtering here.
                new TorchNativeSplashAd(context, adContainer, skipContainer, adPosId, supportSize, new AdListener() {


                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int errorCode) {
                        LogUtils.LogD("SPV_TORCH_NATIVE onNoAD:" + errorCode);
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(errorCode);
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
            // Example: a position id with an empty app id makes this false, so nothing is loaded
            // and the factory reports -404.
            return !TextUtils.isEmpty(adPosId)&&!TextUtils.isEmpty(appId);
        }
    }

    /**
     * Reads the DJ_ICON configuration and passes both ids to DottingIconSplashAd. The log labels
     * the app id and position id as page scene and sub page scene.
     */
    class SPV_DOTTING_ICON extends MSAd implements MSSPVI {
        SPV_DOTTING_ICON() {
            this.appId = MSAdConfig.DJ_ICON.getAppId();
            this.adPosId = MSAdConfig.DJ_ICON.getSplashPosID();
            LogUtils.LogD("SPV_DOTTING_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new DottingIconSplashAd(context, adContainer, skipContainer, appId, adPosId, new AdListener() {


                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int errorCode) {
                        LogUtils.LogD("SPV_DOTTING_ICON onNoAD:" + errorCode);
                        // The outcome is recorded under the position id only, even though the app
                        // id also took part in the validity check.
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(errorCode);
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
            return !TextUtils.isEmpty(adPosId)&&!TextUtils.isEmpty(appId);
        }
    }

    /**
     * Follows the same steps as SPV_TORCH_NATIVE, but also passes the app id to TorchIconSplashAd,
     * and it reads the TORCH_ICON configuration.
     */
    class SPV_TORCH_ICON extends MSAd implements MSSPVI {
        SPV_TORCH_ICON() {
            this.appId = MSAdConfig.TORCH_ICON.getAppId();
            this.adPosId = MSAdConfig.TORCH_ICON.getSplashPosID();
            // As in the native variant, the size lookup runs before validity is known.
            List<Pair<Integer, Integer>> supportSize = MSAdConfig.TORCH_ICON.getSupportedSizes(adPosId);
            LogUtils.LogD("SPV_TORCH_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new TorchIconSplashAd(context, adContainer, skipContainer, appId, adPosId, supportSize, new AdListener() {


                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int errorCode) {
                        LogUtils.LogD("SPV_TORCH_ICON onNoAD:" + errorCode);
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(errorCode);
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
            // Both ids must be non-empty. The same check drives isAdLoaded, so any missing id
            // shows up in the factory as onNoAd(-404).
            return !TextUtils.isEmpty(adPosId)&&!TextUtils.isEmpty(appId);
        }
    }
}
