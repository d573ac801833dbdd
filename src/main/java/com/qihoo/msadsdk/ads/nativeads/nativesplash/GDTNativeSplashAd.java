/*
 * Thin subclass of CommGDTNativeSplashAd that adds no behaviour of its own. Both constructors pass
 * every argument unchanged to the matching superclass constructor.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * GDT 原生开屏广告：请求一条 GDT 原生广告，以开屏样式放入广告容器（新用户和普通开屏共用）
 */
public class GDTNativeSplashAd extends CommGDTNativeSplashAd {

    public GDTNativeSplashAd(Context context, ViewGroup adContainer, View skipView, String appId, String posId, AdListener adListener, int delay) {
        super(context, adContainer, skipView, appId, posId, adListener, delay);
    }

    /**
     * Same as the constructor above, but it also forwards the isFullScreen flag to the superclass.
     */
    public GDTNativeSplashAd(Context context, ViewGroup adContainer, View skipView, String appId, String posId, AdListener adListener, int delay, boolean isFullScreen) {
        super(context, adContainer, skipView, appId, posId, adListener, delay, isFullScreen);
    }
}
