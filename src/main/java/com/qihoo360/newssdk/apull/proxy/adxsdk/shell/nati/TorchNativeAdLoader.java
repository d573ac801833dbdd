/*
 * Wraps a loader object of the named class and starts its ad load through one cached Method
 * handle, looked up once by reflectMethods and reused by loadAds.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Method;

public class TorchNativeAdLoader extends BaseReflect {

    public TorchNativeAdLoader(Object reflectObj) {
        super(reflectObj);
    }

    public void loadAds() {
        invokeSafely(loadAds_M);
    }

    @Override
    public void reflectMethods(Class<?> argClass) throws Throwable {
        if (loadAds_M == null) {
            loadAds_M = argClass.getDeclaredMethod("loadAds");
        }
    }

    @Override
    public String getReflectName() {
        return "com.ak.torch.shell.nati.TorchNativeAdLoader";
    }

    /**
     * Static, so one lookup serves every instance.
     */
    private static Method loadAds_M;
}
