// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTAdManagerFactory (not served by
// any registry): hands out the one TTAdManager of the process.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManagerFactory {

    private static TTAdManager sManager;

    private TTAdManagerFactory() {
    }

    public static synchronized TTAdManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new TTAdManager(context.getApplicationContext());
        }
        return sManager;
    }
}
