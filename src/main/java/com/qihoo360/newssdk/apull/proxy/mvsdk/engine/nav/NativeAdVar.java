package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.nav;

import java.lang.reflect.Method;

/**
 * Method handles on NativeAd; null until MvSdkProxyManager.init resolves them.
 */
public class NativeAdVar {

    public static Method getContent;
    public static Method getActionType;
    public static Method getAdSpaceId;
    public static Method getAPPInfo;
}
