/*
 * Mirrors a same-named enum in another library. init copies that enum's constants into a map keyed
 * by toString, and getReflectObj returns the constant whose string equals this local constant's
 * name. init must run first; before it runs, or when no name matches, getReflectObj returns null.
 */
package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.cfg;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

import java.util.HashMap;
import java.util.Map;

public enum BrowserType {
    Inner, Default, Sys;

    private static Map<String, Object> map = new HashMap<String, Object>();
    public static final ClassReflector reflector = new ClassReflector(
            "com.qq.e.ads.cfg.BrowserType");

    public static void init() {
        try {
            Object[] objs = reflector.reflectClass().getEnumConstants();
            // getEnumConstants returns null when the reflected class is not an enum.
            if (objs != null) {
                for (Object o : objs) {
                    if (o != null) {
                        String t = o.toString();
                        map.put(t, o);
                    }
                }
            }
        } catch (Throwable t) {
            ExUtils.handleException(t);
        }
    }

    public Object getReflectObj() {
        String name = this.toString();
        return map.get(name);
    }
}
