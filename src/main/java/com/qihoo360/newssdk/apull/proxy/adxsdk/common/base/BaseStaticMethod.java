/*
 * Calls a static method of a class named at runtime: the Method is looked up on the first invoke
 * and cached, and any failure is printed and yields null.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import java.lang.reflect.Method;

public class BaseStaticMethod {
    public Method mStaticMethod;
    private ClassReflector reflector;
    private final String methodName;
    private final Class<?>[] parameterTypes;

    public BaseStaticMethod(ClassReflector classReflector, String methodName, Class<?>... parameterTypes) {
        this.reflector = classReflector;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public BaseStaticMethod(String clsName, String methodName, Class<?>... parameterTypes) {
        this.reflector = new ClassReflector(clsName);
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    private void initMethod() throws Throwable {
        if (this.mStaticMethod == null) {
            // getDeclaredMethod finds only methods declared on that class itself, not inherited
            // ones. If the class could not be loaded, reflectClass gives null and the resulting
            // exception is caught in invoke, which leaves the field null so the lookup is tried
            // again on the next call.
            this.mStaticMethod = this.reflector.reflectClass().getDeclaredMethod(this.methodName, this.parameterTypes);
        }
    }

    public Object invoke(Object... args) {
        Object obj = null;
        try {
            initMethod();
            if (this.mStaticMethod != null) {
                obj = this.mStaticMethod.invoke((Object) null, args);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return obj;
    }
}
