/*
 * Gives a game one static entry point to the MSAdPlugin ad formats: banner, splash, interstitial,
 * video, reward and exit ads. init must run first, because every show and pre-request method
 * except showExit and preRequestInterstitial calls checkInit, which throws until init sets bInit.
 * Banners refresh every 15 seconds through a main-looper Handler that re-reads the static
 * activity, type, style and callback stored by showBanner; stopShowBanner or unInit cancel that
 * loop. The exit ad goes through MainService, and the Pre* classes load an ad ahead of time so it
 * can be shown later.
 */
package com.qihoo.msadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.msadplugin.MainService;
import com.qihoo.msadsdk.ads.insertscreen.InsertScreenActivity;
import com.qihoo.msadsdk.ads.splash.CommInsertScreenAd;
import com.qihoo.msadsdk.ads.video.PreRewardVideoAd;
import com.qihoo.msadsdk.ads.video.PreVideoInterstitial;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.sp.SharePreferenceListener;

import java.lang.ref.WeakReference;

public class QihooGameSDK {
    public static final int BANNER_TOP = 1;
    public static final int BANNER_BOTTOM = 2;
    public static final int BANNER_STYLE_LITTLE = 1;
    public static final int BANNER_STYLE_BIG = 2;
    /**
     * Message code for the banner refresh loop. At most one such message stays pending, because
     * showBanner removes queued ones before posting and the handler posts only after consuming
     * one.
     */
    private static final int BANNER_SHOW = 1000;
    static IBannerAdCallback sBannerCallback;
    static WeakReference<Activity> sActivity;
    /**
     * On each BANNER_SHOW the handler shows the banner again with the stored settings and
     * schedules the next message 15 seconds later. Once the activity has been garbage-collected,
     * the loop ends without rescheduling.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BANNER_SHOW) {
                Activity activity = sActivity.get();
                if (activity == null) {
                    return;
                }

                MSAdPlugin.showBannerAd(sActivity, sBannerType, sBannerStyle, sBannerCallback);
                mHandler.sendEmptyMessageDelayed(BANNER_SHOW, 15 * 1000);
            }
        }
    };
    static int sBannerType = BANNER_BOTTOM;
    static int sBannerStyle = BANNER_STYLE_BIG;
    private static boolean isDebug;
    /**
     * Volatile so that a flag set by init under the class lock is seen by the unsynchronized show
     * methods on other threads.
     */
    private static volatile boolean bInit;

    /**
     * Throws if init has not run. Missing ad configuration does not throw: it shows a toast in
     * debug mode or logs a warning otherwise, and the caller's request still goes ahead.
     */
    private static void checkInit() {
        if (!bInit) {
            throw new RuntimeException("请先初始化SDK");
        } else {
            if (!MSAdPlugin.hasProduct) {
                if (isDebug) {
                    Toast.makeText(MSAdPlugin.sAppContext, "广告配置文件正在同步中，请等几秒后再请求广告！", Toast.LENGTH_LONG).show();
                } else {
                    Log.w("MSAdPlugin", "not ad config，please request later again");
                }
            }
        }
    }

    /**
     * Note the argument order: style comes before type. Shows the banner at once, stores the
     * settings for the refresh loop and restarts the 15-second timer, so repeated calls never
     * leave two loops running.
     */
    public static void showBanner(final Activity activity, int bannerStyle, int bannerType, IBannerAdCallback callback) {
        checkInit();
        sActivity = new WeakReference<>(activity);
        QihooGameSDK.sBannerType = bannerType;
        QihooGameSDK.sBannerStyle = bannerStyle;
        sBannerCallback = callback;
        MSAdPlugin.showBannerAd(QihooGameSDK.sActivity, QihooGameSDK.sBannerType, QihooGameSDK.sBannerStyle, QihooGameSDK.sBannerCallback);
        mHandler.removeMessages(BANNER_SHOW);
        mHandler.sendEmptyMessageDelayed(BANNER_SHOW, 15 * 1000);
    }

    public static void stopShowBanner() {
        if (mHandler != null) {
            mHandler.removeMessages(BANNER_SHOW);
        }
        sBannerCallback = null;
        // Hides the plugin's current banner view and drops the reference to it; the view is not
        // detached from its parent.
        if (MSAdPlugin.adView != null) {
            MSAdPlugin.adView.setVisibility(View.GONE);
            MSAdPlugin.adView = null;
        }
    }

    public static void showSplash(Activity activity, final ISplashAdCallback callback, int timeOut) {
        checkInit();
        // Wraps the caller's callback so that a null callback is tolerated and onClose reaches the
        // caller at most once, even if the plugin reports closing twice.
        MSAdPlugin.showSplashAd(activity, new ISplashAdCallback() {
            private boolean hasClose = false;

            @Override
            public void onClose() {
                if (!hasClose) {
                    hasClose = true;
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            }

            @Override
            public void onShow() {
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onClick() {
                if (callback != null) {
                    callback.onClick();
                }
            }

            @Override
            public void onErr(String error) {
                if (callback != null) {
                    callback.onErr(error);
                }
            }
        }, timeOut);
    }

    /**
     * Needs no init check: it only starts MainService with the showExit extra, and the service
     * initialises the plugin itself.
     */
    public static void showExit(final Context context) {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("showExit", true);
        context.startService(intent);
    }

    public static void showInterstitial(INativeAdCallback callback) {
        checkInit();
        MSAdPlugin.showInsertScreenAd(callback);
    }

    /**
     * Starts loading at once and returns the holder; unlike the other pre-request methods, it does
     * not call checkInit.
     */
    public static PreInterstitialAd preRequestInterstitial(Context context) {
        PreInterstitialAd preInterstitialAd = new PreInterstitialAd(context);
        preInterstitialAd.preRequst();
        return preInterstitialAd;
    }

    public static void showVideoInterstitial(Activity activity, INativeAdCallback callback) {
        checkInit();
        MSAdPlugin.showVideoAd(activity, callback);
    }

    public static PreVideoInterstitial preRequestVideoInterstitial(Context context) {
        checkInit();
        PreVideoInterstitial preVideoAd = new PreVideoInterstitial(context);
        preVideoAd.preRequset();
        return preVideoAd;
    }

    public static PreRewardVideoAd preRequestReward(Context context) {
        checkInit();
        PreRewardVideoAd rewardVideoAd = new PreRewardVideoAd(context);
        rewardVideoAd.preRequset();
        return rewardVideoAd;
    }

    public static void showReward(Activity activity, IRewardAdCallback callback) {
        checkInit();
        MSAdPlugin.showRewardVideoAd(activity, callback);
    }

    /**
     * Synchronized and idempotent: any further call returns at once until unInit clears the flag.
     * Before initialising, it broadcasts "<package>.exitprocess" so that a running MainService
     * stops and its process exits.
     */
    public static synchronized void init(final Context context, boolean debug) {
        if (bInit) {
            return;
        }
        String processName = context.getPackageName();
        Intent intent = new Intent(processName + ".exitprocess");
        context.sendBroadcast(intent);
        if (debug) {
            Toast.makeText(context, "QihooGameSDK debug开关为开启状态！", Toast.LENGTH_LONG).show();
        }
        QihooGameSDK.isDebug = debug;
        MSAdPlugin.init(context.getApplicationContext(), debug, null, null, new SharePreferenceListener() {
            @Override
            public SharedPreferences getSharedPreferences() {
                return context.getApplicationContext().getSharedPreferences("ms_ads", Context.MODE_MULTI_PROCESS);
            }
        }, null);
        // Set only after MSAdPlugin.init returns, so if that call throws, init can be tried again.
        bInit = true;
    }

    /**
     * 反初始化
     */
    public static synchronized void unInit() {
        // Stops the banner refresh first so that no refresh runs against the torn-down plugin;
        // clearing bInit afterwards lets init run again.
        mHandler.removeMessages(BANNER_SHOW);
        MSAdPlugin.unInit();
        MSAdPlugin.onDestory();
        bInit = false;
    }

    public interface INativeAdCallback {
        void onShow();

        void onClick();

        void onErr(String error);
    }

    public interface IRewardAdCallback extends INativeAdCallback {
        void onReward();
    }

    public interface ISplashAdCallback extends INativeAdCallback {
        void onClose();
    }

    public interface IBannerAdCallback extends INativeAdCallback {
        void onClose();
    }

    /**
     * Holds an interstitial loaded ahead of time. preRequst loads the ad view into an off-screen
     * container, hasAd reports whether the view has arrived, and showAd moves it into
     * InsertScreenActivity.
     */
    public static class PreInterstitialAd {

        private Context mContext;

        private View skipView;
        private ViewGroup containerView;

        /**
         * Set only in showAd, so clicks reported before showAd are not passed on.
         */
        INativeAdCallback callback;

        public PreInterstitialAd(Context context) {
            mContext = context;
            // A ViewGroup with an empty onLayout never positions its children; it serves only as a
            // holder until showAd hands the view over.
            containerView = new ViewGroup(mContext) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {

                }
            };
            containerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            skipView = new View(mContext);
        }

        public void showAd(INativeAdCallback nativeAdCallback) {
            this.callback = nativeAdCallback;
            // The loaded ad is child 0 and is detached first, since a View can have only one
            // parent. With an empty container, the view passed on is null. onShow fires right
            // after the activity is started.
            View adView = containerView.getChildAt(0);
            containerView.removeView(adView);
            InsertScreenActivity.jumpToInsertScreenActivity(mContext, adView);
            if (callback != null) {
                callback.onShow();
            }
        }

        public boolean hasAd() {
            return containerView != null && containerView.getChildCount() >= 1;
        }

        public void preRequst() {
            new CommInsertScreenAd(mContext, containerView, skipView,
                    new CommInsertScreenAd.MSSplashAdListener() {
                        @Override
                        public void onAdPresent(MSSource platformSource) {
                            if (MSAdPlugin.sDEBUG) {
                                Log.i("MSAdPlugin", "PreCommInsertScreenAd onAdPresent ");
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            if (callback != null) {
                                callback.onClick();
                            }
                        }

                        @Override
                        public void onAdDismissed() {
                            // Closes the interstitial screen only if it is still open, since the
                            // static activity field may be null or already finishing.
                            if (InsertScreenActivity.activity != null && !InsertScreenActivity.activity.isFinishing()) {
                                InsertScreenActivity.activity.finish();
                            }
                        }

                        @Override
                        public void onAdTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onNoAd(int errType) {
                            if (MSAdPlugin.sDEBUG) {
                                Log.i("MSAdPlugin", "PreCommInsertScreenAd onNoAd errCode=" + errType);
                            }
                        }
                    }, 0);

        }
    }
}
