// Stand-in for the GDT ad SDK's com.qq.e.ads.splash.SplashAD (not served by any registry):
// a splash ad that loads when created and renders itself into the caller's container.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdSupport;

/**
 * 创建即加载（主线程）：appId 或广告位 id 为空时回 onNoAD(AdError.NO_AD)。否则把按广告位 id 生成的开屏
 * （图片、标题、描述）放进容器，跳过视图可点，回 onADPresent、onADExposure，之后每秒回 onADTick（剩余毫秒），
 * 共 SHOW_TIME_MS，到时回 onADDismissed。点击广告回 onADClicked 并打开落地页或下载应用；点跳过立即
 * onADDismissed。fetchDelay 是等广告的上限，替身当场就有广告，不会超时。
 */
public class SplashAD {

    static final long SHOW_TIME_MS = 5000;
    private static final long TICK_MS = 1000;

    private final SplashADListener mListener;
    private long mRemaining = SHOW_TIME_MS;
    private boolean mDismissed;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mDismissed) {
                return;
            }
            mRemaining -= TICK_MS;
            if (mRemaining <= 0) {
                dismiss();
                return;
            }
            mListener.onADTick(mRemaining);
            AdSupport.MAIN.postDelayed(this, TICK_MS);
        }
    };

    public SplashAD(final Activity activity, final ViewGroup container, final View skipView, final String appId,
                    final String posId, SplashADListener listener, int fetchDelay) {
        mListener = listener;
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (activity == null || container == null || AdSupport.hasNoAd(appId, posId)) {
                    mListener.onNoAD(AdSupport.noAdError(posId));
                    return;
                }
                show(activity, container, skipView, posId);
            }
        });
    }

    private void show(Activity activity, ViewGroup container, View skipView, String posId) {
        final NativeADDataRef ad = new NativeADDataRef(posId, 0, 1080, 1920);
        LinearLayout adView = AdSupport.buildAdView(activity, ad.getImgUrl(), ad.getTitle(), ad.getDesc());
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDismissed) {
                    mListener.onADClicked();
                    ad.onClicked(v);
                }
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        mListener.onADPresent();
        ad.onExposured(adView);
        mListener.onADExposure();
        mListener.onADTick(mRemaining);
        AdSupport.MAIN.postDelayed(mTick, TICK_MS);
    }

    private void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        AdSupport.MAIN.removeCallbacks(mTick);
        mListener.onADDismissed();
    }
}
