/*
 * Picks a reward-video ad source and builds the matching ad object, which may start that
 * platform's reward-video activity straight away. generateSplashAdView fetches a source, requests
 * permissions for it, then builds one of three inner ad classes. Each constructor reads its
 * platform's position and app IDs from MSAdConfig and, when both are non-empty, starts that
 * platform's reward-video activity with the shared listener. The factory then calls onNoAd only
 * when the built object lacks valid IDs.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qihoo.msadplugin.CommPermissionRequest;
import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.insertscreen.GDTRewardVideoActivity;
import com.qihoo.msadsdk.ads.insertscreen.SSPRewardVideoActivity;
import com.qihoo.msadsdk.ads.insertscreen.TouTiaoRewardVideoActivity;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.comm.source.MSSourceFetcher;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;

final class CommRewardVideoFactory {
    private final Context context;
    private boolean isForceNative;
    private MSSPVI.AdListener listener;
    private boolean isInterstitial;

    CommRewardVideoFactory(Context context, MSSPVI.AdListener listener) {
        this.context = context;
        this.listener = listener;

        // Any non-Activity context, such as an application context, sets isForceNative, which is
        // handed to MSSourceFetcher.fetch on every request.
        isForceNative = !(context instanceof Activity);
    }

    public void setInterstitial(boolean interstitial) {
        isInterstitial = interstitial;
    }

    @Nullable
    MSSPVI generateSplashAdView(int retryCount) {
        LogUtils.LogD("CommRewardVideoFactory generateSplashAdView() priority = "+retryCount);

        MSSPVI video = null;

        boolean isWifi = NetworkUtils.isNetworkInWiFI(context);
        // The retry count is passed to fetch together with the Wi-Fi state. A null result or an
        // unmatched source leaves video null, and then the listener is not called at all.
        MSSource src = MSSourceFetcher.fetch(ADStyle.STYLE_REWARD_VIDEO, isForceNative, isInterstitial, retryCount, isWifi);
        LogUtils.LogD("CommRewardVideoFactory src = "+src);
        CommPermissionRequest.checkAndRequestPermission(context, src);

        if (src != null) {
            switch (src) {
                case GDT_REWARD_V:
                    video = new REWARD_VIDEO_GDT();
                    break;
                case TOUTIAO_REWARD_V:
                    video = new REWARD_VIDEO_TOUTIAO();
                    break;
                case SSP_REWARD_V:
                    video = new REWARD_VIDEO_MV();
                    break;
                default:
                    break;
            }
        }

        LogUtils.LogD("CommRewardVideoFactory generateSplashAdView: video = " + video + ((video == null) ? "" : ", loaded = " + video.isAdLoaded()));

        // Only a built object with missing IDs triggers onNoAd(-404). An object with valid IDs has
        // already started its activity from its constructor.
        if ((video != null) && !video.isAdLoaded() && (listener != null)) {
            listener.onNoAd(-404);
        }

        return video;
    }

    /**
     * The three inner classes share one pattern. adPosId and appId, fields inherited from MSAd,
     * are filled in the constructor, and isAdLoaded just repeats the ID check, so 'loaded' means
     * configured, not fetched.
     */
    private class REWARD_VIDEO_GDT extends MSAd implements MSSPVI {//广点通

        REWARD_VIDEO_GDT() {
            adPosId =  MSAdConfig.GDTRewardVideo.getRewardVideoPosID();
            appId = MSAdConfig.GDTRewardVideo.getAppId();
            if (isAdPosValid())
                GDTRewardVideoActivity.jumpToRewardVideoActivity(context,listener);

        }


        @Override
        public boolean isAdPosValid() {
            // Both IDs must be non-empty, and TextUtils.isEmpty treats null as empty.
            return !TextUtils.isEmpty(adPosId)&&!TextUtils.isEmpty(appId);
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

    }


    private class REWARD_VIDEO_MV extends MSAd implements MSSPVI {

        REWARD_VIDEO_MV() {
            adPosId =  MSAdConfig.SSPRewardVideo.getRewardVideoPosID();
            appId = MSAdConfig.SSPRewardVideo.getAppId();
            if (isAdPosValid())
                SSPRewardVideoActivity.jumpToRewardVideoActivity(context,listener);

        }


        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId)&&!TextUtils.isEmpty(appId);
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

    }
    private class REWARD_VIDEO_TOUTIAO extends MSAd implements MSSPVI {
        REWARD_VIDEO_TOUTIAO() {
            adPosId =  MSAdConfig.TouTiaoRewardVideo.getRewardVideoPosID();
            appId = MSAdConfig.TouTiaoRewardVideo.getAppId();
            if (isAdPosValid())
                TouTiaoRewardVideoActivity.jumpToRewardVideoActivity(context,listener);

        }


        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId)&&!TextUtils.isEmpty(appId);
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid();
        }

    }
}
