/*
 * Loads the cloud ad stub configuration from the package's files, passes its text to
 * MSCloudAdConfig, and then re-initializes the native and icon ad configs. A single shared
 * instance registers a receiver for two download broadcasts, and each broadcast and each init call
 * start a background load. Loads run one at a time under a class lock and read the file only when
 * its timestamp has grown past the one last loaded.
 */
package com.qihoo.msadsdk.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.IoStreamUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.PackageFilesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AdStubsUpdater {
    private static final String TAG = "MS_AD_PLUGIN";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdStubsUpdater sInstance;

    private BroadcastReceiver mV5UpdateReceiver = null;
    public static String STUB_CONFIG_FILE = "ad_cloud_config.json"; // 从云端拉取的广告配置

    private AdStubsUpdater() {

    }

    public static AdStubsUpdater getInstance() {
        if (sInstance == null) {
            synchronized (AdStubsUpdater.class) {
                if (sInstance == null) {
                    sInstance = new AdStubsUpdater();
                }
            }
        }
        return sInstance;
    }

    /**
     * The receiver is kept in a field, so it is registered only on the first call, and later calls
     * just start another load with isSilence false, which sends no update report.
     */
    public void init (){
        if (mV5UpdateReceiver == null) {
            mV5UpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context appCtx, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    try {
                        final String action = intent.getAction();
                        if (MSAdPlugin.sDEBUG) {
                            LogUtils.LogD("receive broadcast of " + action);
                        }

                        // Both actions reload with isSilence true, which counts a cloud update
                        // report when new text is read; the policy action also counts its own
                        // report.
                        if ("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED".equals(action)) {
                            loadStubsData(true);
                        } else if ("ACTION_AD_POLICY_DOWNLOADED".equals(action)) {
                            loadStubsData(true);
                            ReportHelper.countReport("msadsdk_update_by_qconf");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
            filter.addAction("ACTION_AD_POLICY_DOWNLOADED");
            String pkgName = MSAdPlugin.sAppContext.getPackageName();
            // Only senders holding this package-specific permission can deliver these broadcasts
            // to the receiver.
            String permission = pkgName + ".permission.receive_ACTION_V5_UPDATE";
            MSAdPlugin.sAppContext.registerReceiver(mV5UpdateReceiver, filter, permission, null);
        }

        loadStubsData(false);
    }

    final long getConfigFileTimestamp() {
        // Takes the newer of the stored file's and the bundled copy's timestamps; for example, 0
        // and 500 give 500.
        return Math.max(PackageFilesUtil.getFileTimestamp(MSAdPlugin.sAppContext, STUB_CONFIG_FILE),
                PackageFilesUtil.getBundleTimestamp(MSAdPlugin.sAppContext, STUB_CONFIG_FILE));
    }

    /**
     * Timestamp of the last loaded config. Starting at -1 lets the first nonzero timestamp pass
     * checkConfigUpdate, while a timestamp of 0 never does.
     */
    long mConfigFileTimestamp = -1;
    final boolean checkConfigUpdate() {
        long fileTs = getConfigFileTimestamp();
        return fileTs != 0 && fileTs > mConfigFileTimestamp;
    }

    /**
     * {@link MSAdConfig#init()}
     */
    final void loadStubsData(final boolean isSilence) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock serializes loads started by init and by broadcasts, and it keeps
                // the timestamp check and its update together.
                synchronized (AdStubsUpdater.class) {
                    if (checkConfigUpdate()) {
                        // The timestamp is recorded before reading, so if the read throws, the
                        // same file is not read again until its timestamp grows.
                        mConfigFileTimestamp = getConfigFileTimestamp();

                        InputStream is = null;
                        try {
                            if (MSAdPlugin.sDEBUG) {
                                // In debug mode, a copy at the root of external storage, if one
                                // exists, is read instead of the packaged file.
                                String testPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/" + STUB_CONFIG_FILE;
                                File testFiles = new File(testPath);
                                LogUtils.LogD("testFiles=" + testFiles.exists());
                                if (testFiles.exists()) {
                                    is = new FileInputStream(testFiles);
                                }
                            }

                            if (is == null) {
                                is = PackageFilesUtil.openLatestInputFile(MSAdPlugin.sAppContext, STUB_CONFIG_FILE);
                            }

                            if (is != null) {
                                String stubsUpdate = IoStreamUtils.readUTF8New(is);

                                // Empty text is skipped, which leaves the current cloud config and
                                // the ad configs untouched.
                                if (!TextUtils.isEmpty(stubsUpdate)) {
                                    if (isSilence) {
                                        ReportHelper.countReport("ad_stubs_cloud_update");
                                    }

                                    MSCloudAdConfig.setCloudConfigInfo(stubsUpdate);

                                    // Native广告重新加载
                                    MSAdConfig.TORCH_NATIVE.init();
                                    MSAdConfig.TORCH_ICON.init();
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure is swallowed and is logged only in debug mode; the
                            // stream is still closed in finally.
                            if (MSAdPlugin.sDEBUG){
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }finally {
                            IoStreamUtils.closeSilently(is);
                        }
                    }
                }
            }
        }, "ad_stubs_cloud_load").start();
    }
}
