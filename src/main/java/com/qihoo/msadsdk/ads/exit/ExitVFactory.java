/*
 * Chooses one ad source for the exit screen and builds a wrapper that starts that source's ad at
 * once inside the caller's container. generateSplashAdView asks MSSourceFetcher for a source, or
 * uses the new-user source when the user is flagged as new, and maps it to one of the inner
 * wrapper classes. Most wrapper constructors read an exit position id, and sometimes an app id,
 * from MSAdConfig; if these are present they show the skip view and construct the network's ad
 * object, passing the shared container, skip view, delay and a listener. Most of those listeners
 * relay every callback to the factory's listener and record the outcome with
 * MSAdConfig.markShowAD. The wrappers read the factory's context, views, listener, delay and flags
 * through the enclosing instance, so setNewUser and setInterstitial must be called before
 * generateSplashAdView for them to take effect.
 */
package com.qihoo.msadsdk.ads.exit;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CoopenNativeExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.DottingIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.GDTNativeExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.GDTNativeSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TorchIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TorchNativeExitAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TouTiaoSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.ToutiaoNativeVerticalVideo;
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

final class ExitVFactory {
    /**
     * Shared by every wrapper: the ad objects draw into this container, and most wrappers make the
     * skip view below visible before building the ad.
     */
    private final ViewGroup adContainer;
    private final View skipContainer;
    private final Context context;
    /**
     * Package-private and may be null; every relaying callback checks it for null before
     * forwarding.
     */
    MSSPVI.AdListener listener;
    /**
     * The -1 default is always replaced by the constructor; the value is passed unchanged to each
     * ad object as its delay argument.
     */
    private int delay = -1;
    /**
     * When true, generateSplashAdView skips the fetcher and always builds the new-user wrapper.
     */
    private boolean isNewUser = false;
    /**
     * Given to the fetcher as its force-native argument; the GDT splash and Toutiao vertical-video
     * wrappers also refuse to start without an Activity.
     */
    private boolean isForceNative;
    /**
     * Given to the fetcher and to the Toutiao splash ad; it only changes the choice if set before
     * generateSplashAdView runs.
     */
    private boolean isInterstitial = false;

    ExitVFactory(Context context, ViewGroup adContainer, View skipContainer, MSSPVI.AdListener listener, int delay) {
        this.context = context;

        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.listener = listener;
        this.delay = delay;
        // Derived once from the context type: an Application or Service context gives true, an
        // Activity gives false.
        this.isForceNative = !(context instanceof Activity);
    }

    /**
     * Read only in generateSplashAdView, so it has no effect on a wrapper that was already built.
     */
    protected void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public void setInterstitial(boolean isInterstitial) {
        this.isInterstitial = isInterstitial;
    }

    /**
     * Returns null when the fetcher returns null or a source outside the switch below; no listener
     * callback is made in that case. The priority is passed through to the fetcher unchanged.
     */
    @Nullable
    MSSPVI generateSplashAdView(int priority) {
        LogUtils.LogD("generateSplashAdView() priority = " + priority + " isInterstitial = " + isInterstitial);
        MSSource src = null;
        // Wi-Fi state is read once and reused for both fetch calls, so both see the same network
        // state.
        final boolean inWiFi = NetworkUtils.isNetworkInWiFI(context);

        if (isNewUser) {
            src = MSSource.NEW_USER;
        } else {
            src = MSSourceFetcher.fetch(ADStyle.STYLE_EXIT, isForceNative, isInterstitial, priority, inWiFi);
            // A NEW_USER result for a user not flagged as new triggers exactly one more fetch with
            // the same arguments; the second result is used as it is, so a second NEW_USER still
            // builds the new-user wrapper.
            if (src == MSSource.NEW_USER) {
                src = MSSourceFetcher.fetch(ADStyle.STYLE_EXIT, isForceNative, isInterstitial, priority, inWiFi);
            }
        }
        Log.e("AD_TEST"," exit src = "+src);
        LogUtils.LogD("src = " + src);
        MSSPVI splashAdView = null;
        if (src != null) {
            // Each case builds its wrapper in the constructor, so the ad request starts here,
            // before the caller receives the return value.
            switch (src) {
                case NEW_USER:
                    splashAdView = new SPV_NEWUSER();
                    break;
                case GDT_NATIVE:
                    splashAdView = new SPV_GDT_NATIVE();
                    break;
                case GDT:
                    splashAdView = new SPVI_GDT();
                    break;
                case TOUTIAOSP:
                    splashAdView = new SPVI_TOUTIAOSP();
                    break;
                case TOUTIAONVV:
                    splashAdView = new SPVI_TOUTIAO_NV();
                    break;
                case WSKP_COOPEN:
                    Log.e("AD_TEST","exit src =WSKP_COOPEN ");
                    splashAdView = new SPV_WSKP();
                    break;
                case TORCH_NATIVE:
                    splashAdView = new SPV_TORCH_NATIVE();
                    break;
                case TORCH_ICON:
                    splashAdView = new SPV_TORCH_ICON();
                    break;
                case DOTTING_ICON:
                    splashAdView = new SPV_DOTTING_ICON();
                    break;
            }
        }
        LogUtils.LogD("generateSplashAdView: spvi = " + splashAdView + (splashAdView == null ? "" : (", loaded = " + splashAdView.isAdLoaded())));
        // A wrapper whose config is incomplete reports not loaded; for example, if the exit
        // position id is empty, the wrapper builds no ad and the listener gets onNoAd(-404) here.
        // The wrapper is still returned, so callers should check isAdLoaded.
        if (splashAdView != null && !splashAdView.isAdLoaded() && listener != null) {
            listener.onNoAd(-404);
        }

        return splashAdView;
    }

    /**
     * Reads the exit position id and app id from the NEW_USER config and shows them through
     * GDTNativeSplashAd, the only wrapper that passes the extra trailing true argument.
     */
    class SPV_NEWUSER extends MSAd implements MSSPVI {
        SPV_NEWUSER() {
            // Sets the adPosId field inherited from MSAd; the validity check and the markShowAD
            // calls below both read it.
            adPosId = MSAdConfig.NEW_USER.getExitPosID();
            if (isAdPosValid()) {
                // The skip view is shown only when an ad object is about to be built; with an
                // empty position id it is left as it was.
                skipContainer.setVisibility(View.VISIBLE);
                // The ad object is not kept in a field; it is reached afterwards only through the
                // callbacks of the listener passed here.
                new GDTNativeSplashAd(context, adContainer, skipContainer, MSAdConfig.NEW_USER.getAppId(), adPosId, new MSSPVI.AdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int error) {
                        LogUtils.LogD("NEW_USER onNoAD:" + error);
                        // Records on this position id that no ad was shown, then forwards the
                        // network's error code unchanged.
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(error);
                        }
                    }

                    @Override
                    public void onAdPresent(MSSource source) {
                        // Records a shown ad before forwarding the source that the ad object
                        // reports.
                        MSAdConfig.markShowAD(adPosId, true);
                        if (listener != null) {
                            listener.onAdPresent(source);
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
         * Reflects only whether config was present, not whether the network has returned an ad
         * yet; generateSplashAdView relies on this for its -404 case.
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
     * Same relay pattern as the new-user wrapper, but reads the GDT_NATIVE config and builds
     * GDTNativeExitAd without the trailing flag.
     */
    class SPV_GDT_NATIVE extends MSAd implements MSSPVI {

        SPV_GDT_NATIVE() {
            adPosId = MSAdConfig.GDT_NATIVE.getExitPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new GDTNativeExitAd(context, adContainer, skipContainer, MSAdConfig.GDT_NATIVE.getAppId(), adPosId, new MSSPVI.AdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAd(int error) {
                        LogUtils.LogD("SPVIGDT_NATIVE onNoAD:" + error);
                        // Marks the failure on this position id before forwarding the error to the
                        // factory's listener.
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(error);
                        }
                    }

                    @Override
                    public void onAdPresent(MSSource source) {
                        MSAdConfig.markShowAD(adPosId, true);
                        if (listener != null) {
                            listener.onAdPresent(source);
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
     * 广点通开屏
     */
    class SPVI_GDT extends MSAd implements MSSPVI {
        /**
         * Uses the GDT SDK SplashAD directly rather than a wrapper class, so the SDK's listener is
         * translated into MSSPVI.AdListener calls.
         */
        SPVI_GDT() {
            adPosId = MSAdConfig.GDT.getExitPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                // The Activity cast is reached only after isAdPosValid, which also requires the
                // context to be an Activity, so other contexts skip it.
                new SplashAD((Activity) context, adContainer, skipContainer, MSAdConfig.GDT.getAppId(), adPosId, new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        // The SDK's AdError object is reduced to its integer code before it is
                        // logged and forwarded.
                        LogUtils.LogD("SPVI_GDT onNoAD:" + error.getErrorCode());
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) {
                            listener.onNoAd(error.getErrorCode());
                        }
                    }

                    @Override
                    public void onADPresent() {
                        // The SDK callback carries no source, so MSSource.GDT is reported
                        // explicitly.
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

                    // Exposure events are not forwarded to the factory's listener or recorded.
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
            // Adds the Activity requirement, so with a non-Activity context this wrapper reports
            // not loaded and generateSplashAdView fires onNoAd(-404).
            return !TextUtils.isEmpty(adPosId) && context instanceof Activity;
        }
    }

    /**
     * 头条开屏
     */
    private class SPVI_TOUTIAOSP extends MSAd implements MSSPVI {
        /**
         * Passes the factory's listener straight to TouTiaoSplashAd, so no markShowAD call is made
         * here and the skip view visibility is left to that class; it is the only wrapper that
         * receives isInterstitial.
         */
        SPVI_TOUTIAOSP() {
            adPosId = MSAdConfig.TouTiaoSplash.getExitPosID();
            if (isAdPosValid()) {
                new TouTiaoSplashAd(context, adContainer, skipContainer, adPosId, listener, delay, isInterstitial);
            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            // Only the position id is required; the context type is not checked here.
            return !TextUtils.isEmpty(adPosId);
        }
    }

    /**
     * 头条原生竖版视频
     */
    private class SPVI_TOUTIAO_NV extends MSAd implements MSSPVI {
        /**
         * Passes the factory's listener straight through like the Toutiao splash wrapper, with no
         * relay and no markShowAD call here.
         */
        SPVI_TOUTIAO_NV() {
            adPosId = MSAdConfig.TouTiaoNativeVerticalVideo.getExitPosID();


            if (isAdPosValid()) {
                new ToutiaoNativeVerticalVideo(context, adContainer, skipContainer, adPosId, listener, delay);
            }
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            // Requires both a position id and an Activity context; either missing makes isAdLoaded
            // false.
            return !TextUtils.isEmpty(adPosId) && context instanceof Activity;
        }
    }

    /**
     * WSKP_COOPEN 开屏
     */
    class SPV_WSKP extends MSAd implements MSSPVI {
        SPV_WSKP() {
            // WHKPHelper is initialised with the WSKP_COOPEN app id before the position id is
            // read, so this runs even when the position id is empty and no ad is built.
            WHKPHelper.init(context, MSAdConfig.WSKP_COOPEN.getAppId());
            adPosId = MSAdConfig.WSKP_COOPEN.getExitPosID();
            LogUtils.LogD("AD_TEST CoopenNativeExitAd adPosId:"+adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                // Besides the app id and position id, the sub id and channel are looked up from
                // config by the same position id.
                new CoopenNativeExitAd(context, adContainer, skipContainer,
                        MSAdConfig.WSKP_COOPEN.getAppId(),
                        adPosId,
                        MSAdConfig.WSKP_COOPEN.getSubId(adPosId),
                        MSAdConfig.WSKP_COOPEN.getChannel(adPosId),
                        new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("AD_TEST WSKP_COOPEN EXIT onNoAD:" + error);
                                // Marks the failure on this position id, then forwards the error
                                // code to the factory's listener.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
                                }
                            }

                            @Override
                            public void onAdPresent(MSSource withSource) {
                                LogUtils.LogD("AD_TEST  EXIT WSKP_COOPEN onAdPresent:");
                                // Records the shown ad and passes on the source reported by
                                // CoopenNativeExitAd.
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(withSource);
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
            // Only the position id is checked; an empty app id does not stop the ad from being
            // built.
            return !TextUtils.isEmpty(adPosId);
        }
    }

    /**
     * torch 开屏
     */
    class SPV_TORCH_NATIVE extends MSAd implements MSSPVI {
        /**
         * The app id is read only to be validated; TorchNativeExitAd receives the position id and
         * the size list but not the app id.
         */
        SPV_TORCH_NATIVE() {
            appId = MSAdConfig.TORCH_NATIVE.getAppId();
            adPosId = MSAdConfig.TORCH_NATIVE.getExitPosID();
            // The supported sizes are looked up before the validity check, so the lookup also runs
            // with an empty position id.
            List<Pair<Integer, Integer>> sizes = MSAdConfig.TORCH_NATIVE.getSupportedSizes(adPosId);
            LogUtils.LogD("SPV_TORCH_NATIVE: adPosId = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new TorchNativeExitAd(context, adContainer, skipContainer,
                        adPosId, sizes,
                        new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("SPV_TORCH_NATIVE onNoAD:" + error);
                                // Marks the failure on this position id before forwarding the
                                // error code.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
                                }
                            }

                            @Override
                            public void onAdPresent(MSSource withSource) {
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(withSource);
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
            // Both ids must be non-empty; for example, an empty app id alone makes the wrapper
            // report not loaded even with a valid position id.
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }

    /**
     * torch icon 开屏
     */
    class SPV_TORCH_ICON extends MSAd implements MSSPVI {
        /**
         * Same shape as the torch native wrapper, but TorchIconSplashAd receives the app id as
         * well; the log labels the two ids as page scene and sub page scene.
         */
        SPV_TORCH_ICON() {
            appId = MSAdConfig.TORCH_ICON.getAppId();
            adPosId = MSAdConfig.TORCH_ICON.getExitPosID();
            List<Pair<Integer, Integer>> sizes = MSAdConfig.TORCH_ICON.getSupportedSizes(adPosId);
            LogUtils.LogD("EXIT_TORCH_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new TorchIconSplashAd(context, adContainer, skipContainer,
                        appId, adPosId, sizes,
                        new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("EXIT_TORCH_ICON onNoAD:" + error);
                                // Marks the failure on this position id before forwarding the
                                // error code.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
                                }
                            }

                            @Override
                            public void onAdPresent(MSSource withSource) {
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(withSource);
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
            // Both ids must be non-empty for an ad to be built and for isAdLoaded to report true.
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }

    /**
     * 点金 DOTTING_ICON 开屏
     */
    class SPV_DOTTING_ICON extends MSAd implements MSSPVI {
        /**
         * Reads its ids from the DJ_ICON config and passes both to DottingIconSplashAd, with no
         * size list.
         */
        SPV_DOTTING_ICON() {
            adPosId = MSAdConfig.DJ_ICON.getExitPosID();
            appId = MSAdConfig.DJ_ICON.getAppId();
            LogUtils.LogD("SPV_DOTTING_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new DottingIconSplashAd(context, adContainer, skipContainer,
                        appId, adPosId,
                        new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) {
                                    listener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("SPV_DOTTING_ICON onNoAD:" + error);
                                // Marks the failure on this position id before forwarding the
                                // error code.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) {
                                    listener.onNoAd(error);
                                }
                            }

                            @Override
                            public void onAdPresent(MSSource withSource) {
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) {
                                    listener.onAdPresent(withSource);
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
            // Both the position id and the app id must be non-empty, matching the two ids passed
            // to the ad object.
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }
}
