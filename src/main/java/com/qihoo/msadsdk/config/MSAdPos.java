/*
 * Pairs the banner and splash position IDs of one ad placement; both are fixed at construction.
 */
package com.qihoo.msadsdk.config;

import android.support.annotation.NonNull;

class MSAdPos {
    final String bannerPosID;
    final String splashPosID;

    MSAdPos(@NonNull String bannerPosID, @NonNull String splashPosID) {
        this.bannerPosID = bannerPosID;
        this.splashPosID = splashPosID;
    }
}
