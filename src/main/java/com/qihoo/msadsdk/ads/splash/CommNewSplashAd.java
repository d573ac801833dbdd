/*
 * Obtains a splash ad view from a CommNewSPVFactory and relays ad events to the caller's
 * MSSplashAdListener. Each constructor configures the factory, which receives this object as its
 * listener, then requests level 1 and reports -404 to the caller if no view comes back. Later
 * onNoAd calls go through retryRequst, which tries level 2, then level 3, then gives up, using
 * requestCount as the shared step counter. The other callbacks pass through unchanged.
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

/**
 * 本地化开屏返回给开发者的类方法
 */
public class CommNewSplashAd implements MSSPVI.AdListener {

    /**
     * Forwarded as-is; every callback here is dropped when no listener was supplied.
     */
    @Override
    public void onAdDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    /**
     * With requestCount at 1 after construction, this leaves room for levels 2 and 3.
     */
    private static final int RETRY_COUNT = 3;

    final MSSplashAdListener listener;
    final CommNewSPVFactory spvFactory;
    private Handler handler;
    /**
     * 广告请求次数。每本地化和Splash调用一次onNoAd则+1
     */
    int requestCount = 0;

    public interface MSSplashAdListener extends MSSPVI.AdListener {

    }

    /**
     * Replaced only by a non-null retry result.
     */
    MSSPVI msspvi;

    /**
     * Makes request 1, so requestCount is 1 on return; a null view goes to listener.onNoAd(-404)
     * directly and skips the retries.
     */
    public CommNewSplashAd(Context context, ViewGroup rootView, View view, MSSplashAdListener splashAdListener, int countdown) {
        this.listener = splashAdListener;
        this.spvFactory = new CommNewSPVFactory(context, rootView, view, this, countdown);
        requestCount++;
        msspvi = spvFactory.generateSplashAdView(1);
        if (msspvi == null && listener != null) {
            listener.onNoAd(-404);
        }
    }


    public CommNewSplashAd(Context context, ViewGroup rootView, View view, MSSplashAdListener splashAdListener, int countdown, boolean newUser) {
        this.listener = splashAdListener;
        this.spvFactory = new CommNewSPVFactory(context, rootView, view, this, countdown);
        // Set before the first request so that it applies to that request.
        spvFactory.setNewUser(newUser);
        requestCount++;
        msspvi = spvFactory.generateSplashAdView(1);
        if (msspvi == null && listener != null) {
            listener.onNoAd(-404);
        }
    }

    public CommNewSplashAd(Context context, ViewGroup rootView, View view, MSSplashAdListener splashAdListener, int countdown, boolean newUser, boolean interstitial) {
        this.listener = splashAdListener;
        this.spvFactory = new CommNewSPVFactory(context, rootView, view, this,countdown);
        spvFactory.setNewUser(newUser);
        spvFactory.setInterstitial(interstitial);
        requestCount++;
        msspvi = spvFactory.generateSplashAdView(1);
        if (msspvi == null && listener != null) {
            listener.onNoAd(-404);
        }
    }

    /**
     * Posting to a lazily created main-looper Handler always queues the attempt, so it runs on the
     * main thread after the current onNoAd returns.
     */
    private void retryRequst(final int errCode){
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Trace from 1: the first failure lands here (1<2) and gives count 2 and level 2;
                // the second goes to the next branch (2<3), count 3, level 3; the third reaches
                // the else.
                if (requestCount < RETRY_COUNT - 1) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "开屏替补广告Low " + requestCount);
                    }
                    MSSPVI msspvi1 = spvFactory.generateSplashAdView(2);
                    if (msspvi1 != null) {
                        msspvi = msspvi1;
                    } else {
                        // Reported with the incoming errCode, but the count stays advanced, so
                        // another onNoAd moves on to the next step.
                        if (listener != null) {
                            listener.onNoAd(errCode);
                        }
                    }
                } else if (requestCount < RETRY_COUNT) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "开屏替补广告Low1 " + requestCount);
                    }
                    MSSPVI msspvi1 = spvFactory.generateSplashAdView(3);
                    if (msspvi1 != null) {
                        msspvi = msspvi1;
                    } else {
                        if (listener != null) {
                            listener.onNoAd(errCode);
                        }
                    }
                } else {
                    // Back to 0, so a further onNoAd starts over at level 2.
                    requestCount = 0;
                    if (listener != null) {
                        listener.onNoAd(errCode);
                    }
                }
            }
        });
    }

    @Override
    public void onNoAd(int errCode) {
        LogUtils.LogD("onNoAd() errCode = " + errCode);
        retryRequst(errCode);
    }

    @Override
    public void onAdPresent(MSSource source) {
        if (listener != null) {
            listener.onAdPresent(source);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onAdTick(millisUntilFinished);
        }
    }
}
