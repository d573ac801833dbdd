/*
 * This subclass of CommGDTNativeExitAd has no overrides. It forwards context, container, skip
 * view, app ID, position ID, listener and adTotalTime unchanged, so request and display come
 * entirely from the parent.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.comm.i.MSSPVI;

/**
 * GDT 原生退屏广告：请求一条 GDT 原生广告，以退屏样式放入广告容器
 */
public class GDTNativeExitAd extends CommGDTNativeExitAd {

    public GDTNativeExitAd(Context context, ViewGroup container, View skipView, String appID, String nativePosID,
                           MSSPVI.AdListener listener, int adTotalTime) {
        super(context, container, skipView, appID, nativePosID, listener, adTotalTime);
    }
}
