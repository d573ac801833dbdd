/*
 * Chooses and builds one splash-ad view for the current launch. generateSplashAdView picks an
 * MSSource: NEW_USER when setNewUser(true) was called earlier, otherwise whatever MSSourceFetcher
 * returns for the Wi-Fi state, the interstitial flag and whether the context is an Activity. It
 * requests permissions for that source, then maps it through a switch to one of the inner MSSPVI
 * classes. Each inner class reads its ids from MSAdConfig in its constructor and builds its
 * splash-ad object on the shared containers and delay only when those ids are present. Most of
 * them wrap the factory's listener so that presented and failed ads are recorded with
 * MSAdConfig.markShowAD before the event is forwarded.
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
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommGDTNativeSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTorchIconSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTorchNativeSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CommTouTiaoSplashAd;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.CoopenNativeSplashAd;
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
 * The inner view classes are non-static and read this factory's fields, so every view built here
 * shares the same context, containers, delay and listener.
 */
final class CommSPVFactory {

    /**
     * Whether this is an Activity decides isForceNative and also whether SPVI_GDT accepts its ids.
     */
    private final Context context;
    private final ViewGroup adContainer;
    /**
     * Shared skip view; most inner classes make it visible just before building their ad object.
     */
    private final View skipContainer;

    /**
     * Package-private and not final, and the wrapping callbacks read it when they fire, not when
     * the ad is built. Assigning a new listener after generateSplashAdView therefore redirects
     * later events, and null silences them, since every forward checks for null first.
     */
    MSSPVI.AdListener listener;
    /**
     * The constructor always overwrites this -1 default. The value is handed unchanged to every ad
     * object.
     */
    private int delay = -1;
    /**
     * When true, the source fetcher is skipped entirely and NEW_USER is used.
     */
    private boolean isNewUser = false;
    /**
     * Fixed at construction and passed to MSSourceFetcher.fetch on every call.
     */
    private boolean isForceNative;
    /**
     * Read by MSSourceFetcher.fetch and passed on by SPVI_TOUTIAOSP to its ad object.
     */
    private boolean isInterstitial=false;

    CommSPVFactory(Context context, ViewGroup adContainer, View skipContainer, MSSPVI.AdListener listener, int delay) {
        this.context = context;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.listener = listener;
        this.delay = delay;
        // For example, an Application context gives true here, while an Activity gives false.
        this.isForceNative = !(context instanceof Activity);
    }

    /**
     * Only affects later generateSplashAdView calls, so set it before calling that method; views
     * already built keep the source they got.
     */
    protected void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    /**
     * Like setNewUser, this must be called before generateSplashAdView to influence source
     * selection.
     */
    public void setInterstitial(boolean interstitial) {
        isInterstitial = interstitial;
    }

    /**
     * Returns null when the source is null or has no case in the switch. NEW_USER has its own
     * case, so a new user gets SPV_NEWUSER here. A view is still returned when its ids are
     * missing, after onNoAd(-404) has been sent.
     */
    @Nullable
    MSSPVI generateSplashAdView(int appIDHash) {
        LogUtils.LogD("generateSplashAdView() priority = " + appIDHash + " isInterstitial = " + isInterstitial);
        // Read once per call and used only to choose the source.
        boolean isWifiConnected = NetworkUtils.isNetworkInWiFI(context);

        MSSource src;
        // The new-user flag takes priority over every fetched source, so a new user never reaches
        // MSSourceFetcher.
        if (isNewUser)
            src = MSSource.NEW_USER;
        else
            src = MSSourceFetcher.fetch(ADStyle.STYLE_GAME_SP, isForceNative,isInterstitial,appIDHash, isWifiConnected );

        LogUtils.LogD("spv src = " + src);
        // Runs before the switch, so permissions for the chosen source are requested before its ad
        // object is constructed; the call is also made when src is null.
        CommPermissionRequest.checkAndRequestPermission(context, src);

        // Stays null both for a null source and for a source without a case.
        MSSPVI spvi = null;

        // sources without a case here get no splash view
        if (src != null) {
            // Each case constructs its view, and that constructor already builds the ad object
            // when the ids are valid, so choosing a case starts the matching splash immediately.
            switch (src) {
                case NEW_USER:
                    spvi = new SPV_NEWUSER();
                    break;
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
                default:
                    spvi = null;
                    break;
            }
        }
        // isAdLoaded is only evaluated when a view exists, avoiding a null dereference in the log
        // message.
        LogUtils.LogD("generateSplashAdView: spvi = " + spvi + (spvi == null ? "" : ", loaded = " + spvi.isAdLoaded()));
        // isAdLoaded repeats the id check, so this fires only for missing ids, never for a late ad
        // failure. Example: WSKP_COOPEN with an empty app id builds SPV_WSKP, constructs no ad,
        // sends onNoAd(-404) and still returns the view. A null src sends no onNoAd at all.
        if (spvi != null && !spvi.isAdLoaded()) {
            if (listener != null)
                listener.onNoAd(-404);
        }
        return spvi;
    }

    /**
     * Hands the factory's listener straight to CommTouTiaoSplashAd, so presentation and failure
     * are not recorded with markShowAD here. The skip view's visibility is also left unchanged.
     */
    private class SPVI_TOUTIAO_NV extends MSAd implements MSSPVI {
        SPVI_TOUTIAO_NV() {
            adPosId = MSAdConfig.TouTiaoNativeVerticalVideo.getCommSplashPosID();
            appId = MSAdConfig.TouTiaoNativeVerticalVideo.getAppId();
            // Both ids must be non-empty; otherwise no ad object is created and the factory
            // reports -404.
            if (isAdPosValid()) {
                new CommTouTiaoSplashAd(context, adContainer, skipContainer, appId, adPosId, listener, delay);
            }
        }

        @Override
        public boolean isAdLoaded() {
            // Returns the id check, so it is true as soon as both ids are configured, whatever the
            // ad object later reports.
            return isAdPosValid();
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }

    /**
     * Uses GDTNativeSplashAd with the NEW_USER ids. Only the position id is checked; the app id is
     * passed through as read.
     */
    class SPV_NEWUSER extends MSAd implements MSSPVI {
        SPV_NEWUSER() {
            this.adPosId = MSAdConfig.NEW_USER.getCommSplashPosID();
            if (isAdPosValid()) {
                // Shown before the ad object is created, so the skip view is visible while the ad
                // loads.
                skipContainer.setVisibility(View.VISIBLE);
                new GDTNativeSplashAd(context, adContainer,
                        skipContainer, MSAdConfig.NEW_USER.getAppId(), adPosId, new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) listener.onAdDismissed();
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("NEW_USER onNoAD:" + error);
                                // The failure is recorded before forwarding, so the record is kept
                                // even when no listener is set.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) listener.onNoAd(error);
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                // Recorded as shown before the outer listener hears of it.
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) listener.onAdPresent(src);
                            }

                            @Override
                            public void onAdClicked() {
                                if (listener != null) listener.onAdClicked();
                            }

                            @Override
                            public void onAdTick(long millisUntilFinished) {
                                if (listener != null) listener.onAdTick(millisUntilFinished);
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
            return !TextUtils.isEmpty(adPosId);
        }
    }

    /**
     * Drives the SDK's SplashAD directly and translates its callback names into MSSPVI.AdListener
     * calls. The Activity cast is only reached when isAdPosValid has confirmed the context is an
     * Activity.
     */
    class SPVI_GDT extends MSAd implements MSSPVI {
        SPVI_GDT() {
            this.adPosId = MSAdConfig.GDT.getCommSplashPosID();
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new SplashAD((Activity) context, adContainer, skipContainer,
                        MSAdConfig.GDT.getAppId(), adPosId, new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        if (listener != null) listener.onAdDismissed();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // The SDK's AdError is reduced to its integer code for the outer listener.
                        LogUtils.LogD("SPVI_GDT onNoAD:" + adError.getErrorCode());
                        MSAdConfig.markShowAD(adPosId, false);
                        if (listener != null) listener.onNoAd(adError.getErrorCode());
                    }

                    @Override
                    public void onADPresent() {
                        MSAdConfig.markShowAD(adPosId, true);
                        // SplashADListener does not report a source, so GDT_NATIVE is always
                        // passed on.
                        if (listener != null) listener.onAdPresent(MSSource.GDT_NATIVE);
                    }

                    @Override
                    public void onADClicked() {
                        if (listener != null) listener.onAdClicked();
                    }

                    @Override
                    public void onADTick(long l) {
                        if (listener != null) listener.onAdTick(l);
                    }

                    // Exposure events are not forwarded or recorded.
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
            // With an Application context this is false even when a position id is set, so nothing
            // is built and isAdLoaded is false.
            return !TextUtils.isEmpty(adPosId) && (context instanceof Activity);
        }
    }

    /**
     * Needs both ids; the sub id and channel are looked up per position id from
     * MSAdConfig.WSKP_COOPEN.
     */
    class SPV_WSKP extends MSAd implements MSSPVI {
        SPV_WSKP() {
            this.adPosId = MSAdConfig.WSKP_COOPEN.getCommSplashPosID();
            this.appId = MSAdConfig.WSKP_COOPEN.getAppId();

            LogUtils.LogD("AD_TEST WSKP_COOPEN adPosId:" + adPosId);
            LogUtils.LogD("AD_TEST WSKP_COOPEN mAppID:" + appId);
            if (isAdPosValid()){
                // WHKPHelper is initialised with the app id before CoopenNativeSplashAd is
                // constructed.
                WHKPHelper.init(context, MSAdConfig.WSKP_COOPEN.getAppId());
                skipContainer.setVisibility(View.VISIBLE);
                new CoopenNativeSplashAd(context, adContainer, skipContainer, appId, adPosId, MSAdConfig.WSKP_COOPEN.getSubId(adPosId), MSAdConfig.WSKP_COOPEN.getChannel(adPosId), new AdListener() {
                    @Override
                    public void onAdDismissed() {
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onAdDismissed:");
                        if (listener != null) listener.onAdDismissed();
                    }

                    @Override
                    public void onNoAd(int error) {
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onNoAD:" + error);
                        MSAdConfig.markShowAD(adPosId, false);
                        // Failure is recorded against this position id before forwarding.
                        if (listener != null) listener.onNoAd(error);
                    }

                    @Override
                    public void onAdPresent(MSSource src) {
                        LogUtils.LogD("AD_TEST WSKP_COOPEN onAdPresent:");
                        MSAdConfig.markShowAD(adPosId, true);
                        if (listener != null) listener.onAdPresent(src);
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) listener.onAdClicked();
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                        if (listener != null) listener.onAdTick(millisUntilFinished);
                    }
                },delay);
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
     * Reads the supported icon sizes for the position id before checking validity and passes them
     * to CommTorchIconSplashAd. The log labels appId as pageScene and adPosId as subPageScene.
     */
    class SPV_TORCH_ICON extends MSAd implements MSSPVI {
        SPV_TORCH_ICON(){
            this.appId=MSAdConfig.TORCH_ICON.getAppId();
            this.adPosId=MSAdConfig.TORCH_ICON.getCommSplashPosID();
            List<Pair<Integer, Integer>> iconSize = MSAdConfig.TORCH_ICON.getSupportedSizes(adPosId);
            LogUtils.LogD("SPV_TORCH_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            // Both ids must be non-empty; the size list is read even when this check fails.
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new CommTorchIconSplashAd(context, adContainer, skipContainer, appId,
                        adPosId, iconSize, new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) listener.onAdDismissed();
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("SPV_TORCH_ICON onNoAD:" + error);
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) listener.onNoAd(error);
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) listener.onAdPresent(src);
                            }

                            @Override
                            public void onAdClicked() {
                                if (listener != null) listener.onAdClicked();
                            }

                            @Override
                            public void onAdTick(long millisUntilFinished) {
                                if (listener != null) listener.onAdTick(millisUntilFinished);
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
     * Both ids must be set to pass isAdPosValid, but only the position id and size list are handed
     * to CommTorchNativeSplashAd.
     */
    class SPV_TORCH_NATIVE extends MSAd implements MSSPVI {
        SPV_TORCH_NATIVE(){
            this.appId=MSAdConfig.TORCH_NATIVE.getAppId();
            this.adPosId=MSAdConfig.TORCH_NATIVE.getCommSplashPosID();
            // Sizes come from MSAdConfig.TORCH_NATIVE for this position id, not from TORCH_ICON.
            List<Pair<Integer, Integer>> iconSize = MSAdConfig.TORCH_NATIVE.getSupportedSizes(adPosId);
            LogUtils.LogD("SPV_TORCH_NATIVE: adPosId = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new CommTorchNativeSplashAd(context, adContainer, skipContainer,
                       adPosId, iconSize, new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) listener.onAdDismissed();
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("SPV_TORCH_NATIVE onNoAD:" + error);
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) listener.onNoAd(error);
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) listener.onAdPresent(src);
                            }

                            @Override
                            public void onAdClicked() {
                                if (listener != null) listener.onAdClicked();
                            }

                            @Override
                            public void onAdTick(long millisUntilFinished) {
                                if (listener != null) listener.onAdTick(millisUntilFinished);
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
     * Reads its ids from MSAdConfig.DJ_ICON. Apart from taking no size list, it follows the same
     * check, show-skip and record-then-forward pattern as SPV_TORCH_ICON.
     */
    class SPV_DOTTING_ICON extends MSAd implements MSSPVI {
        SPV_DOTTING_ICON(){
            this.appId=MSAdConfig.DJ_ICON.getAppId();
            this.adPosId=MSAdConfig.DJ_ICON.getCommSplashPosID();
            LogUtils.LogD("SPV_DOTTING_ICON: pageScene = " + appId + ", subPageScene = " + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new DottingIconSplashAd(context, adContainer, skipContainer, appId,
                        adPosId, new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) listener.onAdDismissed();
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("SPV_DOTTING_ICON onNoAD:" + error);
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) listener.onNoAd(error);
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) listener.onAdPresent(src);
                            }

                            @Override
                            public void onAdClicked() {
                                if (listener != null) listener.onAdClicked();
                            }

                            @Override
                            public void onAdTick(long millisUntilFinished) {
                                if (listener != null) listener.onAdTick(millisUntilFinished);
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
     * Needs only the position id. The GDT_NATIVE app id is read again inside the constructor call
     * and passed through unchecked.
     */
    class SPV_GDT_NATIVE extends MSAd implements MSSPVI {
        SPV_GDT_NATIVE() {
            this.adPosId = MSAdConfig.GDT_NATIVE.getCommSplashPosID();
            LogUtils.LogD("SPVIGDT_NATIVE adPosId:" + adPosId);
            if (isAdPosValid()) {
                skipContainer.setVisibility(View.VISIBLE);
                new CommGDTNativeSplashAd(context, adContainer,
                        skipContainer, MSAdConfig.GDT_NATIVE.getAppId(), adPosId, new AdListener() {
                            @Override
                            public void onAdDismissed() {
                                if (listener != null) listener.onAdDismissed();
                            }

                            @Override
                            public void onNoAd(int error) {
                                LogUtils.LogD("SPVIGDT_NATIVE onNoAD:" + error);
                                // Recorded as not shown before forwarding, as in the other
                                // wrapping views.
                                MSAdConfig.markShowAD(adPosId, false);
                                if (listener != null) listener.onNoAd(error);
                            }

                            @Override
                            public void onAdPresent(MSSource src) {
                                MSAdConfig.markShowAD(adPosId, true);
                                if (listener != null) listener.onAdPresent(src);
                            }

                            @Override
                            public void onAdClicked() {
                                if (listener != null) listener.onAdClicked();
                            }

                            @Override
                            public void onAdTick(long millisUntilFinished) {
                                if (listener != null) listener.onAdTick(millisUntilFinished);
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
     * Like SPVI_TOUTIAO_NV, this passes the raw listener, so markShowAD is not called and the skip
     * view is not touched here. It is also the only view that hands isInterstitial to its ad
     * object.
     */
    private class SPVI_TOUTIAOSP extends MSAd implements MSSPVI {
        SPVI_TOUTIAOSP() {
            this.adPosId = MSAdConfig.TouTiaoSplash.getCommSplashPosID();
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
            // Only the position id is checked; there is no app id to validate.
            return !TextUtils.isEmpty(adPosId);
        }
    }
    /**
     * Case-insensitive match against the device brand, so "abc" matches a brand of "ABC". A null
     * argument returns false without calling equalsIgnoreCase.
     */
    private boolean isShowAdDevice(String compareDevice) {
        return (compareDevice != null && compareDevice.equalsIgnoreCase(Build.BRAND));
    }
}
