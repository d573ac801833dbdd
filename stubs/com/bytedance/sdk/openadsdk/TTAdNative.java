// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTAdNative (not served by any
// registry): the ad loader that TTAdManager.createAdNative hands out, with its load listeners.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {

    void loadNativeAd(AdSlot slot, NativeAdListener listener);

    void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener);

    void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener);

    void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);

    interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
