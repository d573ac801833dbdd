/*
 * Shows a full-screen Torch native ad at exit in a NativeSplashAdView and ends it with a
 * countdown. showAD rejects items without a content image and marks the position shown. It then
 * either delegates to NativeCustomViewHelper, or binds the big image, its listeners and a skip
 * button, calls onAdded and starts mTimeTickTask on mHandler. The task reposts itself each second
 * with the time left and finally dismisses; skip cancels the pending tick and dismisses early. The
 * skip handler, the tick task and the base class share mAdDismissed.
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
 * Torch模版 - 退出页广告展示控制
 */
class TorchAdItemExit extends TorchAdItem implements IWeakHander {

    private ViewGroup mBindView;
    private AQuery aq;

    /**
     * Declared here, so it hides the inherited field of the same name; the constructor and
     * getADStatusListener use this one.
     */
    ADStatusListener mStatusListener;

    /**
     * Atomic, so isAdDismissed reads the value written by the skip handler or the tick task.
     */
    AtomicBoolean mAdDismissed = new AtomicBoolean(false);      // 是否已经消失
    WeakHandler.WeakHandlerInner<TorchAdItemExit> mHandler = new WeakHandler.WeakHandlerInner<>(this, Looper.getMainLooper());
    /**
     * Seconds left on the countdown; the task decrements it in place, so it isn't reset between
     * shows.
     */
    int mAdShowTime = 4;

    TorchAdItemExit(Context context, ViewGroup bindView, ADStatusListener statusListener) {
        this(context, bindView, statusListener, false);
    }

    TorchAdItemExit(Context context, ViewGroup bindView, ADStatusListener statusListener, boolean noPriority) {
        super(context, ADStyle.STYLE_EXIT, noPriority);
        this.mBindView = bindView;
        this.aq = new AQuery(bindView);
        this.mStatusListener = statusListener;
    }

    @Override
    String getNativePosId() {
        return MSAdConfig.TORCH_NATIVE.getExitPosID();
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
        return 1;
    }

    @Override
    void showAD() {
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
            // Custom views get content and listeners only; no skip button, onAdded or countdown is
            // set up here.
            NativeCustomViewHelper.setContent(mBindView, aq, mAdItem, mClickListener, mAdTouchListener);
            return;
        }

        // A bind view that is neither custom nor NativeSplashAdView gets nothing bound and no
        // callback, though the position is already marked shown.
        if (mBindView instanceof NativeSplashAdView) {
            aq.id(((NativeSplashAdView) mBindView).getBigImageView())
                    .image(image, false, true);
            aq.id(((NativeSplashAdView) mBindView).getBigImageView())
                    .clicked(mClickListener);
            mBindView.findViewById(((NativeSplashAdView) mBindView).getBigImageView()).setOnTouchListener(mAdTouchListener);

            View skipView = ((NativeSplashAdView) mBindView).getSkipView();

            mAdItem.onAdShowed(mBindView);

            // Removing the queued tick first keeps the countdown from sending a second onDismiss.
            // The flag is set only when a listener exists.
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

            // A zero delay runs the first tick, 4000 ms, from the handler's queue rather than
            // inline.
            mHandler.postDelayed(mTimeTickTask, 0);
        }
    }

    /**
     * Required by IWeakHander; this class posts only Runnables, so it ignores messages.
     */
    @Override
    public void handleMessage2(Message msg) {
    }

    Runnable mTimeTickTask = new Runnable() {
        @Override
        public void run() {
            // Starting at 4, the runs at 0, 1, 2, 3 and 4 s send 4000, 3000, 2000, 1000 and 0 ms.
            // The run at 5 s sees -1 and dismisses without reposting.
            if (mAdShowTime >= 0) {
                if (mStatusListener != null) {
                    mStatusListener.onTimeTick(mAdShowTime * 1000);
                }
                mAdShowTime--;
                mHandler.postDelayed(mTimeTickTask, 1000);
            } else {
                // With no listener the countdown just stops and mAdDismissed stays false.
                if (mStatusListener != null) {
                    mAdDismissed.set(true);
                    mStatusListener.onDismiss();
                }
            }
        }
    };
}
