/*
 * Relays download and install lifecycle events for an app to the same-named static methods of a
 * class named by string through ClassReflector. Each public method forwards its arguments to a
 * matching BaseStaticMethod handle and inserts the constant 0 as the third argument, so callers
 * never touch the target class directly. All six handles share one reflector. This code places no
 * ordering requirement on the calls.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.download;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseStaticMethod;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;

public class DownloadUtils {
    /**
     * Declared before the method handles because Java runs static initializers in textual order,
     * so this is already assigned when each BaseStaticMethod is constructed with it.
     */
    private static ClassReflector reflector = new ClassReflector("com.ak.torch.shell.download.DownloadUtils");

    /**
     * Each array must list the target's parameter types in declared order. Here int means the
     * primitive, not Integer. The int after appId is the target's source, passed as 0.
     */
    private static final BaseStaticMethod onApkActived_M = new BaseStaticMethod(reflector, "onApkActived",
            new Class[]{Context.class, String.class, int.class, String.class});
    private static final BaseStaticMethod onDownloadStarted_M = new BaseStaticMethod(reflector, "onDownloadStarted",
            new Class[]{Context.class, String.class, int.class, String.class});
    /**
     * Progress is the only extra argument here and sits last, after the package name.
     */
    private static final BaseStaticMethod onDownloadProgress_M = new BaseStaticMethod(reflector, "onDownloadProgress",
            new Class[]{Context.class, String.class, int.class, String.class, int.class});
    private static final BaseStaticMethod onDownloadCompleted_M = new BaseStaticMethod(reflector, "onDownloadCompleted",
            new Class[]{Context.class, String.class, int.class, String.class});
    /**
     * The error code and reason follow the package name in that order, matching the argument order
     * in onDownloadError below.
     */
    private static final BaseStaticMethod onDownloadError_M = new BaseStaticMethod(reflector, "onDownloadError",
            new Class[]{Context.class, String.class, int.class, String.class, int.class, String.class});
    private static final BaseStaticMethod onApkInstalled_M = new BaseStaticMethod(reflector, "onApkInstalled",
            new Class[]{Context.class, String.class, int.class, String.class});

    /**
     * 应用被激活
     *
     * @param ctx
     * @param appId
     * @param packageName app包名
     */
    public static void onApkActived(Context ctx, String appId, String packageName) {
        onApkActived_M.invoke(ctx, appId, 0, packageName);
    }

    /**
     * 开始下载
     *
     * @param ctx
     * @param appId
     * @param packageName
     */
    public static void onDownloadStarted(Context ctx, String appId, String packageName) {
        onDownloadStarted_M.invoke(ctx, appId, 0, packageName);
    }

    public static void onDownloadProgress(Context ctx, String appId, String packageName, int progress) {
        onDownloadProgress_M.invoke(ctx, appId, 0, packageName, progress);
    }

    public static void onDownloadCompleted(Context ctx, String appId, String packageName) {
        onDownloadCompleted_M.invoke(ctx, appId, 0, packageName);
    }

    public static void onDownloadError(Context ctx, String appId, String packageName, int error, String reason) {
        onDownloadError_M.invoke(ctx, appId, 0, packageName, error, reason);
    }

    public static void onApkInstalled(Context ctx, String appId, String packageName) {
        onApkInstalled_M.invoke(ctx, appId, 0, packageName);
    }
}
