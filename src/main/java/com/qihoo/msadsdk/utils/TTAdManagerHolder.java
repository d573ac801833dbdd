/*
 * Returns the ad manager from TTAdManagerFactory and configures it once, using the appId of the
 * first successful call. A double-checked flag under the class lock guards that configuration.
 * Later calls return the factory's manager without reconfiguring it, so any different appId they
 * pass is ignored. Also maps a screen size to the nearest of five fixed splash request sizes by
 * aspect ratio.
 */
package com.qihoo.msadsdk.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.qihoo.msadsdk.R;
import com.qihoo.msadsdk.ads.cache.items.ToutiaoRequestSize;

public class TTAdManagerHolder {

    /**
     * Set only after doInit returns, so if configuration throws, the next call tries it again.
     */
    private static boolean sInit;
    /**
     * Written under the class lock from the first caller's appId, and read by doInit from here.
     */
    private static String APP_ID;

    public static TTAdManager getInstance(final Context context,String appId) {
        TTAdManager mAdManager = TTAdManagerFactory.getInstance(context);
        // The unlocked check skips the lock once configured. The check inside the lock keeps two
        // concurrent first callers from both configuring.
        if (!sInit) {
            synchronized (TTAdManagerHolder.class) {
                if (!sInit) {
                    APP_ID = appId;
                    doInit(mAdManager,context);
                    sInit = true;
                }
            }
        }
        return mAdManager;
    }


    private static void doInit(TTAdManager mAdManager,Context context ) {
        mAdManager.setAppId(APP_ID)
                .isUseTextureView(true) //使用TextureView控件播放视频
                .setName(context.getString(R.string.app_name))
                .setTitleBarTheme(1)
                .setAllowShowNotifiFromSDK(true) //是否允许sdk展示通知栏提示
                .setAllowLandingPageShowWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .setDirectDownloadNetworkType(4, 3);

        mAdManager.requestPermissionIfNecessary(context);
    }

    /**
     * 根据屏幕宽高比返回最接近的头条开屏请求尺寸
     */
    public static ToutiaoRequestSize getRequestSplashSize(int width,int hight){
        try{
            // A height of 0 does not throw in double division. For 100x0, widthRate is Infinity,
            // every squared difference is Infinity, no strict comparison wins, and index 0
            // (1080x1920) is returned.
            double widthRate = (double) width / hight;
            ToutiaoRequestSize[] toutiaoRequestSizes = new ToutiaoRequestSize[5];
            toutiaoRequestSizes[0] = new ToutiaoRequestSize(1080,1920);
            toutiaoRequestSizes[1] = new ToutiaoRequestSize(1242,1863);
            toutiaoRequestSizes[2] = new ToutiaoRequestSize(1200,1600);
            toutiaoRequestSizes[3] = new ToutiaoRequestSize(1280,1530);
            toutiaoRequestSizes[4] = new ToutiaoRequestSize(1280,755);

            double[] rateWithScreen = new double[toutiaoRequestSizes.length];
            for (int i =0 ; i < toutiaoRequestSizes.length;i++){
                // Squared gap between the screen ratio and each candidate's width/height ratio; it
                // ranks the same as the absolute gap.
                rateWithScreen[i] = (widthRate - ((double) toutiaoRequestSizes[i].width/toutiaoRequestSizes[i].hight))*(widthRate - ((double) toutiaoRequestSizes[i].width/toutiaoRequestSizes[i].hight));
            }
            int minIndex = 0;
            double minvalue = rateWithScreen[0];
            // Example: a 1080x2340 screen has ratio 0.4615. The candidates give 0.5625, 0.6667,
            // 0.75, 0.8366 and 1.695, so index 0 wins. Strict greater-than keeps the earlier
            // candidate on ties.
            for (int i = 1 ; i <rateWithScreen.length ; i++){
                if (minvalue > rateWithScreen[i]){
                    minvalue = rateWithScreen[i];
                    minIndex = i ;
                }
            }
            return toutiaoRequestSizes[minIndex];
        }catch (Exception e){
            e.printStackTrace();
        }
        // Used only when the block above throws; returns the given screen size itself.
        return new ToutiaoRequestSize(width,hight);
    }
}
