/*
 * Holds AdSpace method handles that MvSdkProxyManager.init fills; null before then.
 */
package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase;

import java.lang.reflect.Method;

public class AdSpaceVar {

    public static Method setAdNum;
    public static Method addAdSize;
}
