/*
 * Drives an exit-screen ad request with up to two fallback attempts. Each constructor builds a
 * CommExitVFactory with this object as its listener and asks it for a view at level 1. The
 * factory's callbacks come back here and are passed on to the caller's listener. When onNoAd
 * arrives, a retry is posted to the main thread that requests level 2, then level 3, and after
 * that resets the counter and reports the failure. requestCount is the state shared between the
 * constructor and the retries.
 */
package com.qihoo.msadsdk.ads.exit;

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
 * 退屏通用广告
 */
public class CommExitAd implements MSSPVI.AdListener {

    public interface MSSplashAdListener extends MSSPVI.AdListener {
        //空实现
    }

    /**
     * May be null; every forward to it checks for null first.
     */
    final MSSplashAdListener listener;
    final CommExitVFactory exitVFactory;
    private Handler handler;

    MSSPVI msspvi;
    /**
     * Counts requests made so far: 1 after a constructor, 2 and 3 after the fallback requests, and
     * reset to 0 once all are used.
     */
    int requestCount = 0;
    private static final int RETRY_COUNT = 3;//退屏广告重试请求次数



    public CommExitAd(Context context, final ViewGroup parent, View skipView, MSSplashAdListener splashAdListener,
                    int height) {
        this.listener = splashAdListener;
        exitVFactory = new CommExitVFactory(context, parent, skipView, this, height);
        //第一次请求
        requestCount++;
        msspvi = exitVFactory.generateSplashAdView(1);
        // A null view at construction reports -404 directly and starts no retry, because in this
        // class retries start only from onNoAd.
        if (msspvi == null && listener != null) {
            listener.onNoAd(-404);
        }
    }

    //增加是否新用户
    public CommExitAd(Context context, final ViewGroup parent, View skipView, MSSplashAdListener splashAdListener,
                      int height, boolean isNewUser) {
        this.listener = splashAdListener;
        exitVFactory = new CommExitVFactory(context, parent, skipView, this, height);
        exitVFactory.setNewUser(isNewUser);
        //第一次请求
        requestCount++;
        msspvi = exitVFactory.generateSplashAdView(1);
        if (msspvi == null && listener != null) {
            listener.onNoAd(-404);
        }
    }

    //增加是否新用户  增加是否是插屏请求
    public CommExitAd(Context context, final ViewGroup parent, View skipView, MSSplashAdListener splashAdListener,
                      int height, boolean isNewUser, boolean isInterstitial) {
        this.listener = splashAdListener;
        exitVFactory = new CommExitVFactory(context, parent, skipView, this, height);
        exitVFactory.setNewUser(isNewUser);
        exitVFactory.setInterstitial(isInterstitial);
        //第一次请求
        requestCount++;
        msspvi = exitVFactory.generateSplashAdView(1);
        if (msspvi == null && listener != null) {
            listener.onNoAd(-404);
        }
    }

    @Override
    public void onAdDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    /**
     * Trace: after a constructor requestCount is 1, so the first failure requests level 2 (count
     * 2), the second requests level 3 (count 3), and the third resets to 0 and passes errorCode to
     * the listener.
     */
    private void retryRequst(final int errorCode) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requestCount < 2) {
                    requestCount++;

                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "退屏替补广告Low " + requestCount);
                    }
                    //第一次替补请求
                    MSSPVI tempMsspvi = exitVFactory.generateSplashAdView(2);
                    // A null fallback is reported at once; otherwise the new view sends its own
                    // callbacks, and a later onNoAd moves on to the next level.
                    if (tempMsspvi != null) {
                        msspvi = tempMsspvi;
                    } else {
                        //替补广告也没有广告
                        if(listener != null) {
                            listener.onNoAd(errorCode);
                        }
                    }
                } else if (requestCount < RETRY_COUNT) {
                    requestCount++;
                    if (MSAdPlugin.sDEBUG) {
                        Log.d("Dispatch", "退屏替补广告Low1 " + requestCount);
                    }
                    //第二次替补请求
                    MSSPVI tempMsspvi = exitVFactory.generateSplashAdView(3);
                    if (tempMsspvi != null) {
                        msspvi = tempMsspvi;
                    } else {
                        //替补广告也没有广告
                        if(listener != null) {
                            listener.onNoAd(errorCode);
                        }
                    }
                } else {
                    // With the counter back at 0, a further onNoAd starts again at level 2, since
                    // 0 is below 2.
                    requestCount = 0;
                    //重新赋值一次
                    if(listener != null) {
                        listener.onNoAd(errorCode);
                    }
                }
            }
        });

    }

    @Override
    public void onNoAd(int errCode) {
        LogUtils.LogD("onNoAd() errCode = " +errCode);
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
    public void onAdTick(long l) {
        if (listener != null) {
            listener.onAdTick(l);
        }
    }

}
