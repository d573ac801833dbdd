/*
 * Thin subclass of CommTorchNativeExitAd with no behaviour of its own. Its constructor passes the
 * context, container, skip view, space id, candidate size pairs, listener and delay to the
 * superclass unchanged.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Torch 原生退屏广告：按广告位和图片尺寸请求一条 Torch 原生广告，以退屏样式展示
 */
public class TorchNativeExitAd extends CommTorchNativeExitAd {

    public TorchNativeExitAd(Context context, ViewGroup container, View skipView, String spaceId,
                             List<Pair<Integer, Integer>> sizes, AdListener listener, int delay) {
        super(context, container, skipView, spaceId, sizes, listener, delay);
    }
}
