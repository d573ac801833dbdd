/*
 * Holds Na click and show handles, filled by MvSdkProxyManager.init; null before.
 */
package com.qihoo360.newssdk.apull.proxy.mvsdk.other.news;

import java.lang.reflect.Method;

public class NaVar {

    public static Method onNaAdClick;
    public static Method onNaAdShowed;
}
