/*
 * Shows a full-screen reward video from the TouTiao open ad SDK inside its own activity. A caller
 * starts it through jumpToRewardVideoActivity, which stores the caller's listener in a static
 * field and launches this activity or its landscape subclass. onCreate then builds an ad slot from
 * config and screen size and requests one reward video. Load errors, display, clicks, closes,
 * video errors and reward checks go to that listener, to MSAdPlugin.sRewardAdCallback and to
 * ReportHelper events. The verified reward is granted only when the ad closes, and onDestroy
 * clears the static listener.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import java.util.Map;

public class TouTiaoRewardVideoActivity extends FragmentActivity {

    /**
     * Static so the launcher can hand the listener to the activity it starts.
     * jumpToRewardVideoActivity sets it before startActivity and onDestroy resets it to null, so
     * at most one listener is held at a time.
     */
    static MSSPVI.AdListener mListener = null;
    /**
     * Makes the show report and onShow callback fire once per loaded ad even if onAdShow arrives
     * repeatedly; it is reset to false when an ad loads.
     */
    boolean isAdShow;
    /**
     * Set when a download goes idle or pauses and cleared by the next onDownloadActive, so the
     * "downloading" toast appears once per start or resume instead of on every progress update.
     */
    boolean isStartDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Width is the device width and height includes the bottom area as measured by
        // CommonUtils; the returned width and hight feed setImageAcceptedSize below.
        ToutiaoRequestSize requestSize = TTAdManagerHolder.getRequestSplashSize(
                CommonUtils.getDeviceWidth(this),
                CommonUtils.getDeviceHeightWithBottom(this, 1));

        // The ad manager is obtained for the configured TouTiao app ID, and createAdNative is
        // given this activity as its context.
        TTAdNative mTTAdNative = TTAdManagerHolder.getInstance(this,
                MSAdConfig.TouTiaoRewardVideo.getAppId()).createAdNative(this);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(MSAdConfig.TouTiaoRewardVideo.getRewardVideoPosID()) //广告ID
                .setSupportDeepLink(true)
                .setImageAcceptedSize(requestSize.width, requestSize.hight) //期望视频的大小
                // 2 = landscape, 1 = portrait
                .setOrientation(MSAdPlugin.isLandScape ? 2 : 1)
                .build();

        // Results arrive through this listener. onRewardVideoAdLoad shows the ad straight away and
        // does not wait for onRewardVideoCached.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msh) {
                // The error code and message are reported and also toasted as "code-message"; for
                // example, code 20001 with message "no ad" gives the toast "20001-no ad".
                Map<String, String> extra = new HashMap<>();
                extra.put("error_code", String.valueOf(code));
                extra.put("error_msg", msh);
                ReportHelper.dataReport("ad_tt_reward_video_error", extra);
                showToast(code + "-" + msh);
                // finish() only schedules the activity to close, so onDestroy has not yet cleared
                // mListener and the onNoAd call below still reaches the caller.
                finish();
                if (mListener != null) {
                    mListener.onNoAd(code);
                }
                LogUtils.LogD("TouTiaoRewardVideoActivity onError:" + code + "--" + msh);
                // The plugin-wide reward callback gets its own error string, the code prefixed
                // with "RewardAd错误码 ".
                if (MSAdPlugin.sRewardAdCallback != null) {
                    MSAdPlugin.sRewardAdCallback.onErr("RewardAd错误码 " + code);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                LogUtils.LogD("TouTiaoRewardVideoActivity onRewardVideoAdLoad:"
                        + "ttRewardVideoAd=" + ttRewardVideoAd);

                // A null ad is counted and toasted, but neither the listener nor the reward
                // callback hears of it.
                if (ttRewardVideoAd == null) {
                    ReportHelper.countReport("ad_tt_reward_video_load_null");
                    showToast("获取激励视频失败");
                    return;
                }

                // Reset before the listener is wired so the newly loaded ad reports its first
                // onAdShow.
                isAdShow = false;
                ttRewardVideoAd.setRewardAdInteractionListener(
                        new TTRewardVideoAd.RewardAdInteractionListener() {
                            // Starts false for each loaded ad, so a close with no prior positive
                            // onRewardVerify grants nothing.
                            boolean mRewardVerified;

                            @Override
                            public void onAdShow() {
                                LogUtils.LogD("TouTiaoRewardVideoActivity rewardVideoAd show");
                                if (!isAdShow) {
                                    ReportHelper.countReport("ad_tt_reward_video_show");
                                    if (MSAdPlugin.sRewardAdCallback != null) {
                                        MSAdPlugin.sRewardAdCallback.onShow();
                                    }
                                    isAdShow = true;
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogUtils.LogD("TouTiaoRewardVideoActivity onAdVideoBarClick");
                                ReportHelper.countReport("ad_tt_reward_video_click");
                                if (MSAdPlugin.sRewardAdCallback != null) {
                                    MSAdPlugin.sRewardAdCallback.onClick();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                LogUtils.LogD("TouTiaoRewardVideoActivity onAdClose");
                                ReportHelper.countReport("ad_tt_reward_video_close");
                                // Closing finishes the activity and then grants the reward through
                                // MSAdPlugin.doReward, but only when onRewardVerify reported a
                                // verified reward.
                                finish();
                                if (mRewardVerified) {
                                    MSAdPlugin.doReward();
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                LogUtils.LogD("TouTiaoRewardVideoActivity onVideoComplete");
                            }

                            @Override
                            public void onVideoError() {
                                LogUtils.LogD("TouTiaoRewardVideoActivity onVideoError");
                                // Video errors only notify the reward callback; they neither
                                // finish the activity nor change mRewardVerified.
                                if (MSAdPlugin.sRewardAdCallback != null) {
                                    MSAdPlugin.sRewardAdCallback.onErr("onVideoError");
                                }
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify,
                                                       int rewardAmount, String rewardName) {
                                LogUtils.LogD("TouTiaoRewardVideoActivity onRewardVerify verify:"
                                        + rewardVerify + " amount:" + rewardAmount
                                        + " name:" + rewardName);
                                // The latest verification wins, so a false arriving after a true
                                // withdraws the reward that onAdClose would grant.
                                mRewardVerified = rewardVerify;
                            }
                        });

                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        LogUtils.LogD("TouTiaoRewardVideoActivity TTAppDownloadListener onIdle ");
                        isStartDownload = true;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        if (isStartDownload) {
                            isStartDownload = false;
                            showToast("下载中，点击下载区域暂停");
                        }

                        // An unknown or zero total size skips the percentage, which also avoids
                        // dividing by zero.
                        if ((totalBytes <= 0L)) {
                            return;
                        }
                        // Integer percentage, multiplied before dividing: 512 of 2048 bytes gives
                        // 51200 / 2048 = 25.
                        long percent = currBytes * 100L / totalBytes;
                        LogUtils.LogD("TouTiaoRewardVideoActivity TTAppDownloadListener onDownloadActive " + percent);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        LogUtils.LogD("TouTiaoRewardVideoActivity onDownloadPaused " +
                                "下载暂停，点击下载区域继续:");
                        showToast("下载暂停，点击下载区域继续下载");
                        // Re-arms the "downloading" toast for when the download resumes.
                        isStartDownload = true;
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        LogUtils.LogD("TouTiaoRewardVideoActivity onDownloadFailed " +
                                "下载失败，点击下载区域重新下载:");
                        showToast("下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes,
                                                   String fileName, String appName) {
                        LogUtils.LogD("TouTiaoRewardVideoActivity onDownloadFinished " +
                                "下载完成,点击下载区域安装:");
                        showToast("下载完成,点击下载区域安装");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        showToast("安装完成，点击下载区域打开");
                        LogUtils.LogD("TouTiaoRewardVideoActivity onInstalled " +
                                "安装完成，点击下载区域打开:");
                    }
                });

                // Both listeners are attached before this call, so events from the start of
                // playback reach them.
                ttRewardVideoAd.showRewardVideoAd(TouTiaoRewardVideoActivity.this);
            }

            @Override
            public void onRewardVideoCached() {
                LogUtils.LogD("TouTiaoRewardVideoActivity onRewardVideoCached:");
            }
        });

        // Counts every request made from onCreate, however the load ends.
        ReportHelper.countReport("ad_tt_reward_video_request");
    }

    /**
     * Does nothing when context is null or the TouTiao app ID is empty; in that case the listener
     * is neither stored nor called.
     */
    public static void jumpToRewardVideoActivity(Context context,
                                          MSSPVI.AdListener mListener) {
        LogUtils.LogD("TouTiaoRewardVideoActivity getCommRewardVideoPosID():" + MSAdConfig.TouTiaoRewardVideo.getRewardVideoPosID());
        LogUtils.LogD("TouTiaoRewardVideoActivity getAppId():" + MSAdConfig.TouTiaoRewardVideo.getAppId());

        if (context != null && !TextUtils.isEmpty(MSAdConfig.TouTiaoRewardVideo.getAppId())) {
            Intent intent = new Intent();
            // Stored before startActivity so it is already in place when the new activity's
            // callbacks run.
            TouTiaoRewardVideoActivity.mListener = mListener;
            // NEW_TASK is required by Android when starting an activity from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String packageName = context.getPackageName();
            // The landscape subclass shares all behaviour. Only the launched component differs,
            // chosen by the same isLandScape flag that sets the ad slot orientation.
            String className = MSAdPlugin.isLandScape ?
                    TouTiaoRewardVideoLandScapeActivity.class.getName() : TouTiaoRewardVideoActivity.class.getName();

            // The component is resolved in the caller's own package, so both activities must be
            // declared in that app's manifest.
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference drops the caller's listener once this activity is gone.
        mListener = null;
    }

    /**
     * Short toast bound to this activity, used by the ad and download callbacks for status text.
     */
    final void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
