/*
 * Base for wrappers around an object of a class loaded by name. A subclass names the class in
 * getReflectName and looks up its constructors and methods in reflectMethods. It then calls them
 * through invokeConstructor and invokeSafely, which report failures to ExUtils and return null
 * instead of throwing. Lookup runs in the constructor and again before each call until it
 * succeeds.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class BaseReflect {
    private boolean hasRefect = false;
    /**
     * Initialized before any subclass constructor body runs, so getReflectName must not read
     * subclass instance fields.
     */
    protected final ClassReflector reflector = new ClassReflector(getReflectName());
    protected Object reflectObj;

    public abstract String getReflectName();

    public abstract void reflectMethods(final Class<?> cls) throws Throwable;

    public BaseReflect() {
        checkReflect();
    }

    public BaseReflect(Object reflectObj) {
        this.reflectObj = reflectObj;
        checkReflect();
    }

    public Class<?> getReflectClass() {
        return this.reflector.reflectClass();
    }

    public final Object getReflectObj() {
        return this.reflectObj;
    }

    public <T> T invokeSafely(Method method, Object... objects) {
        Object object = invokeSafely(this.reflectObj, method, objects);
        return object == null ? null : (T) object;
    }

    public Object invokeSafely(Object object, Method method, Object... objects) {
        checkReflect();
        Object obj = null;
        try {
            obj = method.invoke(object, objects);
        } catch (Throwable e) {
            ExUtils.handleException(e);
        }
        return obj;
    }

    private void checkReflect() {
        try {
            if (!this.hasRefect) {
                // The flag is set only after reflectMethods returns normally, so a failed lookup
                // is retried on the next invokeSafely.
                reflectMethods(getReflectClass());
                this.hasRefect = true;
            }
        } catch (Throwable e) {
            ExUtils.handleException(e);
        }
    }

    protected Object invokeConstructor(Constructor<?> constructor, Object... objects) {
        Object object = null;
        if (constructor != null) {
            try {
                object = constructor.newInstance(objects);
            } catch (Throwable e) {
                ExUtils.handleException(e);
            }
        }
        return object;
    }
}
