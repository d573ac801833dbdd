/*
 * Reuses the whole CoopenNativeSplashAd flow and changes only the report prefix, so events become
 * ad_mv_exit_request, ad_mv_exit_show, ad_mv_exit_click and ad_mv_exit_noad. The parent
 * constructor calls getReportKey.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 退屏（WSKP_COOPEN）广告：与开屏相同的 SSP 模板请求，按退屏上报
 */
public class CoopenNativeExitAd extends CoopenNativeSplashAd {

    public CoopenNativeExitAd(Context context, ViewGroup adContainer, View skipView, String appId, String adPosId,
                              String subId, String channel, AdListener listener, int delay) {
        super(context, adContainer, skipView, appId, adPosId, subId, channel, listener, delay);
    }

    @Override
    protected String getReportKey() {
        return "ad_mv_exit";
    }
}
