/*
 * Wraps the full-screen video factory in a fallback chain: it asks for an ad at gear 1 when
 * constructed and, each time an ad reports no fill, retries at gears 2 and then 3 before telling
 * the caller. It is itself the AdListener handed to the factory, so every ad it creates reports
 * back here. Dismiss, present, click and tick events pass straight through to the caller's
 * listener, while onNoAd is routed into the retry logic. Retries run on the main looper through a
 * lazily created Handler, and requestCount carries the position in the chain between calls.
 */
package com.qihoo.msadsdk.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.utils.LogUtils;

public class CommVideoAd implements MSSPVI.AdListener {
    /**
     * Upper bound for requestCount; once it is reached, the next failure is reported to the caller
     * and the chain starts over.
     */
    private static final int RETRY_COUNT = 3;
    final CommVideoFactory videoFactory;
    final MSSplashAdListener listener;
    private Handler handler;
    /**
     * The ad created by the latest gear that produced one; a successful retry replaces it.
     */
    MSSPVI msspvi;
    /**
     * Number of gears tried so far. It is 1 after construction, and retries raise it to 3 before
     * it resets to 1.
     */
    int requestCount = 0;

    /**
     * If gear 1 yields no ad at all, the caller gets -404 directly with no retry, while an ad that
     * exists but is not loaded reports through onNoAd and so enters the retry chain.
     */
    public CommVideoAd(@NonNull Context context, @NonNull ViewGroup adContainer,
                       View skipContainer,
                       MSSplashAdListener listener, int delay) {
        super();
        this.listener = listener;
        videoFactory = new CommVideoFactory(context, adContainer, skipContainer, this, delay);
        requestCount ++;
        msspvi = videoFactory.generateSplashAdView(1);
        if (msspvi == null && this.listener != null) {
            this.listener.onNoAd(-404);
        }
    }

    /**
     * Same as the first constructor, with the new-user flag set on the factory before the first
     * request so it already affects gear 1.
     */
    public CommVideoAd(@NonNull Context context, @NonNull ViewGroup adContainer,
                       View skipContainer,
                       MSSplashAdListener listener, int delay, boolean isNewUser) {
        super();
        this.listener = listener;
        videoFactory = new CommVideoFactory(context, adContainer, skipContainer, this, delay);
        videoFactory.setNewUser(isNewUser);
        requestCount ++;
        msspvi = videoFactory.generateSplashAdView(1);
        if (msspvi == null && this.listener != null) {
            this.listener.onNoAd(-404);
        }
    }

    /**
     * Also sets the interstitial flag on the factory before the gear 1 request.
     */
    public CommVideoAd(@NonNull Context context, @NonNull ViewGroup adContainer,
                       View skipContainer,
                       MSSplashAdListener listener, int delay, boolean isNewUser, boolean isInterstitial) {
        super();
        this.listener = listener;
        videoFactory = new CommVideoFactory(context, adContainer, skipContainer, this, delay);
        videoFactory.setNewUser(isNewUser);
        videoFactory.setInterstitial(isInterstitial);
        requestCount ++;
        msspvi = videoFactory.generateSplashAdView(1);
        if (msspvi == null && this.listener != null) {
            this.listener.onNoAd(-404);
        }
    }

    @Override
    public void onAdDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    /**
     * Posting defers the retry to a later turn of the main loop, so when onNoAd fires from inside
     * generateSplashAdView on the main thread, including during a constructor, the caller's own
     * assignment of msspvi finishes before a retry replaces it.
     */
    private void retryRequst(final int errCode){
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: the constructor leaves the count at 1. The first onNoAd tries gear 2
                // (count 2), the second tries gear 3 (count 3), and the third reports errCode and
                // resets to 1.
                if(requestCount < 2){
                    requestCount++;
                    if(MSAdPlugin.sDEBUG)Log.d("Dispatch", "全屏视频替补广告Low " + requestCount);
                    MSSPVI msspvi = videoFactory.generateSplashAdView(2);
                    // A null result moves straight on to gear 3. A non-null but unloaded ad
                    // reports -404 again through the factory, which triggers the next step.
                    if(msspvi != null){
                        CommVideoAd.this.msspvi = msspvi;
                    }else {
                        retryRequst(errCode);
                    }
                }else if(requestCount < RETRY_COUNT){
                    requestCount++;
                    if(MSAdPlugin.sDEBUG)Log.d("Dispatch", "全屏视频替补广告Low1 " + requestCount);
                    MSSPVI msspvi = videoFactory.generateSplashAdView(3);
                    if(msspvi != null){
                        CommVideoAd.this.msspvi = msspvi;
                    }else {
                        // Gear 3 giving no ad reports the error at once; requestCount stays at 3,
                        // so the next failure goes to the reset branch.
                        if (listener != null) {
                            listener.onNoAd(errCode);
                        }
                    }
                } else {
                    requestCount = 1;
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
        // Every no-fill, including -404 raised by the factory, goes into the retry chain rather
        // than straight to the caller.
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

    /**
     * Marker type for the caller's listener; it adds no methods to AdListener.
     */
    public interface MSSplashAdListener extends MSSPVI.AdListener {

    }
}
