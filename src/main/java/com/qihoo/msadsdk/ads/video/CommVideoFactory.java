/*
 * Picks which network serves a full-screen video for a given gear and starts that ad as a side
 * effect of building its wrapper. generateSplashAdView asks MSSourceFetcher for a source using the
 * stored flags and the current Wi-Fi state. It maps the three handled sources to an inner MSAd
 * subclass whose constructor launches the ad, and reports -404 to the stored listener when the
 * chosen wrapper has no usable position ID. The setters must be called before generateSplashAdView
 * to affect the choice.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.insertscreen.MvFullScreenVideoActivity;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.comm.source.MSSourceFetcher;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;

/**
 * 全屏激励视频工厂
 */

final class CommVideoFactory {
    private final Context context;
    private final ViewGroup adContainer;
    private final View skipContainer;
    private MSSPVI.AdListener listener;
    /**
     * True when the context is not an Activity; it is passed to the fetcher on every request.
     */
    private boolean isForceNative;
    private int delay = -1;
    private boolean isNewUser = false;
    private boolean isInterstitial = false;

    CommVideoFactory(Context context, ViewGroup adContainer, View skipContainer, MSSPVI.AdListener listener, int delay) {
        this.context = context;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.listener = listener;
        this.delay = delay;
        isForceNative = !(context instanceof Activity);
    }


    protected void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setInterstitial(boolean interstitial) {
        isInterstitial = interstitial;
    }

    @Nullable
    MSSPVI generateSplashAdView(int tryRequestClkGear) {
        MSSPVI video = null;
        LogUtils.LogD("CommVideoFactory generateSplashAdView() priority = " + tryRequestClkGear + " isInterstitial = " + isInterstitial);
        boolean isWiFi = NetworkUtils.isNetworkInWiFI(context);
        // With isNewUser set the fetcher is skipped and the source is NEW_USER, which none of the
        // cases below matches, so the result is null.
        MSSource src = isNewUser ? MSSource.NEW_USER : MSSourceFetcher.fetch(ADStyle.FULL_SCREEN_VIDEO,
                isForceNative, isInterstitial, tryRequestClkGear, isWiFi);
        LogUtils.LogD("video src = " + src);
        // Any other unmatched source also leaves video null, and a null result raises no -404
        // here; the caller handles that case itself.
        if (src != null) {
            switch (src) {
                case TOUTIAONVV:
                    video = new FULL_SCREEN_VIDEO_TOUTIAO();
                    break;
                case WSKP_COOPEN:
                    video = new FULL_SCREEN_VIDEO_MV();
                    break;
                case GDT_NATIVE:
                    video = new FULL_SCREEN_VIDEO_GDT();
                    break;
            }
        }

        LogUtils.LogD("CommVideoFactory generateSplashAdView: video = " + video
                + (video == null ? "" : ", loaded = " + video.isAdLoaded()));
        // isAdLoaded in each wrapper only checks its configured IDs, so -404 here means the chosen
        // network has no position configured; the wrapper is still returned in that case.
        if (video != null && !video.isAdLoaded() && listener != null) {
            listener.onNoAd(-404);
        }
        return video;
    }




    /**
     * Builds the full-screen ad view only for an Activity context; with any other context nothing
     * is shown, yet isAdLoaded still returns true when the position ID is set.
     */
    private class FULL_SCREEN_VIDEO_TOUTIAO extends MSAd implements MSSPVI {
        FULL_SCREEN_VIDEO_TOUTIAO() {
            super();
            adPosId = MSAdConfig.TouTiaoNativeVerticalVideo.getFullScreenVideoPosID();
            if (!isAdPosValid()) {
                return;
            }

            if (context != null) {
                if(context instanceof  Activity){
                    //不是Activity 暂不支持
                    new CommToutiaoFullScreenVideo(((Activity) context), adContainer, skipContainer, adPosId, listener,
                            delay);
                }
            }
            LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO Activity:" + context);
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId);
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }


    }


    /**
     * Needs both a position ID and an app ID; when both are set, construction opens
     * MvFullScreenVideoActivity with the shared listener.
     */
    private class FULL_SCREEN_VIDEO_MV extends MSAd implements MSSPVI {

        FULL_SCREEN_VIDEO_MV() {
            super();
            adPosId = MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID();
            appId = MSAdConfig.WSKP_COOPEN.getAppId();
            if (!isAdPosValid()) {
                return;
            }

            MvFullScreenVideoActivity.jumpToFullScreenVideoActivity(context, listener);
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }


        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }
    }

    /**
     * 广点通全屏视频
     */
    private class FULL_SCREEN_VIDEO_GDT extends MSAd implements MSSPVI {

        /**
         * Construction opens the full-screen video activity with the shared listener once a
         * position ID is configured; with none, nothing is launched and isAdLoaded returns false.
         */
        FULL_SCREEN_VIDEO_GDT() {
            super();
            adPosId = MSAdConfig.GDT_NATIVE.getFullScreenVideoPosID();
            if (!isAdPosValid()) {
                return;
            }

            CommGDTFullScreenVideoActivity.jumpToGdtFullScreenVideoActivity(context, listener);
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId);
        }


        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }
    }
}
