/*
 * This subclass has no overrides; its constructor forwards all seven arguments unchanged, so any
 * change to the parent's behavior applies here too.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 穿山甲开屏广告（新开屏场景）：与 CommTouTiaoSplashAd 相同的请求和展示
 */
public class CommTouTiaoNewSplashAd extends CommTouTiaoSplashAd {

    public CommTouTiaoNewSplashAd(Context context, ViewGroup container, View skipView, String appid, String posid,
                                  AdListener adListener, int style) {
        super(context, container, skipView, appid, posid, adListener, style);
    }
}
