/*
 * Forwards the SDK's click callbacks for the exit ad to the owner's AdListener; showAD registers
 * it through registerViewForInteraction.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;

class CommTouTiaoExitAdInteractionListener implements TTNativeAd.AdInteractionListener {

    final CommTouTiaoExitAd owner;

    CommTouTiaoExitAdInteractionListener(CommTouTiaoExitAd ad) {
        owner = ad;
    }

    /**
     * Any click reports onAdClicked and then onAdDismissed, so the host closes the ad after a
     * click.
     */
    public void onAdClicked(View view, TTNativeAd nativeAd) {
        if (owner.mListener != null) {
            owner.mListener.onAdClicked();
            owner.mListener.onAdDismissed();
        }
    }

    public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
        if (owner.mListener != null) {
            owner.mListener.onAdClicked();
            owner.mListener.onAdDismissed();
        }
        // Counted even when there is no listener, but only for creative clicks, not plain clicks.
        ReportHelper.countReport("ad_tt_exit_click");
    }

    public void onAdShow(TTNativeAd nativeAd) {
        LogUtils.LogD("CommTouTiaoExitAd onAdShow");
    }

}
