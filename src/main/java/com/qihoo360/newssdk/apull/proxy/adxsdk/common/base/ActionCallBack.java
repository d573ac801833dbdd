/*
 * Bridges callbacks from a class loaded by name into Java code. create wraps an ActionCallBack
 * subclass in a dynamic proxy that implements that loaded interface, and each proxied call lands
 * in invoke, which forwards onAction calls to the abstract onAction.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.common.base;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public abstract class ActionCallBack implements InvocationHandler {

    /**
     * Resolved lazily the first time create runs; if the class cannot be loaded, create returns
     * null.
     */
    public static final ClassReflector reflector = new ClassReflector("com.ak.torch.common.base.ActionCallBack");


    public abstract void onAction(int type, JSONObject object);

    @Override
    public Object invoke(Object proxy, Method method, Object[] objects) throws Throwable {
        try {
            String methodName = method.getName();
            if (!TextUtils.isEmpty(methodName)) {
                if (methodName.equals("onAction")) {
                    // Only the two-argument form is forwarded; a wrong argument type throws a
                    // ClassCastException that the empty catch swallows, so the call is dropped.
                    if (objects != null && objects.length == 2) {
                        onAction(((Integer) objects[0]).intValue(), (JSONObject) objects[1]);
                    }
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static Object create(ActionCallBack callBack) {
        Object obj = null;
        ClassLoader loader = ActionCallBack.class.getClassLoader();
        try {
            Class<?>[] interfaces = new Class[]{reflector.reflectClass()};
            obj = Proxy.newProxyInstance(loader, interfaces, callBack);
        } catch (Throwable e) {
        }
        return obj;
    }
}
