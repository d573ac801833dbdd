/*
 * Preloads one full-screen video ad, falling back through three tiers that the factory builds from
 * the numbers 1, 2 and 3. preRequset resets the request count and loads tier 1. A failure posts a
 * retry to the main thread that moves to the next tier; a failure is an onNoAd callback (the
 * factory is given this object as its listener) or a tier that could not be built. showAd passes
 * the activity and callback to the current tier's ad.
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

/**
 * 全屏视频广告预加载
 */
public class PreVideoInterstitial implements MSSPVI.AdListener {

    public interface MSSplashAdListener extends MSSPVI.AdListener {
    }

    PreFullScreenVideoFactory videoFactory;

    /**
     * Ad of the current tier; null before preRequset, when a tier could not be built, or after
     * every tier failed.
     */
    PREMSSPVI msspvi;


    /**
     * 最多请求3次
     */
    private static final int RETRY_COUNT = 3;

    /**
     * 已发起的请求次数
     */
    int requestCount = 0;

    public PreVideoInterstitial(Context context) {
        videoFactory = new PreFullScreenVideoFactory(context, this);
    }

    /**
     * 全屏视频预请求
     */
    public void preRequset() {

        // Restarting at 1 gives a new preload all three tiers again, even after hasFailed returned
        // true.
        requestCount = 1;
        msspvi = videoFactory.generateSplashAdView(1);

        if (null != msspvi) {
            msspvi.loadAd();
        } else {
            onNoAd(0);
        }
    }

    public boolean hasVideo(){
        if (null == msspvi){
            return false;
        }
        return msspvi.isAdLoaded();
    }

    /**
     * 三档都失败后为true：没有广告在加载，只有重新预请求才会有视频
     */
    public boolean hasFailed(){
        // The count becomes 3 as soon as tier 3 is chosen, so the null check tells a tier 3 ad
        // still loading apart from one that failed or was never built.
        return requestCount >= RETRY_COUNT && null == msspvi;
    }

    public void showAd(Activity activity, QihooGameSDK.INativeAdCallback callback){
        // Needs a non-null msspvi, so callers check hasVideo first.
        msspvi.showAD(activity,callback);
    }

    /**
     * 在主线程用替补广告重新拉取广告
     */
    final void retryRequst(int errCode) {
        // Retries run on the main looper whichever thread reported the failure.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                // With RETRY_COUNT 3: after the first request the count is 1, so this branch loads
                // tier 2 (count 2). The next failure takes the tier 3 branch (count 3). A later
                // failure drops the tier 3 ad view, so hasFailed is true.
                if (requestCount < RETRY_COUNT - 1) {

                    requestCount++;
                    if (MSAdPlugin.sDEBUG) Log.d("Dispatch", "全屏视频替补广告Low " + requestCount);
                    msspvi = videoFactory.generateSplashAdView(2);
                    if (null != msspvi) {
                        msspvi.loadAd();
                    }else{
                        // Posts again; by then the count is 2, so tier 3 is tried next.
                        retryRequst(0);
                    }

                } else if (requestCount < RETRY_COUNT) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) Log.d("Dispatch", "全屏视频替补广告Low1 " + requestCount);
                    msspvi = videoFactory.generateSplashAdView(3);

                    // When tier 3 cannot be built, msspvi stays null with the count at 3, so
                    // hasFailed turns true at once.
                    if (null != msspvi) {
                        msspvi.loadAd();
                    }
                } else {
                    msspvi = null;
                }
            }
        });


    }

    @Override
    public void onNoAd(int errCode) {
        LogUtils.LogD("PreVideoInterstitial onNoAd() errCode = " + errCode);
        retryRequst(errCode);
    }

    @Override
    public void onAdDismissed() {

    }


    @Override
    public void onAdPresent(MSSource source) {

    }

    @Override
    public void onAdTick(long millisUntilFinished) {

    }


    private Handler handler;

    @Override
    public void onAdClicked() {

    }
}
