/*
 * Requests a full-screen video ad through the bytedance open ad SDK and shows it on the caller's
 * activity once it loads. Building the object starts the request and stores the activity and
 * listener in fields that the load callback reads later. The listener hears only about failures,
 * through onNoAd with the SDK error code, or -1 for a setup exception. Show, click, close and skip
 * are only counted through ReportHelper, and no code here finishes the activity.
 */
package com.qihoo.msadsdk.ads.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.cache.items.ToutiaoRequestSize;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.TTAdManagerHolder;

import java.util.HashMap;
import java.util.Map;

public class CommToutiaoFullScreenVideo {

    MSSPVI.AdListener mListener;
    Activity activity;


    /**
     * Only activity, codeid and listener are passed on to loadAd, so the request starts as soon as
     * the object is built.
     */
    public CommToutiaoFullScreenVideo(Activity activity, ViewGroup viewGroup, View skipView, String codeid, MSSPVI.AdListener listener, int timeOut) {
        loadAd(activity, viewGroup, skipView, codeid, listener);
    }

    /**
     * 穿山甲全屏视频广告，加载成功后在传入的Activity上展示
     */
    public void loadAd(Activity activity, ViewGroup viewGroup, View skipView, String codeid, final MSSPVI.AdListener listener) {
        try {
            this.activity = activity;
            mListener = listener;
            // The accepted image size comes from getRequestSplashSize, fed with the device width
            // and the height that getDeviceHeightWithBottom reports.
            ToutiaoRequestSize requestSize = TTAdManagerHolder.getRequestSplashSize(CommonUtils.getDeviceWidth(activity), CommonUtils.getDeviceHeightWithBottom(activity, 1));
            
            // The SDK manager is keyed by the vertical-video app ID from MSAdConfig, while the
            // slot ID comes from the codeid argument.
            TTAdManager adManager = TTAdManagerHolder.getInstance(activity, MSAdConfig.TouTiaoNativeVerticalVideo.getAppId());
            //创建TTAdNative对象
            TTAdNative mTTAdNative = adManager.createAdNative(activity);

            //创建广告请求参数AdSlot，方向 2 横屏 / 1 竖屏
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeid)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(requestSize.width, requestSize.hight)
                    .setOrientation(MSAdPlugin.isLandScape ? 2 : 1)
                    .build();


            //请求全屏视频广告，对请求回调的广告作展示处理
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    LogUtils.LogD("CommToutiaoFullScreenVideo onError:" + msg);


                    Map<String, String> map = new HashMap<String, String>();
                    map.put("error_code",String.valueOf(code));
                    map.put("error_msg",msg);
                    ReportHelper.dataReport("ad_tt_fullscreen_video_error",map);

                    // mListener is the field set in loadAd and is read when the callback runs. A
                    // later loadAd call on the same object therefore sends errors from an earlier
                    // request to the newer listener.
                    if (mListener != null)
                        mListener.onNoAd(code);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

                    // The activity field is read when the ad loads. If it is null, the loaded ad
                    // is dropped without being shown and without any listener call.
                    if (CommToutiaoFullScreenVideo.this.activity!=null){
                        //设置广告互动监听回调
                        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                LogUtils.LogD("CommToutiaoFullScreenVideo onAdShow:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_show");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogUtils.LogD("CommToutiaoFullScreenVideo onAdVideoBarClick:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_click");
                            }

                            @Override
                            public void onAdClose() {
                                LogUtils.LogD("CommToutiaoFullScreenVideo onAdClose:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_close");

                            }

                            // Completion is only logged, unlike skip and close, which are also
                            // counted.
                            @Override
                            public void onVideoComplete() {
                                LogUtils.LogD("CommToutiaoFullScreenVideo onVideoComplete:");
                            }

                            @Override
                            public void onSkippedVideo() {
                                LogUtils.LogD("CommToutiaoFullScreenVideo onSkippedVideo:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_skip_video");
                            }
                        });

                        //展示广告
                        ad.showFullScreenVideoAd(CommToutiaoFullScreenVideo.this.activity);
                    }



                }

                @Override
                public void onFullScreenVideoCached() {
                    LogUtils.LogD("CommToutiaoFullScreenVideo onFullScreenVideoCached:");
                }
            });

            // The request is counted once loadFullScreenVideoAd returns, however the callbacks
            // later turn out. An exception thrown before this line skips the count.
            ReportHelper.countReport("ad_tt_fullscreen_video_request");

        } catch (Exception e) {
            // A setup exception is printed and the listener gets onNoAd.
            e.printStackTrace();
            if (listener != null)
                listener.onNoAd(-1);
        }

    }
}
