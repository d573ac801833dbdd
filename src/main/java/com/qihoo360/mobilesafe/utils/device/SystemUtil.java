/*
 * Reads an Android system property through the SystemProperties class.
 */
package com.qihoo360.mobilesafe.utils.device;

import java.lang.reflect.Method;

public class SystemUtil {

    /** 读系统属性（android.os.SystemProperties），未设置或读不到时返回 null */
    public static String getSystemProperty(String key) {
        try {
            // Reached by reflection because the class is not part of the public SDK.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An unset property comes back as an empty string and is mapped to null.
            return value == null || value.length() == 0 ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
