// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTFullScreenVideoAd (not served by
// any registry): a full-screen video ad, shown over the caller's activity.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

/**
 * showFullScreenVideoAd(activity)：盖一层广告视图（带“跳过”），回 onAdShow；点广告条回 onAdVideoBarClick
 * 并执行广告动作；点跳过回 onSkippedVideo、onAdClose；播满 VIDEO_DURATION_MS 回 onVideoComplete、onAdClose。
 * 每条广告只展示一次。
 */
public class TTFullScreenVideoAd {

    private final TTNativeAd mAd;
    private final TTVideoPlayback mPlayback;
    private FullScreenVideoAdInteractionListener mListener;

    TTFullScreenVideoAd(TTNativeAd ad) {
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
            void onSkipped() {
                if (mListener != null) {
                    mListener.onSkippedVideo();
                }
            }

            @Override
            void onComplete() {
                if (mListener != null) {
                    mListener.onVideoComplete();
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

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        boolean played = mPlayback.play(activity, true);
        if (!played) {
            Log.w("TT_AD", "full screen video " + mAd.mCodeId + " not shown: no activity or already shown");
        }
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
