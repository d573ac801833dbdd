/*
 * Holds NativeVideoAd method handles set by MvSdkProxyManager.init; null until resolved.
 */
package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navvideo;

import java.lang.reflect.Method;

public class NativeVideoAdVar {

    public static Method hasVideo;
    public static Method onVideoChanged;
}
