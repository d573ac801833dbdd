// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTRewardVideoAd (not served by any
// registry): a reward video ad, shown over the caller's activity.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

/**
 * showRewardVideoAd(activity)：盖一层广告视图（不可跳过），回 onAdShow；点广告条回 onAdVideoBarClick 并执行
 * 广告动作（下载类的进度回 setDownloadListener 给的监听器）；播满 VIDEO_DURATION_MS 回 onVideoComplete、
 * onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME)，然后关闭并回 onAdClose。每条广告只展示一次。
 */
public class TTRewardVideoAd {

    static final int REWARD_AMOUNT = 1;
    static final String REWARD_NAME = "奖励";

    private final TTNativeAd mAd;
    private final TTVideoPlayback mPlayback;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(TTNativeAd ad) {
        mAd = ad;
        mPlayback = new TTVideoPlayback(ad) {
            @Override
            void onShow() {
                if (mListener != null) {
                    mListener.onAdShow();
                }
            }

            @Override
            void onBarClick() {
                if (mListener != null) {
                    mListener.onAdVideoBarClick();
                }
            }

            @Override
            void onComplete() {
                if (mListener != null) {
                    mListener.onVideoComplete();
                    // This always reports a passed verification with the fixed REWARD_AMOUNT and
                    // REWARD_NAME, whereas the real SDK reports its own verification result and
                    // the reward set on the ad slot.
                    mListener.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME);
                }
            }

            @Override
            void onClose() {
                if (mListener != null) {
                    mListener.onAdClose();
                }
            }
        };
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mAd.setDownloadListener(listener);
    }

    public void showRewardVideoAd(Activity activity) {
        if (!mPlayback.play(activity, false)) {
            Log.w("TT_AD", "reward video " + mAd.mCodeId + " not shown: no activity or already shown");
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
