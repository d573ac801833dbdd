/*
 * Reuses the CoopenNativeSplashAd flow with a different report prefix, so events become
 * ad_mv_insert_screen_request, _show, _click and _noad. getReportKey runs inside the parent
 * constructor, before this class's fields are set.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 插屏（WSKP_COOPEN）广告：与开屏相同的 SSP 模板请求，按插屏上报
 */
public class CoopenNativeInsertScreenAd extends CoopenNativeSplashAd {

    public CoopenNativeInsertScreenAd(Context context, ViewGroup adContainer, View skipView, String appId, String adPosId,
                                      String subId, String channel, AdListener listener, int delay) {
        super(context, adContainer, skipView, appId, adPosId, subId, channel, listener, delay);
    }

    @Override
    protected String getReportKey() {
        return "ad_mv_insert_screen";
    }
}
