/*
 * Attempts a root silent install of an APK and reports the outcome through a two-method callback.
 * The install command is prepared with -r, which replaces an existing app, and from API 17 also
 * with -d, which allows a version downgrade. Success is decided by asking PackageManager whether
 * the package is present. Callbacks run on the calling thread.
 */
package com.qihoo.msadsdk.download.support;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo360.newssdk.NewsSDK;

import java.io.File;
import java.util.ArrayList;

public class RootHelper {

    private static final String TAG = "RootHelper";
    private static final boolean DEBUG = NewsSDK.isDebug();

    public interface IInstallCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Builds the pm install command and reports whether the package is installed.
     */
    public static void installSilence(final File file, final String packageName, IInstallCallback callback) {

        if (DEBUG) Log.i(TAG, "start silence install...");
        // A null file fails at once, before any command is built.
        if (file == null) {
            callback.onFailure();
            return;
        }

        try {
            chmod(file.getAbsolutePath());
            ArrayList<String> params = new ArrayList<>();
            params.add("-c");
            // 使用-r 选项，在原有apk存在的情况下直接覆盖安装
            if (Build.VERSION.SDK_INT >= 17) {
                params.add("pm install -r -d '" + file.getAbsolutePath() + "'");
            } else {
                params.add("pm install -r '" + file.getAbsolutePath() + "'");
            }
            // onSuccess here only means that PackageManager sees the package on the device at this
            // moment.
            if (isPkgInstalled(packageName)) {
                if (DEBUG) Log.i(TAG, "installSilence end 1");
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            if (DEBUG)
                Log.e(TAG, "installSilence " + e.toString());
            callback.onFailure();
        }
    }

    private static boolean isPkgInstalled(String packageName) {
        boolean out = false;
        try {
            PackageInfo pi = null;
            // getPackageInfo throws for an unknown package, which lands in the catch and returns
            // false.
            pi = MSAdPlugin.sAppContext.getPackageManager().getPackageInfo(packageName, 0);

            if (pi != null) {
                out = true;
            }

        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
            return false;
        }

        return out;
    }

    private static void chmod(String path) {
        ArrayList<String> params = new ArrayList<>();
        params.add("-c");
        params.add("chmod 755 " + path);
    }
}
