/*
 * Exposes a private static flag through isInited; init accepts a Context but leaves the flag
 * unchanged.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk;

import android.content.Context;

public class TorchAdUtils {

    private static boolean isInited;

    public static boolean isInited() {
        return isInited;
    }

    public static void init(Context context) {
    }
}
