/*
 * Picks one full-screen video ad source and wraps it in a PREMSSPVI that can load an ad and later
 * show it. generateSplashAdView asks MSSourceFetcher for a source using the requested priority,
 * the Wi-Fi state and two flags, then builds one of three inner classes, or returns null for any
 * other source or for none. Each inner class reads its position and app IDs from MSAdConfig when
 * it is built and loads asynchronously in loadAd, which returns true before any result arrives. It
 * keeps the loaded ad in a field, and the Toutiao and GDT wrappers clear that field when showing.
 * All three share the outer context and listener, and they pass load failures to listener.onNoAd
 * so the caller can try another source.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qihoo.msadplugin.CommPermissionRequest;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.cache.items.ToutiaoRequestSize;
import com.qihoo.msadsdk.ads.insertscreen.MvFullScreenVideoActivity;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.i.PREMSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.comm.source.MSSourceFetcher;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo.msadsdk.utils.TTAdManagerHolder;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;

final class PreFullScreenVideoFactory {

    private final Context context;
    /**
     * Passed to the fetcher on each generateSplashAdView call, so it must be set before that call
     * to have any effect.
     */
    private boolean isInterstitial;public void setInterstitial(boolean interstitial) {
        isInterstitial = interstitial;
    }
    /**
     * Shared by all three inner classes, and it receives onNoAd whenever a load yields no usable
     * ad. Every onNoAd call checks it for null first.
     */
    MSSPVI.AdListener listener;
    private boolean isForceNative = false;
    PreFullScreenVideoFactory(Context context, MSSPVI.AdListener listener) {
        this.context = context;
        this.listener = listener;
        // A context that is not an Activity sets the force-native flag handed to the fetcher.
        isForceNative = !(context instanceof Activity);
    }

    @Nullable
    PREMSSPVI generateSplashAdView(int requestCount) {
        LogUtils.LogD("PreFullScreenVideoFactory generateSplashAdView() priority = " + requestCount);
        boolean isWiFi = NetworkUtils.isNetworkInWiFI(context);
        MSSource src = MSSourceFetcher.fetch(ADStyle.FULL_SCREEN_VIDEO, isForceNative, isInterstitial, requestCount, isWiFi);
        LogUtils.LogD("PreFullScreenVideoFactory src = " + src);
        // Runs even when src is null, and the source is passed as is.
        CommPermissionRequest.checkAndRequestPermission(context, src);
        PREMSSPVI video = null;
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
        LogUtils.LogD("PreFullScreenVideoFactory generateSplashAdView: video = " + video
                + (video == null ? "" :
                (", loaded = " + video.isAdLoaded())));
        return video;
    }
    /**
     * Loads a template through ApullRequestManager and shows it in MvFullScreenVideoActivity.
     */
    class FULL_SCREEN_VIDEO_MV extends MSAd implements PREMSSPVI {

        ApullTemplateBase template;

        FULL_SCREEN_VIDEO_MV() {
            adPosId = MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID();
            appId = MSAdConfig.WSKP_COOPEN.getAppId();
        }

        @Override
        public boolean isAdLoaded() {
            // True only after onResponse has stored a template. showAD does not clear the
            // template, so this stays true after showing.
            return isAdPosValid() && template != null;
        }
        @Override
        public boolean loadAd() {
            ReportHelper.countReport("ad_mv_fullscreen_video_request");
            // 调用外部请求
            int scene = 21004;
            int subscene = 1;
            // The defaults stay if parsing throws. If the position ID parses but the sub ID does
            // not, scene keeps the parsed value and subscene stays 1.
            try {
                scene = Integer.parseInt(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID());
                subscene = Integer.parseInt(MSAdConfig.WSKP_COOPEN.getSubId(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID()));
            } catch (Exception e) {
            }
            SceneCommData data = new SceneCommData();
            data.scene = scene;
            data.subscene = subscene;
            // loadAd returns true at once, and the outcome arrives later in onResponse. Only the
            // first template is kept. A null or empty list reports the response code and signals
            // onNoAd(0).
            ApullRequestManager.requestSspSplash(context, data, 0, MSAdConfig.WSKP_COOPEN.getChannel(MSAdConfig.WSKP_COOPEN.getFullScreenVideoPosID()), 1, 7,
                    new ApullRequestManager.Listener() {
                        @Override
                        public void onResponse(ApullRequestBase request, List<ApullTemplateBase> templates, int code) {
                            LogUtils.LogD("AD_TEST onResponse templates:" + templates);
                            if (templates != null && templates.size() > 0) {
                                template = templates.get(0);
                            } else {
                                HashMap<String,String> params = new HashMap<>();
                                params.put("error_code", String.valueOf(code));
                                ReportHelper.dataReport("ad_mv_fullscreen_video_noad", params);
                                if (listener != null) {
                                    listener.onNoAd(0);
                                }
                            }
                        }
                    }, null, false);
            return true;
        }
        @Override
        public void showAD(Activity activity, QihooGameSDK.IRewardAdCallback callback) {
        }
        @Override
        public void showAD(Activity activity, QihooGameSDK.INativeAdCallback callback) {
            // Nothing is shown, and the callback is never invoked, when no template has been
            // loaded.
            if (template!=null) {
                MvFullScreenVideoActivity.jumpToFullScreenVideoActivity(context, listener, template, callback);
            }
        }
        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }

    }
    /**
     * Loads a TTFullScreenVideoAd through TTAdManagerHolder and shows it directly on the given
     * activity.
     */
    class FULL_SCREEN_VIDEO_TOUTIAO extends MSAd implements PREMSSPVI {

        /**
         * Set on load and cleared on show. isAdLoaded reads ttFullScreenVideoAd, not this flag.
         */
        boolean isLoaded;
        /**
         * Reset on each showAD call, so onAdShow reports and calls onShow at most once for that
         * show even if the SDK fires it repeatedly.
         */
        boolean isAdShow;


        TTFullScreenVideoAd ttFullScreenVideoAd;

        FULL_SCREEN_VIDEO_TOUTIAO() {
            adPosId = MSAdConfig.TouTiaoNativeVerticalVideo.getFullScreenVideoPosID();
            appId = MSAdConfig.TouTiaoNativeVerticalVideo.getAppId();
        }

        @Override
        public boolean isAdLoaded() {
            return isAdPosValid() && ttFullScreenVideoAd != null;
        }

        @Override
        public boolean loadAd() {
            TTAdNative mTTAdNative = TTAdManagerHolder.getInstance(context,MSAdConfig.TouTiaoNativeVerticalVideo.getAppId()).createAdNative(context);
            // The requested image size comes from the device screen size through
            // TTAdManagerHolder.getRequestSplashSize.
            int width = CommonUtils.getDeviceWidth(context);
            int height = CommonUtils.getDeviceHeightWithBottom(context, 1);
            ToutiaoRequestSize toutiaoRequestSize = TTAdManagerHolder.getRequestSplashSize(width, height);

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(MSAdConfig.TouTiaoNativeVerticalVideo.getFullScreenVideoPosID()) //广告id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(toutiaoRequestSize.width, toutiaoRequestSize.hight)
                    .setOrientation(MSAdPlugin.isLandScape ? 2 : 1)//期望视频的播放方向：横屏 2，竖屏 1
                    .build();

            // onError reports the code and message and passes the SDK error code to onNoAd. A load
            // callback with a null ad counts as no ad, with code 0. The ad is stored as soon as it
            // loads, before onFullScreenVideoCached, so isAdLoaded can turn true before the video
            // material is cached.
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("error_code", String.valueOf(errorCode));
                    params.put("error_msg", errorMsg);
                    ReportHelper.dataReport("ad_tt_fullscreen_video_error", params);
                    if (listener != null) {
                        listener.onNoAd(errorCode);
                    }
                    LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO onError:" + errorCode + "--" + errorMsg);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
                    LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO onFullScreenVideoAdLoad:fullScreenVideoAd=" + fullScreenVideoAd);
                    //获取视频素材成功
                    if (fullScreenVideoAd == null) {
                        ReportHelper.countReport("ad_tt_fullscreen_video_load_null");
                        if (listener != null) {
                            listener.onNoAd(0);
                        }
                    } else {
                        ttFullScreenVideoAd = fullScreenVideoAd;
                        isLoaded = true;
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                    //视频素材加载完成
                    LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO onFullScreenVideoCached:");
                }
            });
            // Counted once per loadAd call, whatever the later outcome.
            ReportHelper.countReport("ad_tt_fullscreen_video_request");
            return true;
        }

        @Override
        public void showAD(Activity activity, final QihooGameSDK.IRewardAdCallback callback) {

        }


        @Override
        public void showAD(Activity activity, final QihooGameSDK.INativeAdCallback callback) {
            isAdShow = false;
            // Without a loaded ad nothing is shown and the callback is not called.
            if (ttFullScreenVideoAd == null) {
                return;
            }
            // The listener captures this call's callback, so each show reports to the callback
            // passed with it.
            ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdShow() {
                    LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO  show");
                    if (!isAdShow) {
                        ReportHelper.countReport("ad_tt_fullscreen_video_show");
                        if (callback != null) {
                            callback.onShow();
                        }
                        isAdShow = true;
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO onAdVideoBarClick");
                    ReportHelper.countReport("ad_tt_fullscreen_video_click");
                    if (callback != null) {
                        callback.onClick();
                    }
                }

                @Override
                public void onAdClose() {
                    LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO onAdClose");
                    ReportHelper.countReport("ad_tt_fullscreen_video_close");
                }

                @Override
                public void onVideoComplete() {
                    LogUtils.LogD("FULL_SCREEN_VIDEO_TOUTIAO onVideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    ReportHelper.countReport("ad_tt_fullscreen_video_skip_video");
                }
            });
            // Cleared after showing, so one loaded ad is shown only once and isAdLoaded is false
            // until the next load.
            ttFullScreenVideoAd.showFullScreenVideoAd(activity);
            ttFullScreenVideoAd = null;
            isLoaded = false;

        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }

    }

    /**
     * Loads one native unified ad and hands it to CommGDTFullScreenVideoActivity. It counts as
     * loaded only when its pattern type is 2, which the code's own comment marks as the video
     * type.
     */
    private class FULL_SCREEN_VIDEO_GDT extends MSAd implements PREMSSPVI, NativeADUnifiedListener {

        private NativeUnifiedADData mAdData;

        private boolean isLoaded;

        QihooGameSDK.INativeAdCallback mCallback;

        FULL_SCREEN_VIDEO_GDT() {
            adPosId = MSAdConfig.GDT_NATIVE.getFullScreenVideoPosID();
            appId = MSAdConfig.GDT_NATIVE.getAppId();
        }

        @Override
        public boolean isAdLoaded() {
            LogUtils.LogD("FULL_SCREEN_VIDEO_GDT isLoaded:" + isLoaded);
            // Needs valid IDs, a completed load and stored data. For example, a loaded item whose
            // pattern type is not 2 still returns false.
            if (isAdPosValid() && isLoaded && mAdData != null) {
                LogUtils.LogD("FULL_SCREEN_VIDEO_GDT mAdData.getAdPatternType():" + mAdData.getAdPatternType());
                // 2: 视频广告
                if (mAdData.getAdPatternType() == 2) {
                    return true;
                }else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public boolean loadAd() {
            NativeUnifiedAD adNative = new NativeUnifiedAD(context, MSAdConfig.GDT_NATIVE.getAppId(), MSAdConfig.GDT_NATIVE.getFullScreenVideoPosID(), this);
            // Requests exactly one ad, and the result comes back to this object's onADLoaded or
            // onNoAD.
            adNative.loadData(1);
            ReportHelper.countReport("ad_gdt_fullscreen_video_request");
            return true;
        }

        @Override
        public void showAD(Activity activity, QihooGameSDK.IRewardAdCallback callback) {

        }

        @Override
        public void showAD(Activity activity, QihooGameSDK.INativeAdCallback callback) {
            // The stored callback later receives onNoAD errors in place of the listener.
            if (callback != null) {
                mCallback = callback;
            }
            // Called even when mAdData is null. Clearing the data afterwards means one loaded ad
            // is passed on only once.
            CommGDTFullScreenVideoActivity.jumpToGdtFullScreenVideoActivity(context, listener, mAdData, callback);
            mAdData = null;
            isLoaded = false;
        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }

        /**
         * Keeps only the first item and marks the load done whatever its type. A non-video item
         * triggers onNoAd(-1), and isAdLoaded stays false for it because of the pattern check.
         */
        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            isLoaded = true;
            mAdData = list.get(0);

            LogUtils.LogD("FULL_SCREEN_VIDEO_GDT onADLoaded mAdData.getAdPatternType():" + mAdData.getAdPatternType());
            if (mAdData != null && mAdData.getAdPatternType() != 2) {
                if (listener != null) {
                    listener.onNoAd(-1);
                }
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            if (mCallback != null) {
                mCallback.onErr(adError.getErrorMsg());
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("error_code", String.valueOf(adError.getErrorCode()));
                params.put("error_msg", adError.getErrorMsg());
                ReportHelper.dataReport("ad_gdt_fullscreen_video_error", params);

                MSAdConfig.markShowAD(MSAdConfig.GDT_NATIVE.getFullScreenVideoPosID(), false);
                if (listener != null) {
                    listener.onNoAd(adError.getErrorCode());
                }
                // Debug builds also show a toast with the error code and message.
                if (MSAdPlugin.sDEBUG) {
                    Toast.makeText(context, adError.getErrorCode() + "--" + adError.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                LogUtils.LogD("PreCommToutiaoNativeVideo onNoAD:" + adError.getErrorCode() + "--" + adError.getErrorMsg());
            }
        }
    }
}
