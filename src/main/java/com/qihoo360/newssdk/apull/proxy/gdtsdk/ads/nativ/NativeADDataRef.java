/*
 * Wraps one raw ad data object from the other library and exposes its fields and event reports
 * through reflected Method handles kept in static fields shared by all wrappers. reflectMethods
 * resolves each handle once and skips any already set. Every accessor passes its handle to
 * invokeSafely and casts the result. Getters returning primitives unbox that result, so a null
 * result throws NullPointerException to the caller, since nothing here catches it.
 */
package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ;

import android.view.View;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Method;

public class NativeADDataRef extends BaseReflect {
    public NativeADDataRef(Object reflectObj) {
        super(reflectObj);
    }

    public String getTitle() {
        return (String) invokeSafely(getTitle_M);
    }

    public String getDesc() {
        return (String) invokeSafely(getDesc_M);
    }

    public String getIconUrl() {
        return (String) invokeSafely(getIconUrl_M);
    }

    public String getImgUrl() {
        return (String) invokeSafely(getImgUrl_M);
    }

    public boolean isAPP() {
        return (Boolean) invokeSafely(isAPP_M);
    }

    public void onExposured(View v) {
        invokeSafely(onExposured_M, v);
    }

    public void onClicked(View v) {
        invokeSafely(onClicked_M, v);
    }

    public int getAPPStatus() {
        // The cast demands an Integer result; a value of another boxed type throws
        // ClassCastException.
        return (Integer) invokeSafely(getAPPStatus_M);
    }

    public int getProgress() {
        return (Integer) invokeSafely(getProgress_M);
    }

    public long getDownloadCount() {
        // Here the result must be a Long, and for getAPPPrice a Double; an Integer would fail
        // either cast.
        return (Long) invokeSafely(getDownloadCount_M);
    }

    public int getAPPScore() {
        return (Integer) invokeSafely(getAPPScore_M);
    }

    public double getAPPPrice() {
        return (Double) invokeSafely(getAPPPrice_M);
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when their wrapped objects are equal, so separate wrappers around
        // one ad match. Anything that is not a wrapper falls back to super.equals.
        if (o != null && o instanceof NativeADDataRef) {
            NativeADDataRef obj = (NativeADDataRef) o;
            return reflectObj.equals(obj.getReflectObj());
        }
        return super.equals(o);
    }

    @Override
    public void reflectMethods(Class<?> argClass) throws Throwable {
        // Without a class, all handles stay as they were.
        if (argClass == null) {
            return;
        }
        if (getTitle_M == null) {
            // getDeclaredMethod finds only methods declared on argClass itself. A failed lookup
            // throws out of this method and leaves the remaining handles null until a later call
            // retries them.
            getTitle_M = argClass.getDeclaredMethod("getTitle");
        }
        if (getDesc_M == null) {
            getDesc_M = argClass.getDeclaredMethod("getDesc");
        }
        if (getIconUrl_M == null) {
            getIconUrl_M = argClass.getDeclaredMethod("getIconUrl");
        }
        if (getImgUrl_M == null) {
            getImgUrl_M = argClass.getDeclaredMethod("getImgUrl");
        }
        if (isAPP_M == null) {
            isAPP_M = argClass.getDeclaredMethod("isAPP");
        }
        if (onExposured_M == null) {
            onExposured_M = argClass.getDeclaredMethod("onExposured",
                    View.class);
        }
        if (onClicked_M == null) {
            onClicked_M = argClass.getDeclaredMethod("onClicked", View.class);
        }
        if (getAPPStatus_M == null) {
            getAPPStatus_M = argClass.getDeclaredMethod("getAPPStatus");
        }
        if (getProgress_M == null) {
            getProgress_M = argClass.getDeclaredMethod("getProgress");
        }
        if (getDownloadCount_M == null) {
            getDownloadCount_M = argClass.getDeclaredMethod("getDownloadCount");
        }
        if (getAPPScore_M == null) {
            getAPPScore_M = argClass.getDeclaredMethod("getAPPScore");
        }

        if (getAPPPrice_M == null) {
            getAPPPrice_M = argClass.getDeclaredMethod("getAPPPrice");
        }
    }

    @Override
    public String getReflectName() {
        return "com.qq.e.ads.nativ.NativeADDataRef";
    }

    private static Method getTitle_M;
    private static Method getDesc_M;
    private static Method getIconUrl_M;
    private static Method getImgUrl_M;
    private static Method isAPP_M;
    private static Method onExposured_M;
    private static Method onClicked_M;
    private static Method getAPPStatus_M;
    private static Method getProgress_M;
    private static Method getDownloadCount_M;
    private static Method getAPPScore_M;
    private static Method getAPPPrice_M;

}
