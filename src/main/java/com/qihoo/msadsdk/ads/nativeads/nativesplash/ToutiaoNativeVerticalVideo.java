/*
 * Loads one vertical draw-feed video ad through the bytedance ad SDK and shows it in a
 * caller-supplied container, with a skip button beside it. The constructor goes straight to
 * loadAd, which sizes the request from the screen, sends it asynchronously and then wires up the
 * skip view. The load callback passes the first returned ad to initAdViewAndAction, which inflates
 * the layout by looking resources up by name and registers click handling. The skip click and the
 * load callback share the activity field and the mDismissed flag: the click sets the flag, and the
 * callback checks it, along with the Activity's state, before adding any view.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.cache.TouTiaoAdCache;
import com.qihoo.msadsdk.ads.cache.items.ToutiaoRequestSize;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description 今日头条原生竖版视频
 */
public class ToutiaoNativeVerticalVideo {

    /**
     * Set from the context in loadAd and used later for inflating, for resource lookups and for
     * the finishing check in the load callback.
     */
    Activity activity;
    /**
     * Becomes true only when the skip view is clicked while a listener is present, and is never
     * reset, so an ad that arrives after a skip is dropped.
     */
    AtomicBoolean mDismissed = new AtomicBoolean(false);
    /**
     * Holds the same container passed to loadAd; this container, not the inflated layout, is the
     * view registered for ad interaction.
     */
    private ViewGroup adContainer;

    public ToutiaoNativeVerticalVideo(final Context context, final ViewGroup container,
                                      View skipView, final String adPlaceID, final MSSPVI.AdListener listener, int adsWidth) {

        loadAd(context, container, skipView, adPlaceID, listener);
    }

    /**
     * @description 加载广告
     */
    public void loadAd(final Context context, final ViewGroup container, View skipView, final String adPlaceID,
                       final MSSPVI.AdListener listener) {
        try {
            // The context must be an Activity. Otherwise this cast throws, the catch below
            // reports onNoAd(-1), and neither the request nor the skip button is set up.
            activity = (Activity) context;
            adContainer = container;

            int screenWidth = CommonUtils.getDeviceWidth(context);
            int screenHeight = CommonUtils.getDeviceHeightWithBottom(context, 1);

            // Screen width and full height, including the bottom area, are turned into the
            // accepted image size sent with the request.
            ToutiaoRequestSize mToutiaoSize = TTAdManagerHolder.getRequestSplashSize(screenWidth, screenHeight);

            TTAdManager ttAdManager = TTAdManagerHolder.getInstance(context, MSAdConfig.TouTiaoNativeVerticalVideo.getAppId());
            TTAdNative mTTAdNativeVertical = ttAdManager.createAdNative(context);


            ReportHelper.countReport("toutiao_ttnvv_data_request");
            // The load is asynchronous, so loadAd returns right after this call and initSkipView
            // runs before either callback; the skip button is live while the ad is still loading.
            mTTAdNativeVertical.loadDrawFeedAd(new AdSlot.Builder()
                    .setCodeId(adPlaceID)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(mToutiaoSize.width, mToutiaoSize.hight)
                    .build(), new TTAdNative.DrawFeedAdListener() {

                @Override
                public void onError(int code, String message) {

                    ReportHelper.countReport("toutiao_ttnvv_exit_load_error");
                    // The placement is marked as not shown before the listener hears onNoAd, and
                    // the SDK's own code is replaced by -1.
                    MSAdConfig.markShowAD(adPlaceID, false);
                    if (listener != null) {
                        listener.onNoAd(-1);
                    }
                }

                @Override
                public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {

                    // A null or empty result leaves the placement unmarked; the listener only gets
                    // onNoAd(-1).
                    if (ads == null || ads.isEmpty()) {
                        ReportHelper.countReport("toutiao_ttnvv_exit_load_ad_null");
                        if (listener != null) {
                            listener.onNoAd(-1);
                        }
                        return;
                    }

                    //缓存时间
                    TouTiaoAdCache.setCacheTime();
                    ReportHelper.countReport("toutiao_ttnvv_exit_load_success");
                    //Activity类型的Context
                    for (TTDrawFeedAd ad : ads) {
                        // Every returned ad is given the Activity for app downloads, although only
                        // the first one is displayed.
                        ad.setActivityForDownloadApp((Activity) context);
                    }

                    // Only the first ad is shown; any further ads in the list are not used.
                    TTDrawFeedAd ad = ads.get(0);

                    ad.setCanInterruptVideoPlay(false);

                    // If the Activity is gone or the ad was already skipped by the time the
                    // callback arrives, nothing is added, the placement is not marked and the
                    // listener hears nothing.
                    if (activity == null || activity.isFinishing() || mDismissed.get()) {
                        return;
                    }
                    // initAdViewAndAction catches its own exceptions, so the placement is still
                    // marked shown and onAdPresent still fires even if building the view failed.
                    initAdViewAndAction(ad, container, listener);
                    MSAdConfig.markShowAD(adPlaceID, true);

                    if (listener != null) {
                        listener.onAdPresent(MSSource.TOUTIAONVV);
                    }
                }
            });

            initSkipView(skipView, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup ends up here as onNoAd(-1): a non-Activity context, a
            // failing SDK call or a null skip view. If it comes from initSkipView, the request has
            // already been sent.
            if (listener != null)
                listener.onNoAd(-1);
        }

    }

    /**
     * @description 处理按钮
     */
    final void initAdViewAndAction(final TTDrawFeedAd ad, ViewGroup container, final MSSPVI.AdListener listener) {
        // Every view is found by resource name through getResourceId, so the host app must ship
        // vertical_video_layout with these ids. A missing id leads to an exception, which the
        // catch below swallows, and the ad is then not shown.
        try {
            View adView = LayoutInflater.from(activity).inflate(getResourceId("layout", "vertical_video_layout", activity), container, false);
            FrameLayout imvContainer = adView.findViewById(getResourceId("id", "rl_nvv_video", activity));
            View allClick = adView.findViewById(getResourceId("id", "rl_nvv_all_click", activity));
            TextView adName = adView.findViewById(getResourceId("id", "ad_nvv_name", activity));
            TextView adScore = adView.findViewById(getResourceId("id", "tv_ad_nvv_score", activity));


            adName.setText(ad.getTitle());
            ImageView star = adView.findViewById(getResourceId("id", "iv_star_nvv_four", activity));
            TextView adAction = adView.findViewById(getResourceId("id", "ad_click_nvv_action", activity));

            adAction.setText(ad.getButtonText());

            // The title is a plain click view, while the full-area click layer and the action
            // button are creative views. Both kinds end in listener.onAdClicked and differ only in
            // the report key.
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(adName);
            List<View> creativeViewList = new ArrayList<>();

            creativeViewList.add(allClick);
            creativeViewList.add(adAction);

            // The SDK's video view goes into the frame inside the inflated layout, which was
            // inflated with attachToRoot false and is added to the container only here.
            imvContainer.addView(ad.getAdView());
            container.addView(adView);

            //设置评分
            final int score = (int) (Math.random() * 9000);
            String scoreValue = 1000 + score + "个评分";
            adScore.setText(scoreValue);
            //星星
            if (score < 4500) {
                star.setBackgroundResource(getResourceId("drawable", "star_off", activity));
            } else {
                star.setBackgroundResource(getResourceId("drawable", "star_on", activity));
            }


            ad.registerViewForInteraction(adContainer, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {

                    if (null != listener) {
                        listener.onAdClicked();
                    }

                    ReportHelper.countReport("toutiao_ttnvv_exit_on_ad_clicked");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    if (null != listener) {
                        listener.onAdClicked();
                    }

                    ReportHelper.countReport("toutiao_ttnvv_exit_on_ad_creative_clicked");
                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                    ReportHelper.countReport("toutiao_ttnvv_exit_on_ad_show");
                }
            });

            HashMap<String, String> map = new HashMap<>();
            map.put("ad_name", ad.getTitle());

            // This runs after the view is added and registered, so an exception here only skips
            // this report.
            MSAdPlugin.sListener.dataReport("toutiao_ttnvv_ad_title", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 跳过按钮处理
     */
    public void initSkipView(View skipView, final MSSPVI.AdListener listener) {
        // The skip view is made visible at once, before any ad has loaded.
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a click does nothing: mDismissed stays false and no report
                // is sent.
                if (null != listener) {
                    listener.onAdDismissed();

                    mDismissed.set(true);

                    ReportHelper.countReport("toutiao_ttnvv_exit_skip");
                }
            }
        });
    }

    public int getResourceId(String type, String name, Context context) {
        // getIdentifier returns 0 when no resource matches; -1 is returned only when an exception
        // is thrown, such as for a null context.
        try {
            Resources resources = context.getResources();
            String packName = context.getPackageName();
            return resources.getIdentifier(name, type, packName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
