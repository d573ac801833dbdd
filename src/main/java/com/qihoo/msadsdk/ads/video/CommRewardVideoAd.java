/*
 * Requests a reward video through CommRewardVideoFactory and falls back through up to three
 * request levels before reporting no ad. The factory receives this object as its listener, so
 * failures from a source return here as onNoAd, while present, click, tick and dismiss events pass
 * straight to the host listener. requestCount tracks the current level, and each retry step runs
 * on the main thread.
 */
package com.qihoo.msadsdk.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.utils.LogUtils;

public class CommRewardVideoAd implements MSSPVI.AdListener {

    private static final int RETRY_COUNT = 3;
    /**
     * Goes 1, 2, 3 as the levels are tried, and is reset to 1 once every level has failed.
     */
    int requestCount = 0;
    MSSPVI msspvi;
    private Handler handler;
    final CommRewardVideoFactory videoFactory;
    final MSSplashAdListener listener;

    public CommRewardVideoAd(Context context, final MSSplashAdListener listener) {
        this.listener = listener;
        videoFactory = new CommRewardVideoFactory(context, this);

        requestCount++;
        // Level 1 runs in the constructor; a null view is reported at once with code -404, without
        // trying the lower levels.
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

    private void retryRequst(final int errCode) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Posting to the main looper keeps retries on the UI thread whatever thread reported the
        // failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
//            depth1
                if (requestCount < 2) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "激励视频替补广告Low " + requestCount);
                    }
                    MSSPVI msspvi = videoFactory.generateSplashAdView(2);
                    if (msspvi != null) {
                        CommRewardVideoAd.this.msspvi = msspvi;
                    } else {
                        retryRequst(errCode);
                    }
                }
//            depth2
                else if (requestCount < RETRY_COUNT) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "激励视频替补广告Low1 " + requestCount);
                    }
                    MSSPVI msspvi = videoFactory.generateSplashAdView(3);
                    if (msspvi != null) {
                        CommRewardVideoAd.this.msspvi = msspvi;
                    } else {
                        if (listener != null) {
                            listener.onNoAd(errCode);
                        }
                    }
                }
//            full End
                else {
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
        LogUtils.LogD("CommRewardVideoAd onNoAd() errCode = " + errCode);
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

    public interface MSSplashAdListener extends MSSPVI.AdListener {
    }
}
