/*
 * Preloads a reward video ad and, when a source reports no ad, falls back to lower-priority
 * sources up to a fixed limit. preRequset starts at priority 1. Each onNoAd from the loading
 * source, or a null source, triggers retryRequst, which moves to priority 2 and then to priority
 * 3. showAd forwards to the wrapper generated most recently.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.i.PREMSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.utils.LogUtils;

public class PreRewardVideoAd implements MSSPVI.AdListener {

    PreRewardVideoFactory videoFactory;
    PREMSSPVI msspvi;

    public PreRewardVideoAd(Context context) {
        videoFactory = new PreRewardVideoFactory(context, this);
    }

    public interface MSSplashAdListener extends MSSPVI.AdListener {
    }

    private static final int RETRY_COUNT = 3;
    /**
     * 已请求广告平台的次数
     */
    int requestCount = 0;

    public void preRequset() {
        // Resetting the counter gives each new preload the full retry sequence, and a null source
        // counts as an immediate no-ad.
        requestCount = 1;
        msspvi = videoFactory.generateSplashAdView(1);
        if (msspvi!=null){
            msspvi.loadAd();
        }else {
            onNoAd(0);
        }
    }

    public boolean hasVideo() {
        if (msspvi == null) {
            return false;
        }
        return msspvi.isAdLoaded();
    }

    public void showAd(Activity context, QihooGameSDK.IRewardAdCallback callback) {
        msspvi.showAD(context, callback);
    }

    private Handler handler;

    /**
     * Posting to the main looper runs each retry on the main thread after the current callback
     * returns. Trace: after preRequset the count is 1, so the first retry makes it 2 and uses
     * priority 2, and the next makes it 3 and uses priority 3. Later calls do nothing. A null
     * source at priority 2 retries at once, but a null source at priority 3 does not.
     */
    final void retryRequst(final int errCode) {
        // 激励视频择优补缺
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requestCount < RETRY_COUNT - 1) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "激励视频替补广告Low " + requestCount);
                    }
                    // 开始请求广告平台预加载
                    msspvi = videoFactory.generateSplashAdView(2);
                    if (msspvi != null) {
                        msspvi.loadAd();
                    } else {
                        retryRequst(0);
                    }
                } else if (requestCount < RETRY_COUNT) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "激励视频替补广告Low1 " + requestCount);
                    }
                    msspvi = videoFactory.generateSplashAdView(3);
                    if (msspvi != null) {
                        msspvi.loadAd();
                    }
                }
            }
        });
    }

    @Override
    public void onNoAd(int errCode) {
        LogUtils.LogD("PreCommRewardVideoAd onNoAd() errCode = " + errCode);
        retryRequst(errCode);
    }

    @Override
    public void onAdPresent(MSSource src) {

    }

    @Override
    public void onAdTick(long millisUntilFinished) {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdDismissed() {

    }
}
