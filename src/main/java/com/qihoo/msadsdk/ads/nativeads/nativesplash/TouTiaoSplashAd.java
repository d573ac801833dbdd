/*
 * Subclass of CommTouTiaoSplashAd whose constructor supplies the app id itself from
 * MSAdConfig.TouTiaoSplash. Callers therefore give only the position id together with the
 * container, skip view, listener and delay.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.config.MSAdConfig;

/**
 * 穿山甲开屏广告（TTSP 来源）：应用 id 取云端配置中 TTSP 的 key，其余同 CommTouTiaoSplashAd
 */
public class TouTiaoSplashAd extends CommTouTiaoSplashAd {

    public TouTiaoSplashAd(Context context, ViewGroup container, View skipView, String posid,
                           AdListener adListener, int delay, boolean isInterstitial) {
        super(context, container, skipView, MSAdConfig.TouTiaoSplash.getAppId(), posid, adListener, delay);
    }
}
