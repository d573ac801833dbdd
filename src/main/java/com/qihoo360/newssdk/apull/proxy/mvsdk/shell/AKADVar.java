/*
 * Holds AKAD method handles, resolved first by MvSdkProxyManager.init; null until then.
 */
package com.qihoo360.newssdk.apull.proxy.mvsdk.shell;

import java.lang.reflect.Method;

public class AKADVar {

    public static Method setApkListener;
    public static Method getNativeAdLoader;
    public static Method getNativeVideoAdLoader;

}
