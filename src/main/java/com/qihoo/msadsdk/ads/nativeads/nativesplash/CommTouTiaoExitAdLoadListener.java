/*
 * Receives the outcome of the request made in loadAD. On success it stores the first ad in the
 * owner and calls showAD. On error it reports the failure and tells the owner's AdListener there
 * is no ad.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

class CommTouTiaoExitAdLoadListener implements TTAdNative.NativeAdListener {
    final CommTouTiaoExitAd owner;

    CommTouTiaoExitAdLoadListener(CommTouTiaoExitAd ad) {
        owner = ad;
    }

    /**
     * Steps in order: report code and message, mark the position as not shown, pass the SDK code
     * to onNoAd, then show a Toast only when MSAdPlugin.sDEBUG is set.
     */
    public void onError(int code, String message) {
        HashMap map = new HashMap();
        map.put("error_code", String.valueOf(code));
        map.put("error_msg", message);
        ReportHelper.dataReport("ad_tt_exit_error", map);
        MSAdConfig.markShowAD(owner.mPosId, false);
        if (owner.mListener != null)
            owner.mListener.onNoAd(code);
        if (MSAdPlugin.sDEBUG) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(owner.mContext, code + "--" + message, 0).show();
        }

        LogUtils.LogD("CommTouTiaoExitAd onError:" + code + "--" + message);
    }

    public void onNativeAdLoad(List<TTNativeAd> list) {
        // A null or empty list becomes onNoAd(-1), without the error report or the markShowAD call
        // that onError makes.
        if ((list == null) || (list.isEmpty())) {
            if (owner.mListener != null) {
                owner.mListener.onNoAd(-1);
            }

        } else {
            // Only the first ad is used; any others in the list are ignored.
            owner.ttNativeAd = list.get(0);
            owner.showAD();
        }
    }

}
