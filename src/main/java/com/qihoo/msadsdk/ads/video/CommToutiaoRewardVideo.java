/*
 * Requests one reward video from the ad SDK as soon as it is constructed and plays it on the
 * stored activity the moment it loads. Load failures go to the caller's AdListener as onNoAd and
 * to the plugin-wide reward callback as onErr; show and click go only to that plugin-wide
 * callback. The reward is paid through MSAdPlugin.doReward when the ad closes after a verified
 * reward. The SDK callbacks share the isAdShow and isStartDownload fields so that the show event
 * and the download toast each fire once per phase, and each step also sends a report event.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.cache.items.ToutiaoRequestSize;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TTAdManagerHolder;

import java.util.HashMap;

/**
 * 头条激励视频
 */

public class CommToutiaoRewardVideo {
    /**
     * Receives onNoAd with 0 when no app ID is configured, or with the SDK's error code when the
     * load fails; it gets no call when an ad loads.
     */
    MSSPVI.AdListener mListener;
    /**
     * Reset to false for each loaded ad, so onAdShow reports and forwards the show only the first
     * time it fires for that ad.
     */
    boolean isAdShow;
    /**
     * Set by onIdle and onDownloadPaused and cleared by the next onDownloadActive, so the
     * downloading toast appears once at the start of each run rather than on every progress tick.
     */
    boolean isStartDownload;
    /**
     * Target of every toast and of the ad playback, whichever activity loadAd itself is given.
     */
    Activity mActivity;

    /**
     * Construction starts the request at once; there is no separate call to begin it.
     */
    public CommToutiaoRewardVideo(Activity activity, MSSPVI.AdListener listener) {
        mListener = listener;
        mActivity = activity;
        loadAd(activity);
    }

    public void loadAd(final Activity activity) {
        // Without an app ID no request is made and no request event is counted; the listener gets
        // error code 0.
        if (TextUtils.isEmpty(MSAdConfig.TouTiaoRewardVideo.getAppId())) {
            if (mListener != null){
                mListener.onNoAd(0);
            }
            return;
        }

        // The image size sent in the slot is derived from the screen width and the screen height
        // including the bottom area.
        ToutiaoRequestSize toutiaoRequestSize = TTAdManagerHolder.getRequestSplashSize(CommonUtils
                .getDeviceWidth(activity),CommonUtils.getDeviceHeightWithBottom(activity, 1));
        TTAdNative ttAdNative = TTAdManagerHolder.getInstance(activity, MSAdConfig.TouTiaoRewardVideo.getAppId()).createAdNative(activity);
        boolean isLandScape = MSAdPlugin.isLandScape;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(MSAdConfig.TouTiaoRewardVideo.getRewardVideoPosID())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(toutiaoRequestSize.width, toutiaoRequestSize.hight)
                //始终竖屏
                .setOrientation(1)
                .build();
    // The request event at the end of this method is counted for every attempt that gets this far,
    // whatever the outcome of the load.
    ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int i, String s) {
                // The SDK code and message go into one error event, and the same pair is shown as
                // a toast before both listeners are told.
                HashMap<String, String> mapBase = new HashMap<>();
                mapBase.put("error_code", String.valueOf(i));
                mapBase.put("error_msg", s);
                ReportHelper.dataReport("ad_tt_reward_video_error", mapBase);
                showToast( i + "-" + s);
                if (mListener != null){
                    mListener.onNoAd(i);
                }
                LogUtils.LogD("CommToutiaoRewardVideo onError:" + i + "--" + s);
                if(MSAdPlugin.sRewardAdCallback != null){
                    MSAdPlugin.sRewardAdCallback.onErr("RewardAd错误码 " + i);
                }
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {
                LogUtils.LogD("CommToutiaoRewardVideo onRewardVideoAdLoad:"+"ttRewardVideoAd=" + ttRewardVideoAd);
                // A null ad ends the flow after a count report and a toast.
                if (ttRewardVideoAd == null){
                    //广告为空 则关闭请求视频流程
                    ReportHelper.countReport("ad_tt_reward_video_load_null");
                    showToast("获取激励视频失败");
                    return;
                }

                isAdShow = false;

                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Starts false, so closing the ad before onRewardVerify arrives, or after it
                    // reported false, pays nothing; a later onRewardVerify call overwrites the
                    // earlier value.
                    boolean mRewardVerified;

                    @Override
                    public void onAdShow() {
                        LogUtils.LogD("CommToutiaoRewardVideo rewardVideoAd show");
                        if (!isAdShow){
                            ReportHelper.countReport("ad_tt_reward_video_show");
                            if(MSAdPlugin.sRewardAdCallback != null){
                                MSAdPlugin.sRewardAdCallback.onShow();
                            }

                            isAdShow = true;
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.LogD("CommToutiaoRewardVideo onAdVideoBarClick");
                        ReportHelper.countReport("ad_tt_reward_video_click");
                        //回调给开发者点击事件
                        if(MSAdPlugin.sRewardAdCallback != null){
                            MSAdPlugin.sRewardAdCallback.onClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        //关闭时发放奖励
                        LogUtils.LogD("CommToutiaoRewardVideo onAdClose");
                        ReportHelper.countReport("ad_tt_reward_video_close");
                        // The reward is granted on close, only when onRewardVerify reported it
                        // verified.
                        if (mRewardVerified) {
                            MSAdPlugin.doReward();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.LogD("CommToutiaoRewardVideo onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        LogUtils.LogD("CommToutiaoRewardVideo onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        LogUtils.LogD("CommToutiaoRewardVideo onRewardVerify verify:" + rewardVerify
                                + " amount:" + rewardAmount
                                + " name:" + rewardName);
                        mRewardVerified = rewardVerify;
                    }

                });

                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        LogUtils.LogD("CommToutiaoRewardVideo TTAppDownloadListener onIdle ");
                        isStartDownload = true;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (isStartDownload) {
                            isStartDownload = false;
                            showToast("下载中，点击下载区域暂停");
                        }
                        // The guard skips the percentage when the total size is zero or negative,
                        // which would otherwise divide by zero or log nonsense; for example 250 of
                        // 1000 bytes logs 25.
                        if (totalBytes > 0L) {
                            LogUtils.LogD("CommToutiaoRewardVideo TTAppDownloadListener onDownloadActive " + (currBytes * 100 / totalBytes));
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.LogD("CommToutiaoRewardVideo onDownloadPaused 下载暂停，点击下载区域继续:");
                        showToast("下载暂停，点击下载区域继续下载");
                        isStartDownload = true;
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.LogD("CommToutiaoRewardVideo onDownloadFailed 下载失败，点击下载区域重新下载:");
                        showToast("下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtils.LogD("CommToutiaoRewardVideo onDownloadFinished 下载完成,点击下载区域安装:");
                        showToast("下载完成,点击下载区域安装");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        showToast("安装完成，点击下载区域打开");
                        LogUtils.LogD("CommToutiaoRewardVideo onInstalled 安装完成，点击下载区域打开:");
                    }
                });

                // Playback starts right away on load, without waiting for onRewardVideoCached.
                ttRewardVideoAd.showRewardVideoAd(mActivity);
            }

            @Override
            public void onRewardVideoCached() {
                LogUtils.LogD("CommToutiaoRewardVideo onRewardVideoCached:");
            }
        });

        ReportHelper.countReport("ad_tt_reward_video_request");
    }

    /**
     * Every user-facing message in this class goes through here as a short toast on mActivity.
     */
    final void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }
}
