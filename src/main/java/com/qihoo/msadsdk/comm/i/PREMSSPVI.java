/*
 * Contract for a preloaded ad: loadAd starts fetching, isAdLoaded reports readiness, and showAD
 * displays it with a native or a reward callback.
 */
package com.qihoo.msadsdk.comm.i;

import android.app.Activity;

import com.qihoo.msadsdk.QihooGameSDK;

public interface PREMSSPVI {

    boolean loadAd();//拉取广告

    boolean isAdLoaded();//是否已经加载

    void showAD(Activity activity, QihooGameSDK.INativeAdCallback adCallback);//显示广告

    void showAD(Activity activity, QihooGameSDK.IRewardAdCallback adCallback);//显示广告
}
