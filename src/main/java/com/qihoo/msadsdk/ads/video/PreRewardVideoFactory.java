/*
 * Turns the reward-video ad source that MSSourceFetcher picks into one of three ad objects,
 * REWARD_VIDEO_GDT, REWARD_VIDEO_TOUTIAO or REWARD_VIDEO_MV, each behind the PREMSSPVI interface.
 * A caller builds the factory with a context and an MSSPVI.AdListener, may call setInterstitial,
 * then calls generateSplashAdView. The returned object is not requested yet: the caller must call
 * loadAd, poll isAdLoaded, and later call showAD with an Activity and an IRewardAdCallback. All
 * three inner classes share the factory's context and listener. No-ad results reach
 * listener.onNoAd, while show, click, reward and playback events reach the callback passed to
 * showAD.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qihoo.msadplugin.CommPermissionRequest;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.ads.MSAd;
import com.qihoo.msadsdk.ads.cache.items.ToutiaoRequestSize;
import com.qihoo.msadsdk.ads.insertscreen.SSPRewardVideoActivity;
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
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;

/**
 * 预加载激励视频
 */
final class PreRewardVideoFactory {

    /**
     * Set once from the context type: true when the factory was built with a non-Activity context,
     * such as an application context. It is passed to MSSourceFetcher.fetch on every
     * generateSplashAdView call.
     */
    private final boolean isForceNative;
    /**
     * Stays false until setInterstitial is called. It is read on each generateSplashAdView call,
     * so it must be set before that call to affect which source is chosen.
     */
    private boolean isInterstitial;
    private final Context context;
    /**
     * Shared by every ad object this factory creates. Each backend reports load failures here
     * through onNoAd; REWARD_VIDEO_MV also forwards it to SSPRewardVideoActivity when showing.
     */
    MSSPVI.AdListener listener;


    PreRewardVideoFactory(Context context, MSSPVI.AdListener listener) {
        this.context = context;
        this.listener = listener;
        this.isForceNative = !(context instanceof Activity);
    }

    public void setInterstitial(boolean isInterstitial){
        this.isInterstitial = isInterstitial;
    }

    /**
     * Returns null when fetch yields null or a source other than the three reward-video cases.
     * Otherwise it returns a new, unrequested instance, so each call builds a fresh object with
     * its own load state.
     */
    @Nullable
    PREMSSPVI generateSplashAdView(int priority) {
        LogUtils.LogD("PreRewardVideoFactory generateSplashAdView() priority = " + priority);
        // The Wi-Fi state is sampled at each call, so the chosen source can differ between calls
        // made on different networks.
        boolean networkInWiFI = NetworkUtils.isNetworkInWiFI(context);
        MSSource src = MSSourceFetcher.fetch(ADStyle.STYLE_REWARD_VIDEO, isForceNative, isInterstitial,priority, networkInWiFI);
        LogUtils.LogD("PreRewardVideoFactory src = " + src);
        // Runs before the null check, so the permission request is made with whatever source fetch
        // returned, null included.
        CommPermissionRequest.checkAndRequestPermission(context, src);
        PREMSSPVI video = null;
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
        // A fresh instance reports false here because nothing has been requested yet. For
        // REWARD_VIDEO_GDT, the isLoaded check short-circuits before the still-null rewardVideoAD
        // is dereferenced.
        LogUtils.LogD("PreRewardVideoFactory generateSplashAdView: video = " + video + (video == null ? "" : ", loaded = " + video.isAdLoaded()));
        return video;
    }
    /**
     * 优量汇激励视频
     */
    private class REWARD_VIDEO_GDT extends MSAd implements PREMSSPVI,RewardVideoADListener{

        private RewardVideoAD rewardVideoAD;
        private boolean isLoaded;
        private boolean isRewarded;
        /**
         * Kept from the last showAD call that passed a non-null callback. onError uses it to
         * choose between reporting to the caller and reporting a no-ad.
         */
        QihooGameSDK.IRewardAdCallback mCallback;

        /**
         * The ids are read from MSAdConfig when the object is built, while loadAd reads them from
         * the config again when it creates the request.
         */
        REWARD_VIDEO_GDT() {
            this.adPosId = MSAdConfig.GDTRewardVideo.getRewardVideoPosID();
            this.appId = MSAdConfig.GDTRewardVideo.getAppId();
        }

        @Override
        public boolean isAdLoaded() {
            // True only when both ids are non-empty, onADLoad has fired and the ad has not been
            // shown. The order matters: if isLoaded is false, rewardVideoAD.hasShown() is never
            // reached.
            return isAdPosValid() && isLoaded&&!rewardVideoAD.hasShown();
        }

        @Override
        public boolean loadAd() {
            // Each call replaces rewardVideoAD with a new request object. The call returns true at
            // once; the outcome arrives later through onADLoad or onError.
            rewardVideoAD = new RewardVideoAD(context, MSAdConfig.GDTRewardVideo.getAppId(), MSAdConfig.GDTRewardVideo.getRewardVideoPosID(), this);
            rewardVideoAD.loadAD();
            ReportHelper.countReport("ad_gdt_reward_video_request");
            return true;
        }

        @Override
        public void showAD(Activity activity, QihooGameSDK.IRewardAdCallback callback) {
            // A null callback keeps the callback stored by an earlier showAD call instead of
            // clearing it.
            if (callback != null) {
                mCallback = callback;
            }
            // Without a prior loadAd there is no ad object, so nothing is shown and the callback
            // is not notified.
            if (rewardVideoAD != null) {
                rewardVideoAD.showAD();
                ReportHelper.countReport("ad_gdt_reward_video_show");
            }
        }

        @Override
        public void showAD(Activity activity, QihooGameSDK.INativeAdCallback callback) {

        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }

//---------------------------------------------RewardVideoADListener start------------------------------------------------------------------
        @Override
        public void onADLoad() {
            LogUtils.LogD("PreRewardVideoFactory onADLoad");
            // This is the only place isLoaded is set, so isAdLoaded stays false until the SDK
            // reports a loaded ad.
            isLoaded= true;
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADShow() {
            LogUtils.LogD("PreGDTRewardVideoActivity onADShow ");
            if(mCallback!=null){
                mCallback.onShow();
            }
        }

        @Override
        public void onADExpose() {

        }

        @Override
        public void onReward() {
            // Only recorded here; the reward reaches the caller later in onADClose.
            isRewarded = true;
        }

        @Override
        public void onADClick() {
            LogUtils.LogD("GDTRewardVideoActivity onADClick ");
            ReportHelper.countReport("ad_gdt_reward_video_click");
            if (mCallback != null) {
                mCallback.onClick();
            }
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onADClose() {
            LogUtils.LogD("GDTRewardVideoActivity onADClose ");
            ReportHelper.countReport("ad_gdt_reward_video_close");
            if (mCallback != null && isRewarded) {
                // The caller's reward is delivered on close, once the SDK's onReward hook above has
                // fired.
                mCallback.onReward();
            }
        }

        @Override
        public void onError(AdError adError) {
            // With a show callback registered, only the message goes to it, and the report,
            // listener and debug toast are skipped. Without one, the error counts as a failed
            // load: the code and message are reported, the listener gets the SDK error code, and
            // debug builds show a toast.
            if (mCallback != null) {
                mCallback.onErr(adError.getErrorMsg());
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("error_code", String.valueOf(adError.getErrorCode()));
                params.put("error_msg", adError.getErrorMsg());
                ReportHelper.dataReport("ad_gdt_reward_video_error", params);
                MSAdConfig.markShowAD(MSAdConfig.GDTRewardVideo.getRewardVideoPosID(), false);
                if (listener != null) {
                    listener.onNoAd(adError.getErrorCode());
                }
                if (MSAdPlugin.sDEBUG) {
                    Toast.makeText(context, adError.getErrorCode() + "--" + adError.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                LogUtils.LogD("PreCommGDTNativeVideo onError:" + adError.getErrorCode() + "--" + adError.getErrorMsg());
            }
        }
//---------------------------------------------RewardVideoADListener end--------------------------------------------------------------------

    }

    /**
     * Requests a TTRewardVideoAd through TTAdNative and keeps it until shown. Interaction and
     * download listeners are attached only at show time, so they capture the callback of that
     * showAD call.
     */
    class REWARD_VIDEO_TOUTIAO extends MSAd implements PREMSSPVI{
        TTRewardVideoAd mTTRewardVideoAd;
        boolean isLoaded;
        boolean isAdShow;
        boolean isRewardVerified;

        REWARD_VIDEO_TOUTIAO() {
            this.adPosId = MSAdConfig.TouTiaoRewardVideo.getRewardVideoPosID();
            this.appId = MSAdConfig.TouTiaoRewardVideo.getAppId();
        }

        @Override
        public boolean isAdLoaded() {
            // True from the moment a non-null ad arrives until it is shown.
            return isAdPosValid() && mTTRewardVideoAd!=null && isLoaded;
        }

        /**
         * Returns false without sending a request when the app id is empty, after notifying the
         * listener with code 0. Otherwise it returns true and the result arrives asynchronously.
         */
        @Override
        public boolean loadAd() {
            //步骤1:创建TTAdNative对象,用于调用广告请求接口
            if (TextUtils.isEmpty(MSAdConfig.TouTiaoRewardVideo.getAppId())) {
                if (listener != null) {
                    listener.onNoAd(0);
                }
                return false;
            }
            // The ad manager is fetched for the configured app id, and the TTAdNative it creates
            // sends the request.
            TTAdNative mTTAdNative = TTAdManagerHolder.getInstance(context,MSAdConfig.TouTiaoRewardVideo.getAppId()).createAdNative(context);

            // The requested image size comes from the device width and height; the AdSlot uses its
            // width and hight fields.
            ToutiaoRequestSize size= TTAdManagerHolder.getRequestSplashSize(CommonUtils.getDeviceWidth(context), CommonUtils.getDeviceHeightWithBottom(context, 1));
            //步骤2:创建AdSlot参数对象,传入模板广告广告位ID
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(MSAdConfig.TouTiaoRewardVideo.getRewardVideoPosID())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(size.width, size.hight)
                    // 2: 横屏, 1: 竖屏
                    .setOrientation(MSAdPlugin.isLandScape?2:1)
                    .build();
            //步骤3:调用loadRewardVideoAd异步方法请求广告
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                // The SDK's own error code is passed to the listener unchanged, unlike the null-ad
                // case below, which passes 0.
                @Override
                public void onError(int code, String message) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("error_code", String.valueOf(code));
                    params.put("error_msg", message);
                    ReportHelper.dataReport("ad_tt_reward_video_error", params);
                    if (listener != null) {
                        listener.onNoAd(code);
                    }
                    LogUtils.LogD("TouTiaoRewardVideoActivity onError:" + code + "--" + message);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onRewardVideoAdLoad:ttRewardVideoAd=" +ad);
                    // A null ad counts as no ad, with code 0, and leaves isLoaded untouched.
                    if(ad == null){
                        ReportHelper.countReport("ad_tt_reward_video_load_null");
                        if (listener != null) {
                            listener.onNoAd(0);
                        }
                    }
                    else{
                        mTTRewardVideoAd = ad;
                        isLoaded = true;
                    }
                }

                @Override
                public void onRewardVideoCached() {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onRewardVideoCached:");
                }
            });
            ReportHelper.countReport("ad_tt_reward_video_request");
            return true;
        }

        @Override
        public void showAD(Activity activity, QihooGameSDK.IRewardAdCallback callback) {
            // Reset on every show so a previous show's flags cannot suppress onShow or grant a
            // reward for this one.
            isAdShow=false;
            isRewardVerified=false;
            // If no ad has loaded, the method returns silently and the callback gets no error.
            if(mTTRewardVideoAd==null){
                return;
            }
            mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    LogUtils.LogD("TouTiaoRewardVideoActivity rewardVideoAd show");
                    // Guards against repeated onAdShow events: the show count and callback.onShow
                    // fire once per showAD call.
                    if(!isAdShow){
                        ReportHelper.countReport("ad_tt_reward_video_show");
                        if (callback != null) {
                            callback.onShow();
                        }
                        isAdShow = true;
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onAdVideoBarClick");
                    ReportHelper.countReport("ad_tt_reward_video_click");
                    if (callback != null) {
                        callback.onClick();
                    }
                }

                @Override
                public void onAdClose() {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onAdClose");
                    ReportHelper.countReport("ad_tt_reward_video_close");
                    if (callback != null && isRewardVerified) {
                        // The caller's reward is delivered on close, only when onRewardVerify
                        // below has confirmed it.
                        callback.onReward();
                    }
                }

                @Override
                public void onVideoComplete() {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onVideoError");
                    if (callback != null) {
                        callback.onErr("onVideoError");
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onRewardVerify verify:"+rewardVerify+" amount:"+rewardAmount+" name:"+rewardName);
                    // Takes the SDK's verdict as given, so a false verify keeps the reward from
                    // being paid at onAdClose.
                    isRewardVerified = rewardVerify;
                }
            });
            mTTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                @Override
                public void onIdle() {
                    LogUtils.LogD("TouTiaoRewardVideoActivity TTAppDownloadListener onIdle ");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // Skips logging when the total size is unknown or zero, avoiding a long
                    // division by zero. For example, 50 of 200 bytes logs 25.
                    if (totalBytes > 0L) {
                        LogUtils.LogD("TouTiaoRewardVideoActivity TTAppDownloadListener onDownloadActive "
                                + (currBytes * 100 / totalBytes));
                    }

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onDownloadPaused 下载暂停，点击下载区域继续:");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onDownloadFailed 下载失败，点击下载区域重新下载:");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onDownloadFinished 下载完成,点击下载区域安装:");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogUtils.LogD("TouTiaoRewardVideoActivity onInstalled 安装完成，点击下载区域打开:");
                }
            });
            // Once shown, isLoaded drops to false, so isAdLoaded reports false until a new loadAd
            // delivers another ad.
            mTTRewardVideoAd.showRewardVideoAd(activity);
            isLoaded = false;
        }


        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }

        @Override
        public void showAD(Activity activity, QihooGameSDK.INativeAdCallback callback) {

        }
    }

    /**
     * Requests an ApullTemplateBase through ApullRequestManager and shows it by handing it to
     * SSPRewardVideoActivity, which receives both the factory's listener and the caller's
     * callback.
     */
    class REWARD_VIDEO_MV extends MSAd implements PREMSSPVI{
        ApullTemplateBase template;

        REWARD_VIDEO_MV() {
            this.adPosId = MSAdConfig.SSPRewardVideo.getRewardVideoPosID();
            this.appId = MSAdConfig.SSPRewardVideo.getAppId();
        }

        @Override
        public boolean isAdLoaded() {
            // Becomes true as soon as onResponse stores a template; showAD does not clear it.
            return isAdPosValid() && template!=null;
        }

        @Override
        public boolean loadAd() {
            ReportHelper.countReport("ad_mv_reward_video_request");
            // Defaults used when the configured ids do not parse. Both parses share one try block:
            // a pos id "abc" leaves 21004 and 1, while a numeric pos id with an unparseable sub id
            // keeps the parsed scene and sub scene 1.
            int mSceneid = 21004;
            int mSubSceneid = 1;
            try {
                mSceneid = Integer.parseInt(MSAdConfig.SSPRewardVideo.getRewardVideoPosID());
                mSubSceneid = Integer.parseInt(MSAdConfig.SSPRewardVideo.getSubId(MSAdConfig.SSPRewardVideo.getRewardVideoPosID()));
            } catch (Exception e1) {

            }
            SceneCommData mSceneCommData=new SceneCommData();
            mSceneCommData.scene=mSceneid;
            mSceneCommData.subscene=mSubSceneid;
            //2 发起请求
            ApullRequestManager.requestSspSplash(context,mSceneCommData, 0, MSAdConfig.SSPRewardVideo.getChannel(MSAdConfig.SSPRewardVideo.getRewardVideoPosID()), 1, 7, new ApullRequestManager.Listener() {
                @Override
                public void onResponse(ApullRequestBase request, List<ApullTemplateBase> list, int retCode) {
                    LogUtils.LogD("AD_TEST onResponse templates:" + list);
                    // Only the first template in the response is kept. A null or empty list
                    // reports the return code and tells the listener with code 0.
                    if (list != null && list.size() > 0) {
                        template=list.get(0);
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("error_code", String.valueOf(retCode));
                        ReportHelper.dataReport("ad_mv_reward_video_noad", params);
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
            // Without a stored template, nothing is shown and the callback is not notified.
            if (template != null) {
                SSPRewardVideoActivity.jumpToRewardVideoActivity(context, listener, template,callback);
            }

        }

        @Override
        public void showAD(Activity activity, QihooGameSDK.INativeAdCallback callback) {

        }

        @Override
        public boolean isAdPosValid() {
            return !TextUtils.isEmpty(adPosId) && !TextUtils.isEmpty(appId);
        }
    }


}
