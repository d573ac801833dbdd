/*
 * Shows a launch splash Torch native ad in a NativeSplashAdView with a countdown that ends it.
 * showAD drops items with no content image and marks the position. It then either delegates to
 * NativeCustomViewHelper, or binds the big image and its listeners, wires a skip button, calls
 * onAdded and starts mTimeTickTask on mHandler. Each run reports the time left through onTimeTick
 * and reposts itself a second later until the count goes negative; then it sets mAdDismissed and
 * calls onDismiss. Skip cancels the queued tick and dismisses at once.
 */
package com.qihoo.msadsdk.ads.adfactorys.torch;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.ads.adfactorys.ADStatusListener;
import com.qihoo.msadsdk.ads.adfactorys.NativeCustomViewHelper;
import com.qihoo.msadsdk.ads.nativeadstyles.nativesplash.NativeSplashAdView;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.utils.IWeakHander;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TorchHelper;
import com.qihoo.msadsdk.utils.WeakHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Torch模版 - 启动闪屏广告展示控制
 */
class TorchAdItemSplash extends TorchAdItem implements IWeakHander {

    private ViewGroup mBindView;
    private AQuery aq;

    /**
     * Hides the inherited field of the same name; the constructor, callbacks and
     * getADStatusListener all use this one.
     */
    ADStatusListener mStatusListener;
    /**
     * Written by the skip handler and the tick task and read through isAdDismissed, so it is
     * atomic.
     */
    AtomicBoolean mAdDismissed = new AtomicBoolean(false);      // 是否已经消失
    /**
     * Constructed with the main looper; it carries only the countdown Runnable.
     */
    WeakHandler.WeakHandlerInner<TorchAdItemSplash> mHandler = new WeakHandler.WeakHandlerInner<>(this, Looper.getMainLooper());
    /**
     * Countdown in seconds, changed in place by the tick task and never reset.
     */
    int mAdShowTime = 4;

    TorchAdItemSplash(Context context, ViewGroup bindView, ADStatusListener statusListener) {
        this(context, bindView, statusListener, false);
    }

    TorchAdItemSplash(Context context, ViewGroup bindView, ADStatusListener statusListener, boolean noPriority) {
        super(context, ADStyle.STYLE_SPLASH, noPriority);
        this.mBindView = bindView;
        this.aq = new AQuery(bindView);
        this.mStatusListener = statusListener;
    }

    @Override
    String getNativePosId() {
        return MSAdConfig.TORCH_NATIVE.getSplashPosID();
    }

    @Override
    ADStatusListener getADStatusListener() {
        return mStatusListener;
    }

    @Override
    boolean isAdDismissed() {
        return mAdDismissed.get();
    }

    @Override
    void setAdDismissed(boolean isDismissed) {
        mAdDismissed.set(isDismissed);
    }

    @Override
    int getRequestCount() {
        // One ad item per load for this style.
        return 1;
    }

    @Override
    void showAD() {
        // Read once and reused for the empty check and the image load below.
        String image = TorchHelper.getItemElement(mAdItem, TorchElement.CONTENT_IMG);
        if (TextUtils.isEmpty(image)) {
            if (mStatusListener != null) {
                mStatusListener.onNoAD();
            }
            return;
        }
        LogUtils.LogD("showAD: mAdItem desc: " + TorchHelper.getItemElement(mAdItem, TorchElement.DESC));
        MSAdConfig.markShowAD(mNativePosID, true);

        //如果是自定义视图
        if (NativeCustomViewHelper.isCustom(mBindView)) {
            // The custom path sets content and listeners but starts no countdown and gives no
            // onAdded or skip handling.
            NativeCustomViewHelper.setContent(mBindView, aq, mAdItem, mClickListener, mAdTouchListener);
            return;
        }

        // For a view that is neither custom nor NativeSplashAdView, nothing is bound and no
        // callback fires after the position is marked.
        if (mBindView instanceof NativeSplashAdView) {
            aq.id(((NativeSplashAdView) mBindView).getBigImageView())
                    .image(image, false, true);
            aq.id(((NativeSplashAdView) mBindView).getBigImageView())
                    .clicked(mClickListener);
            mBindView.findViewById(((NativeSplashAdView) mBindView).getBigImageView()).setOnTouchListener(mAdTouchListener);

            View skipView = ((NativeSplashAdView) mBindView).getSkipView();

            mAdItem.onAdShowed(mBindView);

            // The pending tick is removed before onDismiss so the countdown can't dismiss a second
            // time. Without a listener, a skip click only stops the timer.
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.removeCallbacks(mTimeTickTask);
                    if (null != mStatusListener) {
                        mStatusListener.onDismiss();
                        mAdDismissed.set(true);
                    }
                }
            });

            if (null != mStatusListener) {
                mStatusListener.onAdded();
            }
            // A zero delay queues the first tick right away; it reports 4000 ms.
            mHandler.postDelayed(mTimeTickTask, 0);
        }
    }

    /**
     * Required by IWeakHander; no messages are sent, since the countdown uses a posted Runnable.
     */
    @Override
    public void handleMessage2(Message msg) {

    }

    Runnable mTimeTickTask = new Runnable() {
        @Override
        public void run() {
            // With 4 at the start, ticks at 0 to 4 s send 4000, 3000, 2000, 1000 and 0 ms. At 5 s
            // the value -1 ends the loop.
            if (mAdShowTime >= 0) {
                if (mStatusListener != null) {
                    mStatusListener.onTimeTick(mAdShowTime*1000);
                }
                mAdShowTime--;
                mHandler.postDelayed(mTimeTickTask, 1000);
            } else {
                // When there is no listener, the ad is never flagged dismissed and the timer just
                // stops.
                if (mStatusListener != null) {
                    mAdDismissed.set(true);
                    mStatusListener.onDismiss();
                }
            }
        }
    };
}
