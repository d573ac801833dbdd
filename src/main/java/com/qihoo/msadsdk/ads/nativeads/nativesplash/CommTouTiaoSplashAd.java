/*
 * This subclass of CommTouTiaoInsertScreenAd has no overrides. It forwards every constructor
 * argument unchanged, so all of its behavior comes from the parent.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 穿山甲开屏广告：请求一条穿山甲插屏类原生广告，放入开屏广告容器
 */
public class CommTouTiaoSplashAd extends CommTouTiaoInsertScreenAd {

    public CommTouTiaoSplashAd(Context context, ViewGroup container, View skipView, String appid, String posid,
                               AdListener adListener, int style) {
        super(context, container, skipView, appid, posid, adListener, style);
    }
}
