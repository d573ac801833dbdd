/*
 * Calls methods and reads fields by class name and member name through reflection. Lookups use
 * getMethod and getField, so only public members, inherited ones included, can be reached. Every
 * helper except the ClassLoader variant of invokeMethod swallows exceptions and returns null.
 * Callers therefore cannot tell a failure apart from a null result or a void method.
 */
package com.qihoo360.newssdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * Passes null as the receiver, so only static methods work. argsObject must match args in
     * count and type.
     */
    public static Object invokeStaticMethod(String clazz, String methodName, Class<?>[] args, Object... argsObject) {
        try {
            Class<?> tempC = Class.forName(clazz);
            if (tempC != null) {
                Method m = tempC.getMethod(methodName, args);
                if (m != null) {
                    m.setAccessible(true);
                    return m.invoke(null, argsObject);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 反射调用方法
     */
    public static Object invokeMethod(ClassLoader classloader, String clazz, String methodName, Object objInstance,
            Class<?>[] args, Object... argsObject) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        // A null instance returns null before any class is loaded. Other failures are thrown to
        // the caller rather than swallowed.
        if (objInstance == null) {
            return null;
        }
        // Loads the class through the given class loader without running its static initializers
        // at this point.
        Class<?> tempC = Class.forName(clazz, false, classloader);
        if (tempC != null) {
            Method m = tempC.getMethod(methodName, args);
            if (m != null) {
                m.setAccessible(true);
                return m.invoke(objInstance, argsObject);
            }
        }
        return null;
    }

    public static Object invokeMethod(String clazz, String methodName, Object objInstance, Class<?>[] args,
            Object... argsObject) {
        // A null instance returns null without any lookup. Exceptions from loading, lookup or the
        // invoked method itself all end in null.
        if (objInstance == null) {
            return null;
        }
        try {
            Class<?> tempC = Class.forName(clazz);
            if (tempC != null) {
                Method m = tempC.getMethod(methodName, args);
                if (m != null) {
                    m.setAccessible(true);
                    return m.invoke(objInstance, argsObject);
                }
            }

        } catch (Exception e) {

        }
        return null;
    }

    public static final Object getStaticField(String className, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                Field field = clazz.getField(fieldName);
                if (field != null) {
                    // For a static field the receiver argument is ignored, so any object works
                    // here, in this case an empty string.
                    return field.get("");
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static final Object getField(String className, Object object, String fieldName) {
        Field field;
        Object property = null;
        // A null target returns null without loading the class.
        if (object == null) {
            return null;
        }
        try {
            Class<?> calzz = Class.forName(className);
            if (calzz != null) {
                field = calzz.getField(fieldName);
                if (field != null) {
                    property = field.get(object);
                }
            }
        } catch (Exception ex) {
        }
        return property;
    }
}
