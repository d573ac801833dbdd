/*
 * Requests SSP splash templates through ApullRequestManager as soon as it is constructed. On the
 * main thread, it builds a view from the first template, wraps it in this RelativeLayout, and puts
 * that into the caller's container. At most one of onAdPresent or onNoAd reaches the listener:
 * mFinished is claimed by whichever comes first of a shown ad, an empty response, a failed build,
 * bad parameters, or the timeout. After a present, the template's end or skip actions and the skip
 * view all lead to a single onAdDismissed. Every report event name starts with getReportKey, which
 * subclasses override.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开屏（WSKP_COOPEN）广告：通过新闻 SDK 请求 SSP 开屏模板，由模板生成视图放入广告容器。
 * adPosId 为场景 scene，subId 为子场景 subscene。
 */
public class CoopenNativeSplashAd extends RelativeLayout implements MSSPVI {

    private final Context mContext;
    private final ViewGroup mContainer;
    private final View mSkipView;
    private final AdListener mListener;
    private final String mChannel;
    private final SceneCommData mSceneData = new SceneCommData();
    /**
     * The timeout and the reposted response both run through this main-thread handler, so
     * removeCallbacksAndMessages(null) on finish cancels a pending timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 有结果（展示、无广告或超时）后置位，之后的回调都被忽略
     */
    private final AtomicBoolean mFinished = new AtomicBoolean(false);
    /**
     * This flag is kept apart from mFinished, so dismissal is reported once even when both the
     * template and the skip view fire.
     */
    private final AtomicBoolean mDismissed = new AtomicBoolean(false);
    /**
     * It is set only in showAd, after the view is placed; every failure path leaves it false.
     */
    private boolean mIsLoaded;

    /**
     * @param delay 请求超时（毫秒），不大于 0 时不设超时
     */
    public CoopenNativeSplashAd(Context context, ViewGroup adContainer, View skipView, String appId, String adPosId,
                                String subId, String channel, AdListener listener, int delay) {
        super(context);
        mContext = context;
        mContainer = adContainer;
        mSkipView = skipView;
        mListener = listener;
        mChannel = channel;
        // Missing or unparseable IDs become 0. For example, adPosId "12a" gives scene 0, which
        // fails the check below and reports -1. A subscene of 0 is not rejected.
        mSceneData.scene = parseInt(adPosId, 0);
        mSceneData.subscene = parseInt(subId, 0);
        if (context == null || adContainer == null || TextUtils.isEmpty(appId) || mSceneData.scene <= 0) {
            LogUtils.LogD(getReportKey() + " please check the params context|container|appId|posId");
            // With bad parameters, onNoAd(-1) fires synchronously inside the constructor, before
            // the caller holds the instance, and no request is made.
            notifyNoAd(-1);
            return;
        }
        // The timeout reports -2 only while no result has arrived. A response that comes later is
        // then dropped by the mFinished check in showAd.
        if (delay > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.LogD(getReportKey() + " request timeout");
                    notifyNoAd(-2);
                }
            }, delay);
        }
        // The timeout is posted before the request, so it covers the whole request.
        loadAd();
    }

    /**
     * 上报事件前缀
     */
    protected String getReportKey() {
        return "ad_mv_splash";
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    private void loadAd() {
        ReportHelper.countReport(getReportKey() + "_request");
        // The response is reposted to mHandler, so view building and listener calls run on the
        // main thread.
        ApullRequestManager.requestSspSplash(mContext, mSceneData, 0, mChannel, 1, 7, new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase request, final List<ApullTemplateBase> templates, final int code) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (templates != null && templates.size() > 0) {
                            // Only the first template is used; any others are ignored.
                            showAd(templates.get(0));
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("error_code", String.valueOf(code));
                            // This no-ad data report is sent even when the timeout has already
                            // finished the ad; only the listener call is suppressed then.
                            ReportHelper.dataReport(getReportKey() + "_noad", params);
                            notifyNoAd(code);
                        }
                    }
                });
            }
        }, null, false);
    }

    private void showAd(ApullTemplateBase template) {
        // The early exit skips building a view once the timeout or an error has already finished
        // the ad.
        if (mFinished.get()) {
            return;
        }
        ApullContainerBase adView = ApullContainerFactory.build(mContext, template);
        if (adView == null) {
            notifyNoAd(-3);
            return;
        }
        // The flag is claimed only after a successful build, so a failed build still reaches
        // notifyNoAd(-3) with the flag clear.
        if (!mFinished.compareAndSet(false, true)) {
            return;
        }
        // This cancels the pending timeout so it cannot report -2 after the ad is shown.
        mHandler.removeCallbacksAndMessages(null);
        mIsLoaded = true;
        // Only a view that implements SplashInterface can end or skip from inside; for any other
        // view, only mSkipView leads to a dismiss.
        if (adView instanceof SplashInterface) {
            ((SplashInterface) adView).registerActionListener(new SplashAction() {
                @Override
                public void onEnd(int action) {
                    dismiss();
                }

                @Override
                public void onClick() {
                    ReportHelper.countReport(getReportKey() + "_click");
                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                }

                @Override
                public void onSkip() {
                    dismiss();
                }
            });
        }
        removeAllViews();
        addView(adView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // MSAdPlugin.takeAdView keeps an existing tag, so this source survives when the view is
        // moved.
        setTag(MSSource.WSKP_COOPEN);
        // Clearing the container first makes this view its only child, which is the child
        // takeAdView takes.
        mContainer.removeAllViews();
        mContainer.addView(this);
        if (mSkipView != null) {
            mSkipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The show report is sent before the listener is told, so it is recorded even if the
        // listener throws.
        ReportHelper.countReport(getReportKey() + "_show");
        if (mListener != null) {
            mListener.onAdPresent(MSSource.WSKP_COOPEN);
        }
    }

    private void dismiss() {
        // The end action, the skip action and the skip-view click all call this method; only the
        // first call reaches the listener.
        if (mDismissed.compareAndSet(false, true) && mListener != null) {
            mListener.onAdDismissed();
        }
    }

    private void notifyNoAd(int code) {
        // This call loses to a present or no-ad result that came first. When it wins, it also
        // cancels the timeout.
        if (mFinished.compareAndSet(false, true)) {
            mHandler.removeCallbacksAndMessages(null);
            if (mListener != null) {
                mListener.onNoAd(code);
            }
        }
    }

    @Override
    public boolean isAdLoaded() {
        return mIsLoaded;
    }
}
