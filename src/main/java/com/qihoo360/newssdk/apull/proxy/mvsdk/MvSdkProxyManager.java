/*
 * Loads the ad engine's classes by name through the context's class loader and resolves their
 * methods by reflection. The Class objects go into the public static fields here, and the Method
 * handles go into static fields of the AKADVar, NativeAdLoaderVar, AdSpaceVar, NativeAdVar,
 * NativeVideoAdVar, DownloadUtilVar and NaVar holders. init runs a fixed sequence in which each
 * class load is followed by the helper that resolves that class's methods. The helpers throw on a
 * missing class or method, and init catches any Throwable. The first failure therefore ends the
 * sequence silently and leaves every later field as it was, so init must run before any of these
 * fields are read, and a field the sequence did not reach reads as null.
 */
package com.qihoo360.newssdk.apull.proxy.mvsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.nav.NativeAdVar;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase.AdSpaceVar;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase.NativeAdLoaderVar;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navvideo.NativeVideoAdVar;
import com.qihoo360.newssdk.apull.proxy.mvsdk.other.news.DownloadUtilVar;
import com.qihoo360.newssdk.apull.proxy.mvsdk.other.news.NaVar;
import com.qihoo360.newssdk.apull.proxy.mvsdk.shell.AKADVar;

import java.lang.reflect.Array;

public class MvSdkProxyManager {

    /**
     * Only init sets these fields. Each one stays null until init reaches its step, so if the very
     * first load (AKAD) fails, every field here remains null.
     */
    public static Class<?> classAKAD;
    public static Class<?> classAdSpace;
    public static Class<?> classNativeAdLoader;
    public static Class<?> classNativeVideoAdLoader;
    public static Class<?> classNativeAdLoaderListener;
    public static Class<?> classNativeVideoAdLoaderListener;
    public static Class<?> classNativeAd;
    public static Class<?> classNativeVideoAd;
    public static Class<?> classApkListener;
    public static Class<?> classDownloadUtil;
    public static Class<?> classNa;
    public static Class<?> classActCallBack;

    /**
     * The context must be non-null. getClassLoader is called before the try, so a null context
     * throws straight to the caller instead of being swallowed.
     */
    public static final void init(Context context) {
        ClassLoader classLoader = context.getClassLoader();
        try {
            classAKAD = classLoader.loadClass("com.ak.android.shell.AKAD");
            // initAKAD loads the listener and AdSpace classes itself, so it can run before those
            // fields are assigned below.
            initAKAD(classLoader, classAKAD);
            // initNativeAdLoader needs only this class, because loadAds takes no arguments.
            classNativeAdLoader = classLoader.loadClass("com.ak.android.engine.navbase.NativeAdLoader");
            initNativeAdLoader(classLoader, classNativeAdLoader);

            classNativeAdLoaderListener = classLoader.loadClass("com.ak.android.engine.nav.NativeAdLoaderListener");

            classNativeVideoAdLoader = classLoader.loadClass("com.ak.android.engine.navvideo.NativeVideoAdLoader");

            classNativeVideoAdLoaderListener = classLoader.loadClass("com.ak.android.engine.navvideo.NativeVideoAdLoaderListener");

            // AdSpace was already loaded inside initAKAD, but this field is assigned only here.
            // classAdSpace therefore stays null if any NativeAdLoader or listener step above
            // fails.
            classAdSpace = classLoader.loadClass("com.ak.android.engine.navbase.AdSpace");
            initAdSpace(classLoader, classAdSpace);

            classNativeAd = classLoader.loadClass("com.ak.android.engine.nav.NativeAd");
            initNativeAd(classLoader, classNativeAd);

            classNativeVideoAd = classLoader.loadClass("com.ak.android.engine.navvideo.NativeVideoAd");
            initNativeVideoAd(classLoader, classNativeVideoAd);

            classDownloadUtil = classLoader.loadClass("com.ak.android.other.news.DownloadUtil");
            initDownloadUtil(classLoader, classDownloadUtil);

            classNa = classLoader.loadClass("com.ak.android.other.news.Na");
            initNa(classLoader, classNa);

            // ActCallBack and ApkListener are stored last, so an earlier failure leaves these
            // fields null even when initNa or initAKAD had already loaded the classes locally.
            classActCallBack = classLoader.loadClass("com.ak.android.other.news.ActCallBack");

            classApkListener = classLoader.loadClass("com.ak.android.engine.download.ApkListener");
        } catch (Throwable e) {
        }
    }

    /**
     * Resolves on AKAD:
     * setApkListener(Context, ApkListener)
     * getNativeAdLoader(Context, NativeAdLoaderListener, AdSpace[])
     * getNativeVideoAdLoader(Context, NativeVideoAdLoaderListener, AdSpace[])
     */
    private static final void initAKAD(ClassLoader classLoader, Class<?> cls) throws NoSuchMethodException, ClassNotFoundException {

        Class<?> classApKListener = classLoader.loadClass("com.ak.android.engine.download.ApkListener");
        // getDeclaredMethod matches only methods declared on AKAD itself with exactly these
        // parameter types. An inherited method or a different signature throws
        // NoSuchMethodException, which aborts the rest of init.
        AKADVar.setApkListener = cls.getDeclaredMethod("setApkListener", Context.class, classApKListener);

        Class<?> classNativeAdLoaderListener = classLoader.loadClass("com.ak.android.engine.nav.NativeAdLoaderListener");
        Class<?> classAdSpace = classLoader.loadClass("com.ak.android.engine.navbase.AdSpace");
        // Array.newInstance(classAdSpace, 0).getClass() yields the AdSpace[] class, which cannot
        // be written as a literal because AdSpace is known only at run time. The zero-length array
        // is created just to read its type.
        AKADVar.getNativeAdLoader = cls.getDeclaredMethod("getNativeAdLoader", Context.class, classNativeAdLoaderListener, Array.newInstance(classAdSpace, 0).getClass());

        Class<?> classNativeVideoAdLoaderListener = classLoader.loadClass("com.ak.android.engine.navvideo.NativeVideoAdLoaderListener");
        // Uses the same run-time AdSpace[] parameter type, built the same way as for
        // getNativeAdLoader.
        AKADVar.getNativeVideoAdLoader = cls.getDeclaredMethod("getNativeVideoAdLoader", Context.class, classNativeVideoAdLoaderListener, Array.newInstance(classAdSpace, 0).getClass());
    }

    /**
     * Resolves on NativeAdLoader:
     * loadAds()
     */
    private static final void initNativeAdLoader(ClassLoader classLoader, Class<?> cls) throws NoSuchMethodException, ClassNotFoundException {
        NativeAdLoaderVar.loadAds = cls.getDeclaredMethod("loadAds");
    }

    /**
     * Resolves on AdSpace:
     * setAdNum(int)
     * addAdSize(int, int)
     */
    private static final void initAdSpace(ClassLoader classLoader, Class<?> cls) throws NoSuchMethodException, ClassNotFoundException {

        // The explicit Class[] form used here and the varargs form used in initAKAD are equivalent
        // for getDeclaredMethod.
        AdSpaceVar.setAdNum = cls.getDeclaredMethod("setAdNum", new Class[]{int.class});

        AdSpaceVar.addAdSize = cls.getDeclaredMethod("addAdSize", new Class[]{int.class, int.class});
    }

    /**
     * Resolves on NativeAd:
     * getContent()
     * getActionType()
     * getAdSpaceId()
     * getAPPInfo()
     */
    private static final void initNativeAd(ClassLoader classLoader, Class<?> cls) throws NoSuchMethodException, ClassNotFoundException {

        // None of the four lookups passes parameter types, so each one matches only the
        // zero-argument method of that name.
        NativeAdVar.getContent = cls.getDeclaredMethod("getContent");

        NativeAdVar.getActionType = cls.getDeclaredMethod("getActionType");

        NativeAdVar.getAdSpaceId = cls.getDeclaredMethod("getAdSpaceId");

        NativeAdVar.getAPPInfo = cls.getDeclaredMethod("getAPPInfo");
    }

    /**
     * Resolves on NativeVideoAd:
     * hasVideo()
     * onVideoChanged(int, int)
     */
    private static final void initNativeVideoAd(ClassLoader classLoader, Class<?> cls) throws NoSuchMethodException, ClassNotFoundException {

        NativeVideoAdVar.hasVideo = cls.getDeclaredMethod("hasVideo");

        NativeVideoAdVar.onVideoChanged = cls.getDeclaredMethod("onVideoChanged", new Class[]{int.class, int.class});
    }

    /**
     * Resolves on DownloadUtil:
     * onDownloadStarted(Context, int, String)
     * onDownloadProgress(Context, int, String, int)
     * onDownloadCompleted(Context, int, String)
     * onDownloadError(Context, int, String, int, String)
     * onApkInstalled(Context, int, String)
     * onApkActived(Context, int, String)
     * startDownload(Context, int, String)
     * pauseDownload(Context, int, String)
     * cancelDownload(Context, int, String)
     */
    private static final void initDownloadUtil(ClassLoader classLoader, Class<?> cls) throws NoSuchMethodException, ClassNotFoundException {

        // Every DownloadUtil lookup starts with (Context, int, String); progress adds an int, and
        // error adds an int and a String. A signature change on any one of the nine aborts init
        // before classNa, classActCallBack and classApkListener are set.
        DownloadUtilVar.onDownloadStarted = cls.getDeclaredMethod("onDownloadStarted", new Class[]{Context.class, int.class, String.class});

        DownloadUtilVar.onDownloadProgress = cls.getDeclaredMethod("onDownloadProgress", new Class[]{Context.class, int.class, String.class, int.class});

        DownloadUtilVar.onDownloadCompleted = cls.getDeclaredMethod("onDownloadCompleted", new Class[]{Context.class, int.class, String.class});

        DownloadUtilVar.onDownloadError = cls.getDeclaredMethod("onDownloadError", new Class[]{Context.class, int.class, String.class, int.class, String.class});

        DownloadUtilVar.onApkInstalled = cls.getDeclaredMethod("onApkInstalled", new Class[]{Context.class, int.class, String.class});

        DownloadUtilVar.onApkActived = cls.getDeclaredMethod("onApkActived", new Class[]{Context.class, int.class, String.class});

        DownloadUtilVar.startDownload = cls.getDeclaredMethod("startDownload", new Class[]{Context.class, int.class, String.class});

        DownloadUtilVar.pauseDownload = cls.getDeclaredMethod("pauseDownload", new Class[]{Context.class, int.class, String.class});

        DownloadUtilVar.cancelDownload = cls.getDeclaredMethod("cancelDownload", new Class[]{Context.class, int.class, String.class});
    }

    /**
     * Resolves onNaAdClick(Activity, View, int, ActCallBack) and onNaAdShowed(View, int) on Na.
     * ActCallBack is loaded here because init stores its own copy only after this helper returns.
     */
    private static final void initNa(ClassLoader classLoader, Class<?> cls) throws NoSuchMethodException,
            ClassNotFoundException {
        Class<?> classActCallBack = classLoader.loadClass("com.ak.android.other.news.ActCallBack");
        NaVar.onNaAdClick = cls.getDeclaredMethod("onNaAdClick", Activity.class, View.class, int.class, classActCallBack);
        NaVar.onNaAdShowed = cls.getDeclaredMethod("onNaAdShowed", View.class, int.class);
    }

    /**
     * Does no work, so the loaded classes and method handles stay in their static fields.
     */
    public static final void uninit(Context context) {
    }

}
