/*
 * Holds the loadAds handle, set by MvSdkProxyManager.init; null before that.
 */
package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase;

import java.lang.reflect.Method;

public class NativeAdLoaderVar {

    public static Method loadAds;
}
