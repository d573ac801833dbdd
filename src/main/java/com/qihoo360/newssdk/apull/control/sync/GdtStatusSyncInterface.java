/*
 * Callbacks GdtStatusManager fires when an ad item's status changes or it reports an error code.
 */
package com.qihoo360.newssdk.apull.control.sync;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;

public interface GdtStatusSyncInterface {

    /*广点通广告状态改变*/
    void onADStatusChanged(NativeADDataRef adItem);

    /*广点通广告错误*/
    void onADError(NativeADDataRef adItem, int errCode);
}
