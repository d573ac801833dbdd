package com.qihoo.msadsdk.comm.i;

import com.qihoo.msadsdk.comm.source.MSSource;

public interface MSSPVI {
    /**
     * PreVideoInterstitial acts only on onNoAd, which starts its fallback retries. The other
     * callbacks are empty there.
     */
    interface AdListener {
        /**
         * Called when the ad is presented
         */
        void onAdPresent(MSSource source);

        /**
         * Called when the ad fails to load
         */
        void onNoAd(int errcode);

        /**
         * Called when user clicks the ad
         */
        void onAdClicked();

        /**
         * Called when the ad is dismissed
         */
        void onAdDismissed();

        /**
         * Called during the display of the ad
         *
         * @param millisUntilFinished left duration
         */
        void onAdTick(long millisUntilFinished);
    }

    /**
     * Callers check this before showing the ad.
     */
    boolean isAdLoaded();//是否已经加载

}
