package com.qihoo.msadsdk.comm.i;

import android.view.View;

public interface MSBVI {

    /**
     * Results of fetchAd: onAdReceived on success, otherwise onNoAd with an error code.
     */
    interface AdListener {
        /**
         * Called when the ad is loaded
         */
        void onAdReceived();

        /**
         * Called when there's no ad to show
         */
        void onNoAd(int errorCode);

    }

    /**
     * Set before fetchAd so the load result has a receiver.
     */
    void setAdListener(AdListener listener);

    /**
     * Start to fetch Ad
     */
    void fetchAd();

    /**
     * get the {@link View} for the {@link MSBVI} to show Ad
     *
     * @return View
     */
    View getView();

    boolean isAdLoaded();

    /**
     * 设置广告切换的时间
     */
    void setRefresh(int interval);

    /**
     * Release related system resource.
     */
    void destroy();

}
