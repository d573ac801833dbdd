/*
 * Turns calls on a loader-listener interface loaded by name into this class's typed callbacks.
 * create wraps a subclass in a dynamic proxy whose handler is the subclass itself, and invoke
 * dispatches on the method name. TorchAd passes this proxy to getNativeAdLoader, and
 * classReflector also supplies that method's parameter type.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class TorchAdLoaderListener implements InvocationHandler {

    public abstract void onAdLoadSuccess(List<TorchNativeAd> list);

    public abstract void onAdLoadFailed(int errCode, String msg);

    /**
     * Loaded lazily; if loading fails, create returns null because building a proxy for a null
     * interface throws inside its try.
     */
    public static final ClassReflector classReflector =
            new ClassReflector("com.ak.torch.shell.base.TorchAdLoaderListener");

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            String methodName = method.getName();
            if (!TextUtils.isEmpty(methodName)) {
                if (methodName.equals("onAdLoadSuccess")) {
                    if (args != null && args.length == 1) {
                        @SuppressWarnings("unchecked")
                        List<Object> params = (List<Object>) args[0];
                        List<TorchNativeAd> ads = new ArrayList<TorchNativeAd>();
                        if (params != null && params.size() > 0) {
                            TorchNativeAd ad = null;
                            for (int i = 0; i < params.size(); i++) {
                                ad = TorchNativeAd.create(params.get(i));
                                ads.add(ad);
                            }
                        }
                        onAdLoadSuccess(ads);
                        // The early return stops a handled success from also being checked as a
                        // failure.
                        return null;
                    }
                }
            }
            if (!TextUtils.isEmpty(methodName)) {
                if (methodName.equals("onAdLoadFailed")) {
                    if (args != null && args.length == 2) {
                        // The code is unboxed from Integer; a cast failure is reported to ExUtils
                        // and the callback is skipped.
                        onAdLoadFailed(((Integer) args[0]).intValue(), (String) args[1]);
                    }
                }
            }
        } catch (Throwable e) {
            ExUtils.handleException(e);
        }
        return null;
    }

    public static Object create(TorchAdLoaderListener listener) {
        Object obj = null;
        try {
            obj = Proxy.newProxyInstance(TorchAdLoaderListener.class.getClassLoader(),
                    new Class[]{classReflector.reflectClass()}, listener);
        } catch (Throwable e) {
        }
        return obj;
    }
}
