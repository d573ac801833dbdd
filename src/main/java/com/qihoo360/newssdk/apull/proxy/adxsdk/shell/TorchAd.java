/*
 * Static entry points into a class loaded by name. Each call wraps the Java listener in a dynamic
 * proxy, passes it with the unwrapped arguments to a cached BaseStaticMethod, and wraps any
 * result. Failures never propagate: they are printed and give null results.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseStaticMethod;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.SplashTorchAdLoaderListener;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.TorchAdLoaderListener;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.TorchAdSpace;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAdLoader;

@SuppressWarnings("unused")
public class TorchAd {

    public static final int LOAD_TYPE_ALL = 0;
    public static final int LOAD_TYPE_OFFLINE = 1;
    public static final int TYPE_INNER = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_ERROR = -1;
    /**
     * Parameter types are resolved when this class initializes; a throwaway TorchAdSpace built
     * with a null id serves only to reach its loaded class.
     */
    public static BaseStaticMethod getNativeAdLoader_M =
            new BaseStaticMethod("com.ak.torch.shell.TorchAd", "getNativeAdLoader", Context.class,
                    new TorchAdSpace(null).getReflectClass(), TorchAdLoaderListener.classReflector.reflectClass());
    /**
     * The listener parameter resolves to the same interface name that TorchAdLoaderListener uses.
     */
    public static BaseStaticMethod getNativeSplashAd_M =
            new BaseStaticMethod("com.ak.torch.shell.TorchAd", "getNativeSplashAd", Context.class, String.class,
                    int.class, SplashTorchAdLoaderListener.classReflector.reflectClass());


    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdSpace adSpace,
                                                        TorchAdLoaderListener listener) {
        Object adLoaderObj = null;
        try {
            adLoaderObj = getNativeAdLoader_M.invoke(context, adSpace.getReflectObj(),
                    TorchAdLoaderListener.create(listener));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A wrapper is returned even when the call failed, for example on a null adSpace, and in
        // that case it holds null.
        return new TorchNativeAdLoader(adLoaderObj);
    }


    public static void getNativeSplashAd(Context context, String appId, int imei,
                                         SplashTorchAdLoaderListener splashListener) {
        try {
            getNativeSplashAd_M.invoke(context, appId, imei, SplashTorchAdLoaderListener.create(splashListener));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
