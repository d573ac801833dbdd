/*
 * Answers questions about installed packages and running processes through PackageManager and
 * ActivityManager, and launches apps or the system installer. Every method is static and keeps no
 * state. Lookups that fail give a neutral result (false, null or 0) instead of an exception,
 * except openApp, which lets failures reach the caller. isMainProcess builds on getProcessName,
 * while getAppName and installBySystem use the context and package name held by NewsSDK rather
 * than a passed-in context.
 */
package com.qihoo360.newssdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

import java.io.File;
import java.util.List;

public class PackageUtil {
    	
    	/**
    	 * Any lookup failure, such as an unknown package name, is caught and reported as not
    	 * installed.
    	 */
    	public static boolean isPkgInstalled(Context context ,String appPkgName){
        if (context.getPackageManager() == null) {
            return false;
        }
        
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager()
                    .getPackageInfo(appPkgName, 0);
            
        } catch (Exception e) {
            pkgInfo = null;
        }
        return (pkgInfo != null);

    }


    /**
     * Scans the running-process list in order. Entries whose uid is below 10000 are skipped, so
     * only entries at or above it can match. A null or empty list gives false.
     */
    public static boolean isProcessExist(Context context, String processName){

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        if (procList == null || procList.size() == 0)
            return false;

        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.uid < 10000)
                continue;
            else {
                if (procInfo.processName.equals(processName))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Uses the same lookup as isPkgInstalled. Returns null both when the package is missing and
     * when it declares no version name.
     */
    public static String getPkgVersionName(Context context ,String appPkgName){
        if (context.getPackageManager() == null) {
            return null;
        }
        
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager()
                    .getPackageInfo(appPkgName, 0);
            
        } catch (Exception e) {
            pkgInfo = null;
        }

        return pkgInfo == null ? null : pkgInfo.versionName;
    }
    
    
    /**
     * Reads the label of NewsSDK's own package. Any failure, including a label that is not a
     * String, is swallowed and gives null.
     */
    public static String getAppName() {
        try {
            PackageManager pm = NewsSDK.getContext().getApplicationContext()
                    .getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(NewsSDK.getPkgName(), 0);
            if (ai != null) {
                return (String) pm.getApplicationLabel(ai);
            }
        } catch (Throwable e) {
            
        }
        return null;
    }
    
    /**
     * There is no error handling here, so if the lookup or the start fails, the exception reaches
     * the caller.
     */
    public static void openApp(Context context, String pkgName) {
        Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        context.startActivity(startIntent);
    }


    /**
     * 使用系统方法安装应用
     */
    public static void installBySystem(String loadFile) {

        try {
            File apkFile = new File(loadFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // Needed because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NewsSDK.getContext().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            if(NewsSDK.isDebug()){
                Log.e("PackageUtil", "" + e);
            }
        }

    }
    
    /**
     * Returns 0 when the package is absent, so a result of 0 cannot be told apart from a missing
     * package.
     */
    public static int getPkgVersionCode(Context context ,String appPkgName){
        if (context.getPackageManager() == null) {
            return 0;
        }
        
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager()
                    .getPackageInfo(appPkgName, 0);
            
        } catch (Exception e) {
            pkgInfo = null;
        }

        return pkgInfo == null ? 0 : pkgInfo.versionCode;
    }
    
    /**
     * Finds the process whose pid matches. Gives null when the list is unavailable or no entry
     * matches.
     */
    public static String getProcessName(Context context ,int pid){
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos= activityManager.getRunningAppProcesses();
        if(processInfos==null){
            if(NewsSDK.isDebug()){
                Log.i("PackageUtil", "processInfos="+processInfos);
            }
            return null;
        }
        for(ActivityManager.RunningAppProcessInfo processInfo:processInfos){
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }
    public static boolean isMainProcess(Context context){
        String  processName=getProcessName(context, android.os.Process.myPid());
        if(NewsSDK.isDebug()){
            Log.i("PackageUtil", " current processName=="+processName);
            Log.i("PackageUtil", " main processName=="+context.getPackageName());
        }
        // An app's default process is named after its package, so a match means this is the main
        // process. A null or empty name gives false.
        return !TextUtils.isEmpty(processName)&&processName.equals(context.getPackageName());
    }
}
