/*
 * Runs a full-screen video ad from the bytedance open ad SDK inside its own activity.
 * jumpToToutiaoFullScreenVideoActivity stores the listener in a static field and starts either
 * this class or its landscape subclass. onCreate then requests the ad with the slot and app IDs
 * from MSAdConfig and shows it on this activity once loaded. The activity finishes itself on a
 * load error, on a setup exception or when the ad is closed, and onDestroy clears the static
 * listener. The listener only ever receives onNoAd.
 */
package com.qihoo.msadsdk.ads.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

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

public class CommToutiaoFullScreenVideoActivity extends FragmentActivity {

    /**
     * The field is static so that the instance created from the intent can reach the listener
     * given to the jump method. One listener is shared by every instance, and each new jump
     * overwrites it.
     */
    static MSSPVI.AdListener mListener;


    public static void jumpToToutiaoFullScreenVideoActivity(Context context, MSSPVI.AdListener listener) {

        LogUtils.LogD("MSAdConfig.TouTiaoNativeVerticalVideo.getAppId() getFullScreenVideoPosID():"+ MSAdConfig.TouTiaoNativeVerticalVideo.getFullScreenVideoPosID());
        LogUtils.LogD("MSAdConfig.TouTiaoNativeVerticalVideo.getAppId() getAppId():"+ MSAdConfig.TouTiaoNativeVerticalVideo.getAppId());

        // With a null context or an empty app ID nothing is started, and the listener is neither
        // stored nor called, so the caller gets no failure callback.
        if (context != null && !TextUtils.isEmpty(MSAdConfig.TouTiaoNativeVerticalVideo.getAppId())) {
            Intent intent = new Intent();
             mListener = listener;
             // The context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
             // when an activity is started from a non-Activity context.
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             // MSAdPlugin.isLandScape chooses between the landscape subclass and this class.
             // loadAd reads the same flag again for the slot orientation.
             intent.setComponent(new ComponentName(context.getPackageName(),MSAdPlugin.isLandScape?CommToutiaoFullScreenVideoLandScapeActivity.class.getName():CommToutiaoFullScreenVideoActivity.class.getName()));
             context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadAd();
    }

    /**
     * 穿山甲全屏视频广告，在onCreate中调用，关闭或出错后自动退出
     */
    public void loadAd() {
        try {
            ToutiaoRequestSize requestSize = TTAdManagerHolder.getRequestSplashSize(CommonUtils.getDeviceWidth(this), CommonUtils.getDeviceHeightWithBottom(this, 1));

            TTAdManager adManager = TTAdManagerHolder.getInstance(this, MSAdConfig.TouTiaoNativeVerticalVideo.getAppId());
            //创建TTAdNative对象
            TTAdNative mTTAdNative = adManager.createAdNative(this);

            //创建广告请求参数AdSlot，方向 2 横屏 / 1 竖屏
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(MSAdConfig.TouTiaoNativeVerticalVideo.getFullScreenVideoPosID())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(requestSize.width, requestSize.hight)
                    .setOrientation(MSAdPlugin.isLandScape ? 2 : 1)
                    .build();


            //请求全屏视频广告，对请求回调的广告作展示处理
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    LogUtils.LogD("CommToutiaoFullScreenVideoActivity onError:" + msg);


                    Map<String, String> map = new HashMap<String, String>();
                    map.put("error_code",String.valueOf(code));
                    map.put("error_msg",msg);
                    ReportHelper.dataReport("ad_tt_fullscreen_video_error",map);

                    if (mListener != null)
                        mListener.onNoAd(code);
                    // finish() runs after the listener call, so mListener is still set when onNoAd
                    // fires. onDestroy clears it afterwards.
                    finish();
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {


                        //设置广告互动监听回调
                        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                LogUtils.LogD("CommToutiaoFullScreenVideoActivity onAdShow:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_show");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogUtils.LogD("CommToutiaoFullScreenVideoActivity onAdVideoBarClick:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_click");
                            }

                            @Override
                            public void onAdClose() {
                                LogUtils.LogD("CommToutiaoFullScreenVideoActivity onAdClose:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_close");
                                // Closing the ad is the only normal exit. Completion and skip are
                                // logged but do not finish the activity, and no success callback
                                // reaches the listener.
                                finish();
                            }

                            @Override
                            public void onVideoComplete() {
                                LogUtils.LogD("CommToutiaoFullScreenVideoActivity onVideoComplete:");
                            }

                            @Override
                            public void onSkippedVideo() {
                                LogUtils.LogD("CommToutiaoFullScreenVideoActivity onSkippedVideo:");
                                ReportHelper.countReport("ad_tt_fullscreen_video_skip_video");
                            }
                        });

                        //展示广告
                        ad.showFullScreenVideoAd(CommToutiaoFullScreenVideoActivity.this);


                }

                @Override
                public void onFullScreenVideoCached() {
                    LogUtils.LogD("CommToutiaoFullScreenVideoActivity onFullScreenVideoCached:");
                }
            });

            ReportHelper.countReport("ad_tt_fullscreen_video_request");

        } catch (Exception e) {
            // On an exception the listener is told and the activity is finished.
            e.printStackTrace();
            if (mListener != null)
                mListener.onNoAd(-1);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field drops the listener reference once this activity is gone, so a
        // later jump must set it again.
        mListener = null;
    }
}
