// Stand-in for the GDT ad SDK's com.qq.e.ads.rewardvideo.RewardVideoAD (not served by any
// registry): a reward video ad - load, then show once.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdSupport;

/**
 * loadAD()：appId 或广告位 id 为空时在主线程回 onError(AdError.NO_AD)；否则回 onADLoad、onVideoCached，
 * 广告在 EXPIRE_MS 内有效（getExpireTimestamp 以 SystemClock.elapsedRealtime 计）。
 * showAD()：没加载、已展示过或已过期时回 onError(AdError.AD_NOT_READY)；否则（context 是 Activity 时盖一层
 * 广告视图）回 onADShow、onADExpose，视频播满 VIDEO_DURATION_MS 后回 onVideoComplete、onReward，
 * 然后关闭并回 onADClose。播放中点击广告视图回 onADClick 并打开落地页或下载应用。
 */
public class RewardVideoAD {

    static final long EXPIRE_MS = 30 * 60 * 1000L;
    static final long VIDEO_DURATION_MS = 15000;

    private final Context mContext;
    private final String mAppId;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private NativeADDataRef mAd;
    private long mExpireTimestamp;
    private boolean mShown;
    private View mOverlay;
    private int mLoads;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mContext = context;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null || AdSupport.hasNoAd(mAppId, mPosId)) {
                    mListener.onError(AdSupport.noAdError(mPosId));
                    return;
                }
                mAd = new NativeADDataRef(mPosId, mLoads++, 720, 1280);
                mShown = false;
                mExpireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MS;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return mShown;
    }

    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }

    public void showAD() {
        if (mAd == null || mShown || SystemClock.elapsedRealtime() >= mExpireTimestamp) {
            final AdError error = new AdError(AdError.AD_NOT_READY, mAd == null ? "ad not loaded" : "ad shown or expired");
            AdSupport.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
            return;
        }
        mShown = true;
        final NativeADDataRef ad = mAd;
        if (mContext instanceof Activity) {
            LinearLayout overlay = AdSupport.buildAdView(mContext, ad.getImgUrl(), ad.getTitle(), ad.getDesc());
            overlay.setContentDescription(AdSupport.videoUrl(mPosId, mLoads - 1));
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onADClick();
                    ad.onClicked(v);
                }
            });
            ((Activity) mContext).addContentView(overlay,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mOverlay = overlay;
        }
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADShow();
                ad.onExposured(mOverlay);
                mListener.onADExpose();
            }
        });
        AdSupport.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoComplete();
                mListener.onReward();
                if (mOverlay != null && mOverlay.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
                }
                mOverlay = null;
                mListener.onADClose();
            }
        }, VIDEO_DURATION_MS);
    }
}
