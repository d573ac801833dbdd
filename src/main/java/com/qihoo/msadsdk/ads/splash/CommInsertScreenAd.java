/*
 * Requests an interstitial ad through a CommISVFactory and passes its events on to the caller's
 * listener, which may be null. Each constructor builds the factory with this object as its
 * listener, counts the first request and asks for priority 1. A null result is reported at once as
 * onNoAd(-404). Failures reported through onNoAd are retried on the main thread at priority 2 and
 * then 3. After the third request the counter resets and the error goes to the caller.
 */
package com.qihoo.msadsdk.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.utils.LogUtils;

public class CommInsertScreenAd implements MSSPVI.AdListener {
    /**
     * Upper bound for requestCount: counts 1 and 2 lead to another attempt, and 3 ends the cycle.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Latest view returned by the factory; a successful retry replaces it.
     */
    MSSPVI msspvi;
    /**
     * Requests made in the current cycle, including the first one from the constructor.
     */
    int requestCount = 0;
    final CommISVFactory spvFactory;
    final MSSplashAdListener listener;

    private Handler handler;

    /**
     * 接口Listener定义
     * 继承自spvi的Listener，但不需要实现方法体
     */
    public interface MSSplashAdListener extends MSSPVI.AdListener {
        // 用以和外部告知广告相关信息

    }

    public CommInsertScreenAd(Context context, ViewGroup containerView,
                              View skipView, MSSplashAdListener adListener, int skipDelay) {
        listener = adListener;

        spvFactory = new CommISVFactory(context, containerView, skipView, this, skipDelay);
        // Counted before the request, so an onNoAd that arrives during or after it sees 1 and
        // retries at priority 2.
        requestCount++;
        msspvi = spvFactory.generateSplashAdView(1);
        // Only a null view is reported here; a non-null view reports its own outcome back through
        // this object.
        if (null == msspvi && null != listener) {
            listener.onNoAd(-404);
        }
    }
    public CommInsertScreenAd(Context context, ViewGroup containerView,
                              View skipView, MSSplashAdListener adListener, int skipDelay, boolean isNewUser) {
        listener = adListener;

        spvFactory = new CommISVFactory(context, containerView, skipView, this, skipDelay);
        spvFactory.setNewUser(isNewUser);
        requestCount++;
        msspvi = spvFactory.generateSplashAdView(1);
        if (null == msspvi && null != listener) {
            listener.onNoAd(-404);
        }
    }

    public CommInsertScreenAd(Context context, ViewGroup containerView,
                              View skipView, MSSplashAdListener adListener, int skipDelay, boolean isNewUser, boolean isInterstitial) {
        listener = adListener;

        spvFactory = new CommISVFactory(context, containerView, skipView, this, skipDelay);
        spvFactory.setNewUser(isNewUser);
        spvFactory.setInterstitial(isInterstitial);
        requestCount++;
        msspvi = spvFactory.generateSplashAdView(1);
        if (null == msspvi) {
            if (null != listener) {
                listener.onNoAd(-404);
            }
        }
    }

    @Override
    public void onAdDismissed() {
        if(null != listener)
            listener.onAdDismissed();
    }

    /**
     * Trace: count 1 asks priority 2 and becomes 2, the next failure asks priority 3 and becomes
     * 3, and the next one resets it to 0 and forwards errCode.
     */
    private void retryRequst(final int errCode) {
        // Created lazily on the first failure and reused for later ones.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Posting runs each retry on the main thread, after the reporting callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requestCount < 2) {
                    requestCount++;
                    if(MSAdPlugin.sDEBUG)
                        Log.d("Dispatch", "插屏替补广告Low " + requestCount);
                    MSSPVI spv = spvFactory.generateSplashAdView(2);
                    // A null view ends this attempt and passes errCode on, with the counter left
                    // as it was.
                    if (null != spv) {
                        msspvi = spv;
                    } else if (null != listener) {
                        listener.onNoAd(errCode);
                    }
                } else if (requestCount < RETRY_COUNT) {
                    requestCount++;
                    if(MSAdPlugin.sDEBUG)
                        Log.d("Dispatch", "插屏替补广告Low1 " + requestCount);
                    MSSPVI spv = spvFactory.generateSplashAdView(3);
                    if (null != spv) {
                        msspvi = spv;
                    } else if (null != listener) {
                        listener.onNoAd(errCode);
                    }
                } else {
                    // After the reset a later failure starts over with count 0, which is below 2,
                    // so it retries at priority 2 rather than 1.
                    requestCount = 0;
                    if (null != listener) {
                        listener.onNoAd(errCode);
                    }
                }
            }
        });

    }

    @Override
    public void onNoAd(int errCode) {
        // Failures are not forwarded here; the caller only hears of one when a retry returns null
        // or the retries run out.
        LogUtils.LogD("onNoAd() errCode = " + errCode);
        retryRequst(errCode);
    }

    @Override
    public void onAdPresent(MSSource src) {
        if(null != listener)
            listener.onAdPresent(src);

    }

    @Override
    public void onAdClicked() {
        if(null != listener)
            listener.onAdClicked();
    }

    @Override
    public void onAdTick(long durationMillis) {
        if(null != listener)
            listener.onAdTick(durationMillis);
    }


}
