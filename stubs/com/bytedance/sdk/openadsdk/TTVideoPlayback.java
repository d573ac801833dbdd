// Part of the stand-in for the Toutiao ad SDK (com.bytedance.sdk.openadsdk, not served by any
// registry): the full-screen playback that TTFullScreenVideoAd and TTRewardVideoAd share - a plain
// overlay over the caller's activity, the video timer, the ad bar click and closing.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class TTVideoPlayback {

    final TTNativeAd mAd;
    private View mOverlay;
    private boolean mShown;
    private boolean mClosed;

    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            if (!mClosed) {
                onComplete();
                close();
            }
        }
    };

    TTVideoPlayback(TTNativeAd ad) {
        mAd = ad;
    }

    /** 只能展示一次；再次展示只记日志。 */
    final boolean play(Activity activity, boolean skippable) {
        if (mShown || activity == null) {
            return false;
        }
        mShown = true;
        mAd.mActionContext = activity;
        FrameLayout overlay = new FrameLayout(activity);
        LinearLayout adView = TTAdSupport.buildAdView(activity, mAd.getImageList().get(0).getImageUrl(),
                mAd.getTitle(), mAd.getDescription());
        adView.setContentDescription(TTAdSupport.videoUrl(mAd.mCodeId, mAd.mIndex));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mClosed) {
                    onBarClick();
                    mAd.performAction(v.getContext());
                }
            }
        });
        overlay.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skippable) {
            TextView skip = new TextView(activity);
            skip.setText("跳过");
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mClosed) {
                        onSkipped();
                        close();
                    }
                }
            });
            overlay.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverlay = overlay;
        TTAdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                onShow();
            }
        });
        // Completion comes from a fixed timer, not from any video ending, so a skippable or
        // non-skippable playback always lasts VIDEO_DURATION_MS unless closed first; the real SDKs
        // report completion when their video finishes.
        TTAdSupport.MAIN.postDelayed(mComplete, TTAdSupport.VIDEO_DURATION_MS);
        return true;
    }

    private void close() {
        mClosed = true;
        TTAdSupport.MAIN.removeCallbacks(mComplete);
        TTAdSupport.removeFromParent(mOverlay);
        mOverlay = null;
        onClose();
    }

    abstract void onShow();

    abstract void onBarClick();

    /** 只有可跳过的播放才会调到。 */
    void onSkipped() {
        android.util.Log.d("TT_AD", "video " + mAd.mCodeId + " skipped");
    }

    abstract void onComplete();

    abstract void onClose();
}
