/*
 * Builds and drives an ad-loading object of the named class through reflection, handing it a
 * dynamic proxy for its listener interface that routes callbacks to a local NativeAdListener.
 * reflectMethods stores the constructor and two method handles in static fields shared by all
 * instances, and the constructor, setBrowserType and loadAD use them. setBrowserType depends on
 * BrowserType.init having filled its map; otherwise it passes null. Raw ad objects arriving in
 * callbacks are wrapped as NativeADDataRef before they reach the listener.
 */
package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.cfg.BrowserType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class NativeAD extends BaseReflect {

    public NativeAD(Context context, String appId, String posId,
                    NativeAdListener listener) {
        // The listener is passed as a proxy implementing the reflected listener interface, because
        // the target constructor is looked up with that interface as its fourth parameter type.
        reflectObj = invokeConstructor(constructor4, context, appId, posId,
                NativeAdListener.create(listener));
    }

    public void setBrowserType(final BrowserType value) {
        invokeSafely(setBrowserType_M, value.getReflectObj());
    }

    public void loadAD(final int count) {
        invokeSafely(loadAD_M, count);
    }

    @Override
    public void reflectMethods(Class<?> argClass) throws Throwable {
        // constructor4 acts as the flag for all three lookups, so both methods are looked up only
        // in the pass that sets it. getConstructor finds only public constructors.
        if (constructor4 == null) {
            constructor4 = argClass.getConstructor(Context.class, String.class,
                    String.class, NativeAdListener.reflector.reflectClass());
            setBrowserType_M = argClass.getDeclaredMethod("setBrowserType",
                    BrowserType.reflector.reflectClass());
            loadAD_M = argClass.getDeclaredMethod("loadAD", int.class);
        }
    }

    @Override
    public String getReflectName() {
        return "com.qq.e.ads.nativ.NativeAD";
    }

    private static Constructor<?> constructor4;
    private static Method loadAD_M;
    private static Method setBrowserType_M;

    //nativeADListener
    public static abstract class NativeAdListener implements InvocationHandler {
        public static final ClassReflector reflector = new ClassReflector(
                "com.qq.e.ads.nativ.NativeAD$NativeAdListener");

        @Override
        @SuppressWarnings("unchecked")
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            try {
                String name = method.getName();
                if (TextUtils.isEmpty(name)) {
                    return null;
                }
                // A null list still reaches onADLoaded as an empty list, and null elements are
                // skipped, so a list of a, null and b yields two wrappers.
                if (name.equals("onADLoaded") && args != null && args.length == 1) {
                    List<Object> list = (List<Object>) args[0];
                    List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
                    if (list != null) {
                        for (Object o : list) {
                            if (o != null) {
                                NativeADDataRef refObj = new NativeADDataRef(o);
                                ads.add(refObj);
                            }
                        }
                    }
                    onADLoaded(ads);
                } else if ("onNoAD".equals(name) && args != null && args.length == 1) {
                    // Casting to Integer and unboxing to int throws on null. That exception, like
                    // any exception from the subclass callbacks, lands in the catch below and goes
                    // to ExUtils.handleException.
                    onNoAD((Integer) args[0]);
                } else if ("onADStatusChanged".equals(name) && args != null && args.length == 1) {
                    NativeADDataRef ref = new NativeADDataRef(args[0]);
                    onADStatusChanged(ref);
                } else if ("onADError".equals(name) && args != null && args.length == 2) {
                    NativeADDataRef ref = new NativeADDataRef(args[0]);
                    onADError(ref, (Integer) args[1]);
                }
            } catch (Throwable t) {
                ExUtils.handleException(t);
            }
            // Every call returns null, including calls whose name or argument count matches no
            // branch.
            return null;
        }

        public static Object create(NativeAdListener listener) {
            // The reflected interface must be visible from this class loader, and Proxy rejects a
            // null listener; either failure is swallowed and create returns null.
            ClassLoader loader = NativeAdListener.class.getClassLoader();
            Object retObj = null;
            try {
                retObj = Proxy.newProxyInstance(loader,
                        new Class[]{reflector.reflectClass()},
                        listener);
            } catch (Throwable t) {
            }
            return retObj;
        }

        public abstract void onADLoaded(List<NativeADDataRef> list);

        public abstract void onNoAD(int errorCode);

        public abstract void onADStatusChanged(NativeADDataRef ref);

        public abstract void onADError(NativeADDataRef ref, int errorCode);
    }
}
