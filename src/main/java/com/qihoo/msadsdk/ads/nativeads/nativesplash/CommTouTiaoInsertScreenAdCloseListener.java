/*
 * Handles taps on the insert-screen ad's close button by signalling dismissal, setting mDismissed
 * and counting a close event.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.view.View;

import com.qihoo.msadsdk.report.ReportHelper;

class CommTouTiaoInsertScreenAdCloseListener implements View.OnClickListener {

    final CommTouTiaoInsertScreenAd owner;

    CommTouTiaoInsertScreenAdCloseListener(CommTouTiaoInsertScreenAd ad) {
        owner = ad;
    }

    public void onClick(View view) {
        // All three steps need a listener; with none, the tap is ignored and no close is counted.
        if (owner.mListener != null) {
            owner.mListener.onAdDismissed();
            owner.mDismissed.set(true);

            ReportHelper.countReport("ad_tt_enter_close");
        }
    }

}
