/*
 * Handles taps on the exit ad's skip view by signalling dismissal to the AdListener and setting
 * the owner's mDismissed flag.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.view.View;

class CommTouTiaoExitAdSkipListener implements View.OnClickListener {

    final CommTouTiaoExitAd owner;

    CommTouTiaoExitAdSkipListener(CommTouTiaoExitAd ad) {
        owner = ad;
    }

    public void onClick(View view) {
        // With no listener the tap does nothing, and mDismissed stays false.
        if (owner.mListener != null) {
            owner.mListener.onAdDismissed();
            owner.mDismissed.set(true);
        }
    }

}
