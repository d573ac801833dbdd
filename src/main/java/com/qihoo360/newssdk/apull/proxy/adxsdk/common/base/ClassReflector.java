/*
 * Loads a class by name through this class's own loader on first use and caches it; a failed load
 * is reported to ExUtils, returns null and is retried on the next call.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

public class ClassReflector {
    private Class<?> proxyClass;
    private final String className;

    public ClassReflector(String className) {
        this.className = className;
    }

    public Class<?> reflectClass() {
        if (this.proxyClass == null) {
            try {
                this.proxyClass = getClass().getClassLoader().loadClass(this.className);
            } catch (Throwable e) {
                ExUtils.handleException(e);
            }
        }
        return this.proxyClass;
    }
}
