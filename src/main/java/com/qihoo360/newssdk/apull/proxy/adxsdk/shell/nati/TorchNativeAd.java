/*
 * Wraps an ad object of the class named by getReflectName and calls its methods through Method
 * handles held in public static fields, so every instance shares one set of lookups.
 * reflectMethods fills those fields by exact declared signature, and the public methods then pass
 * each call to invokeSafely. The getters put the call and its cast in a try block. When either
 * throws, they return a fallback: null, or -1 for the action type.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati;

import android.app.Activity;
import android.view.View;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ActionCallBack;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class TorchNativeAd extends BaseReflect {

    public TorchNativeAd(Object reflectObj) {
        super(reflectObj);
    }

    public static TorchNativeAd create(Object reflectObj) {
        return new TorchNativeAd(reflectObj);
    }

    public void onAdClick(Activity activity, View v, int adx, final ActionCallBack callback) {
        // The callback is converted with ActionCallBack.create because the target's onAdClick is
        // looked up with ActionCallBack's reflected class as its fourth parameter type.
        invokeSafely(onAdClick_M, activity, v, adx, ActionCallBack.create(callback));
    }

    public void onAdShowed(View v) {
        invokeSafely(onAdShowed_M, v);
    }

    public JSONObject getContent() {
        try {
            return (JSONObject) invokeSafely(getContent_M);
        } catch (Exception t) {
        }
        return null;
    }

    public int getActionType() {
        try {
            // If the result is null, unboxing in the int cast throws NullPointerException, which
            // is caught here, so the caller gets -1.
            return (int) invokeSafely(getActionType_M);
        } catch (Throwable e) {
        }
        return -1;
    }

    public String getAdSpaceId() {
        try {
            return (String) invokeSafely(getAdSpaceId_M);
        } catch (Throwable e) {
        }
        return null;
    }

    public String getKey() {
        try {
            return (String) invokeSafely(getKey_M);
        } catch (Throwable e) {
        }
        return null;
    }


    public JSONObject getAPPInfo() {
        try {
            return (JSONObject) invokeSafely(getAPPInfo_M);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void reflectMethods(Class<?> argClass) throws Throwable {
        // With no class, every handle stays as it was, possibly null.
        if (argClass == null) {
            return;
        }
        if (onAdClick_M == null) {
            // getDeclaredMethod sees only methods declared on argClass itself, not inherited ones.
            // A missing method throws out of this method, which leaves later handles null; earlier
            // ones keep their values and are not looked up again.
            onAdClick_M = argClass.getDeclaredMethod("onAdClick", Activity.class, View.class, int.class, ActionCallBack.reflector.reflectClass());
        }
        if (onAdShowed_M == null) {
            onAdShowed_M = argClass.getDeclaredMethod("onAdShowed", View.class);
        }
        if (getContent_M == null) {
            getContent_M = argClass.getDeclaredMethod("getContent");
        }
        if (getActionType_M == null) {
            getActionType_M = argClass.getDeclaredMethod("getActionType");
        }
        if (getAdSpaceId_M == null) {
            getAdSpaceId_M = argClass.getDeclaredMethod("getAdSpaceId");
        }
        if (getKey_M == null) {
            getKey_M = argClass.getDeclaredMethod("getKey");
        }
        if (getAPPInfo_M == null) {
            getAPPInfo_M = argClass.getDeclaredMethod("getAPPInfo");
        }
    }


    @Override
    public String getReflectName() {
        return "com.ak.torch.shell.nati.TorchNativeAd";
    }

    public static Method onAdClick_M;
    public static Method onAdShowed_M;
    public static Method getContent_M;
    public static Method getActionType_M;
    public static Method getAdSpaceId_M;
    public static Method getKey_M;
    public static Method getAPPInfo_M;
}
