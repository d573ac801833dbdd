/*
 * Installs a downloaded APK and tracks it until the system reports the package as added. install()
 * stores the task in mInstallInfos under its package name, tells the observer and opens the system
 * installer. The receiver registered in the constructor later looks the package up in that map,
 * reports onInstallFinished and removes the entry. The map is shared by install requests, the
 * receiver and the root path, which reads and removes entries from a worker thread. Call destroy()
 * when done so the receiver registered on mContext is released.
 */
package com.qihoo.msadsdk.download.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.download.DownloadDetail;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * APK 安装及安装结果监听
 *
 */
public class PackageHelper {

    private static final String TAG = "PackageHelper";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private PackageChangeReceiver mPackageChangeReceiver;
    private final TaskHandler mHandler;
    final Context mContext;
    final IPackageChangeObserver mObserver;

    /**
     * Keyed by package name, so a second install of the same package replaces the first task, and
     * only the newer task is reported when the package is added.
     */
    Map<String, DownloadDetail> mInstallInfos = new ConcurrentHashMap<String, DownloadDetail>();

    public interface IPackageChangeObserver {
        public void onInstall(DownloadDetail taskInfo);

        public void onInstalling(DownloadDetail taskInfo);

        public void onInstallFinished(DownloadDetail taskInfo);

        public void onInstallFailed(DownloadDetail taskInfo);
    }

    public PackageHelper(Context context, IPackageChangeObserver observer) {
        mContext = context;
        mObserver = observer;
        // The Handler binds to the constructing thread's Looper, so that thread needs one, and the
        // delayed onInstall in installBySystem runs there.
        mHandler = new TaskHandler(this);

        try {
            if (mPackageChangeReceiver == null) {
                mPackageChangeReceiver = new PackageChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: URI, so the filter needs this data scheme to
                // match them. REMOVED is registered too, but the receiver ignores it.
                filter.addDataScheme("package");
                mContext.registerReceiver(mPackageChangeReceiver, filter);
            }
        } catch (Throwable e) {
        }
    }

    public void install(DownloadDetail taskInfo) {
        if (DEBUG)
            Log.d(TAG, "install packageName:" + taskInfo.args.pkgname);
        mInstallInfos.put(taskInfo.args.pkgname, taskInfo);

        //安装回调
        mObserver.onInstall(taskInfo);
        try {
            // iType is set to 1 before the attempt and again on failure, so the observer sees 1
            // either way.
            taskInfo.iType = 1;
            installBySystem(taskInfo);
        } catch (Exception e) {
            taskInfo.iType = 1;
            // On failure the task stays in mInstallInfos, so a later ADDED broadcast for that
            // package still reports onInstallFinished.
            mObserver.onInstallFailed(taskInfo);
        }
    }

    public void destroy() {
        try {
            if (mPackageChangeReceiver != null) {
                mContext.unregisterReceiver(mPackageChangeReceiver);
                mPackageChangeReceiver = null;
            }
        } catch (Throwable e) {
        }
    }

    private void installFinished(String packageName) {
        // Packages installed by any other means are not in the map and are ignored.
        DownloadDetail taskInfo = mInstallInfos.get(packageName);
        if (taskInfo == null) {
            return;
        }

        if (DEBUG)
            Log.d(TAG, "onInstallFinished packageName:" + packageName);
        mObserver.onInstallFinished(taskInfo);
        // The entry is removed after notifying, so a second ADDED broadcast for the same package
        // finds nothing and is not reported twice.
        mInstallInfos.remove(taskInfo.args.pkgname);
    }

    private void installByRoot(final DownloadDetail taskInfo) {

        mObserver.onInstalling(taskInfo);
        final File file = new File(taskInfo.fileSavePath);

        // The root attempt runs on a new thread, so the observer callbacks it makes, and any
        // fallback to installBySystem, also run off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                RootHelper.installSilence(file, taskInfo.args.pkgname, new RootHelper.IInstallCallback() {
                    @Override
                    public void onSuccess() {
                        if (PackageUtil.isPkgInstalled(mContext, taskInfo.args.pkgname)) {
                            // containsKey stops a second report when the ADDED broadcast has
                            // already finished and removed this task.
                            if (mInstallInfos.containsKey(taskInfo.args.pkgname)) {
                                mObserver.onInstallFinished(taskInfo);
                                mInstallInfos.remove(taskInfo.args.pkgname);
                            }
                        } else {
                            // When the root route reports success but the package is still not
                            // installed, it falls back to the system installer screen.
                            installBySystem(taskInfo);
                        }
                    }

                    @Override
                    public void onFailure() {
                        installBySystem(taskInfo);
                    }
                });
            }
        }).start();
    }

    final void installBySystem(final DownloadDetail taskInfo) {
        mObserver.onInstalling(taskInfo);
        // After 2 × 1000 ms the observer gets onInstall again on the handler's thread, whether or
        // not the user has acted on the installer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mObserver.onInstall(taskInfo);
            }
        }, 2 * TaskHandler.DELAY_TIME);

        File file = new File(taskInfo.fileSavePath);

        //文件的权限
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(MSAdPlugin.sAppContext
                    , MSAdPlugin.sAppContext.getPackageName() + ".provider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        MSAdPlugin.sAppContext.startActivity(intent);
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();
            // The package name is the scheme-specific part of the package: URI, e.g.
            // "com.example.app" from "package:com.example.app".
            String pkgName = uri != null ? uri.getSchemeSpecificPart() : null;

            if (TextUtils.isEmpty(pkgName)) {
                return;
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                installFinished(pkgName);
            }
        }
    }

    // 消息队列
    private static class TaskHandler extends Handler {
        /**
         * A weak reference keeps pending posts from holding the helper in memory.
         */
        final WeakReference<PackageHelper> outer;
        private static final int DELAY_TIME = 1000;

        public TaskHandler(PackageHelper cls) {
            this.outer = new WeakReference<PackageHelper>(cls);
        }

        /**
         * Messages are ignored, and the handler does work only through Runnables posted to it.
         */
        @Override
        public void handleMessage(Message msg) {
        }
    }

}
