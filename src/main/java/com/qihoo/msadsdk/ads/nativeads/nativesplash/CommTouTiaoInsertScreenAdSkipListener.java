/*
 * Handles taps on the insert-screen ad's skip view: it signals dismissal to the AdListener and
 * sets the owner's mDismissed flag.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.view.View;

class CommTouTiaoInsertScreenAdSkipListener implements View.OnClickListener {

    final CommTouTiaoInsertScreenAd owner;

    CommTouTiaoInsertScreenAdSkipListener(CommTouTiaoInsertScreenAd ad) {
        owner = ad;
    }

    public void onClick(View view) {
        // Without a listener the tap has no effect, and mDismissed is not set.
        if (owner.mListener != null) {
            owner.mListener.onAdDismissed();
            owner.mDismissed.set(true);
        }
    }

}
