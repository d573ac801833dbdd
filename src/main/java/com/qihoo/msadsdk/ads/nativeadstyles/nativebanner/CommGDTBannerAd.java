/*
 * A RelativeLayout that hosts a single banner from the com.qq.e SDK. When the constructor's checks
 * pass, init stores the arguments, wraps this layout in a CommAdBannerView and calls loadAD.
 * loadAD builds the BannerView, swaps it into the banner area, makes this layout the parent's only
 * child, starts the load and then records the request time. SDK callbacks are forwarded to the
 * AdListener, and a failed load also reports how long it took, measured from mRequestTime. If the
 * checks fail, nothing is loaded or attached and the listener hears nothing.
 */
package com.qihoo.msadsdk.ads.nativeadstyles.nativebanner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.CommAdBannerView;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class CommGDTBannerAd extends RelativeLayout {

    private static final String TAG = "MS_AD_PLUGIN";
    private AQuery $;
    private Context mContext;
    private ViewGroup mContainer;
    private CommAdBannerView commAdBannerView;
    private BannerView bannerView;

    private String mAppID;
    private String mNativePosID;
    private int mDelay;
    MSSPVI.AdListener mListener;
    // 广告请求时间
    long mRequestTime = 0;

    /**
     * 横幅广告构造函数
     *
     * @param context  应用上下文对象Context
     * @param parent   广告的父容器
     * @param skipView 广告的跳过按钮容器
     * @param appId    广告appID
     * @param posId    广告posID
     * @param listener 广告监听器
     * @param delay    延迟参数
     */
    public CommGDTBannerAd(Context context, ViewGroup parent, View skipView,
                           String appId, String posId, MSSPVI.AdListener listener, int delay) {
        // Delegates with preloadRealAd set to false.
        this(context, parent, skipView, appId, posId, listener, delay, false);
    }

    /**
     * 横幅广告构造函数
     *
     * @param context         应用上下文对象Context
     * @param parent          广告的父容器
     * @param skipView        广告的跳过按钮容器
     * @param appId           广告appID
     * @param posId           广告posID
     * @param listener        广告监听器
     * @param delay           延迟参数
     * @param preloadRealAd   未使用
     */
    public CommGDTBannerAd(Context context, ViewGroup parent, View skipView,
                           String appId, String posId, MSSPVI.AdListener listener, int delay, boolean preloadRealAd) {
        super(context);
        // The listener is not checked here and may be null; every call on it below is guarded.
        if (context == null || parent == null || skipView == null
                || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            if (MSAdPlugin.sDEBUG)
                Log.e(TAG, "please check the params context|container|skipView");
        } else {
            mAppID = appId;
            mNativePosID = posId;
            init(context, parent, skipView, listener, delay);
        }
    }

    private void init(Context context, ViewGroup parent, View skipView,
                      final MSSPVI.AdListener listener, final int delay) {
        this.mContext = context;
        this.mContainer = parent;
        this.mListener = listener;
        this.mDelay = delay;
        $ = new AQuery(this);
        if (MSAdPlugin.sDEBUG) Log.d(TAG, "init:");
        // 显示广告容器控件
        commAdBannerView = new CommAdBannerView(mContext, this);
        // 加载广告
        loadAD();
    }

    /**
     * @description 请求广告并记录请求时间
     */
    private void loadAD() {
        reqBannerView();
        // The timestamp is taken after reqBannerView returns, that is after bannerView.loadAD()
        // has already been called.
        mRequestTime = System.currentTimeMillis();
        ReportHelper.countReport("gdt_banner_load_ad");
    }

    private void reqBannerView() {
        // The banner needs an Activity. Any other context reaches the listener as onNoAd(-1).
        if (!(mContext instanceof Activity)) {
            if (mListener != null) {
                mListener.onNoAd(-1);
            }
            return;
        }
        bannerView = new BannerView((Activity) mContext, ADSize.BANNER, mAppID, mNativePosID);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (mListener != null) {
                    // The SDK's own error code is passed through here, unlike the -1 used for a
                    // non-Activity context.
                    mListener.onNoAd(adError.getErrorCode());
                }
                LogUtils.LogD("onNoAD=" + adError.getErrorCode());
                ReportHelper.countReport("gdt_banner_onNoAD");

                if (MSAdPlugin.sListener != null) {
                    long currentTime = System.currentTimeMillis();
                    // Elapsed milliseconds since the recorded request time; a request stored at
                    // 1000 and a failure at 1850 give "850".
                    long time = currentTime - mRequestTime;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("time", "" + time);
                    MSAdPlugin.sListener.dataReport("gdt_banner_load_ad_time_noad", map);
                }
            }

            @Override
            public void onADReceiv() {
                LogUtils.LogD("onADReceiv");
                if (mListener != null) {
                    // Success is reported with the GDT_NATIVE source value.
                    mListener.onAdPresent(MSSource.GDT_NATIVE);
                }
                ReportHelper.countReport("gdt_banner_show_ad");
            }
        });
        // Of the wrapper's parts, only the banner container stays visible; the image, close button
        // and logo are hidden.
        commAdBannerView.getmAdImage().setVisibility(GONE);
        commAdBannerView.getIvAdClose().setVisibility(GONE);
        commAdBannerView.getTvAdLogo().setVisibility(GONE);
        commAdBannerView.getmBannerContainer().setVisibility(VISIBLE);
        commAdBannerView.getmBannerContainer().addView(bannerView);
        // Whatever the parent held before is removed, so this layout is its only child when the
        // load starts.
        mContainer.removeAllViews();
        mContainer.addView(this);
        bannerView.loadAD();
    }
}
