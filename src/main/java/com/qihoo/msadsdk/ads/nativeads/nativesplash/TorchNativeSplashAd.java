/*
 * Thin subclass of CommTorchNativeSplashAd that adds nothing. Its one constructor hands the ad
 * unit id, the list of integer size pairs, the listener and the timeout straight to the
 * superclass.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Torch 原生开屏广告：按广告位和图片尺寸请求一条 Torch 原生广告，以开屏样式展示
 */
public class TorchNativeSplashAd extends CommTorchNativeSplashAd {

    public TorchNativeSplashAd(Context context, ViewGroup container, View skipView, String adunitid,
                               List<Pair<Integer, Integer>> imageSize, AdListener listener, int timeOut) {
        super(context, container, skipView, adunitid, imageSize, listener, timeOut);
    }
}
