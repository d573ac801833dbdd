/*
 * Reaches the platform device-admin APIs through reflection and the system Settings screens
 * through explicit intents. isActiveAdmin and getPackageDeviceAdminComponents query
 * DevicePolicyManager by method name. openDeviceAdminForPackage passes the components found by the
 * latter to openDeviceAdminForComponent, which opens the admin-add screen for each one. Failures
 * in lookup or launch are swallowed and yield false, null or no screen.
 */
package com.qihoo360.mobilesafe.utils.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceAdminUtil {
    private static final String TAG = "DeviceAdminUtil";

    /**
     * 某个应用是否有激活设备管理器
     *
     * @param packageName 包名
     */
    public static boolean isActiveAdmin(Context context, String packageName) {
        // DevicePolicyManager exists from API level 8; on older releases this returns false
        // without attempting the lookup.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                Class<?> devicePolicyManagerClass = Class.forName("android.app.admin.DevicePolicyManager");
                Object devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // The Boolean result is unboxed; a null result or a failing call lands in the
                // catch, and the method returns false.
                return (boolean) (Boolean) devicePolicyManagerClass.getMethod("packageHasActiveAdmins", String.class).invoke(devicePolicyManager, packageName);
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * 跳转到系统设备管理器设置界面
     */
    public static void openDeviceAdminSetting(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
        // NEW_TASK lets a non-Activity context start the screen; NO_HISTORY keeps the screen off
        // the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * 开启某个package的设备管理器
     */
    public static void openDeviceAdminForPackage(Context context, String pkg) {
        // Only components already active for pkg are found, so a package with no active admin
        // opens nothing; one screen starts for each matching component.
        Context appContext = context.getApplicationContext();
        ArrayList<ComponentName> devices = getPackageDeviceAdminComponents(appContext, pkg);
        if (devices != null && devices.size() > 0) {
            for (ComponentName device : devices) {
                openDeviceAdminForComponent(context, device);
            }
        }
    }

    public static void openDeviceAdminForComponent(Context context, ComponentName componentName) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminAdd");
        intent.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
        // Starting an activity from a non-Activity context needs the new-task flag; an Activity
        // context keeps the screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * 获取某个包下已经激活的设备管理器Component列表
     */
    public static ArrayList<ComponentName> getPackageDeviceAdminComponents(Context context, String pkg) {
        try {
            Class<?> devicePolicyManagerClass = Class.forName("android.app.admin.DevicePolicyManager");
            // Returns null both when the call fails and when no admin is active at all, but an
            // empty list when admins are active and none belongs to pkg.
            Method method = devicePolicyManagerClass.getMethod("getActiveAdmins");
            Object receiver = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            //noinspection unchecked
            List<ComponentName> activeAdmins = (List<ComponentName>) method.invoke(receiver);
            if (activeAdmins != null && activeAdmins.size() > 0) {
                ArrayList<ComponentName> result = new ArrayList<ComponentName>();
                for (ComponentName component : activeAdmins) {
                    // Exact, case-sensitive match on the package name; a null pkg matches nothing.
                    if (component.getPackageName().equals(pkg)) {
                        result.add(component);
                    }
                }
                return result;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
