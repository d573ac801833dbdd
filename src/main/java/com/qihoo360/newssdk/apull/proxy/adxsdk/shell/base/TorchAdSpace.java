/*
 * Wraps an ad-space object of a class loaded by name and exposes its constructor and two setters
 * through cached reflected members.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class TorchAdSpace extends BaseReflect {

    /**
     * Static, so each member is filled once and shared by every instance; a member that is still
     * null is looked up again.
     */
    private static Constructor<?> TorchAdSpace_M;
    private static Method setAdNum_M;
    private static Method addAdSize_M;

    public TorchAdSpace(String adSpaceId) {
        // The implicit super() call has already run reflectMethods, so the constructor is resolved
        // before it is used here; if it was not found, reflectObj stays null.
        reflectObj = invokeConstructor(TorchAdSpace_M, adSpaceId);
    }

    @Override
    public String getReflectName() {
        return "com.ak.torch.shell.base.TorchAdSpace";
    }

    @Override
    public void reflectMethods(Class<?> cls) throws Throwable {
        if (TorchAdSpace_M == null) {
            TorchAdSpace_M = cls.getConstructor(new Class[]{String.class});
        }
        if (setAdNum_M == null) {
            setAdNum_M = cls.getDeclaredMethod("setAdNum", new Class[]{int.class});
        }
        if (addAdSize_M == null) {
            addAdSize_M = cls.getDeclaredMethod("addAdSize", new Class[]{int.class, int.class});
        }
    }

    public TorchAdSpace setAdNum(int adNum) {
        // Returns this for chaining even if the reflected call failed.
        invokeSafely(setAdNum_M, adNum);
        return this;
    }

    public TorchAdSpace addAdSize(int width, int height) {
        invokeSafely(addAdSize_M, width, height);
        return this;
    }
}
