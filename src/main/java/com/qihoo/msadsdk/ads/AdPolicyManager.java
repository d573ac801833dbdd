/*
 * Fetches the ad strategy config and stores it as the stub config file. requestAdData enforces an
 * hourly throttle through a SharedPreferences timestamp, then schedules requestPolicy.
 * requestPolicy sends an AdCloudPolicy request and unwraps the response. If the version is newer
 * than the stored one from getCurrentVersion, it writes the response to tmp.dat. replaceDataFile
 * then swaps it in with a .bak fallback, and a permission-restricted broadcast announces the
 * update.
 */
package com.qihoo.msadsdk.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.config.AdStubsUpdater;
import com.qihoo.msadsdk.utils.IoStreamUtils;
import com.qihoo.msadsdk.utils.PackageFilesUtil;
import com.qihoo360.newssdk.control.policy.RequestApullPolicy;
import com.qihoo360.newssdk.control.policy.RequestApullPolicyNetwork;
import com.qihoo360.newssdk.utils.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 策略的入口
 */
public class AdPolicyManager {
    private final static String TAG = "AdPolicyManager";

    public final static String ACTION_AD_POLICY_DOWNLOADED = "ACTION_AD_POLICY_DOWNLOADED";

    private final static String TMP_FILE_SUFFIX = ".bak";

    /**
     * Preferences file holding the time of the last request attempt, read and written only by
     * requestAdData.
     */
    private static final String PREF_MS_AD_SDK_UPDATE = "ms_ad_sdk_update";
    private static final String KEY_QCONF_LAST_UPDATE_TIME = "qconf_last_update_time";

    public static void requestAdData(final Context context) {
        String productKey = MSAdPlugin.sProdectKey.get(MSAdPlugin.sAppContext.getPackageName());
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "requestPolicy product " + productKey);
        }
        // Nothing is scheduled when MSAdPlugin.sProdectKey has no key for the host package.
        if (TextUtils.isEmpty(productKey)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREF_MS_AD_SDK_UPDATE, 0);
        if (preferences == null) {
            return;
        }
        long lastUpdateTime = preferences.getLong(KEY_QCONF_LAST_UPDATE_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // Skips when less than 3,600,000 ms (one hour) separates now from the stored time.
        // Math.abs also covers a clock moved backwards: stored 10:00, now 09:30, gap 30 min, so
        // the call is skipped.
        if (Math.abs(currentTime - lastUpdateTime) < 3600 * 1000) {
            return;
        }

        // The time is saved before the fetch runs, so a failed or empty response still blocks
        // another attempt for an hour.
        lastUpdateTime = currentTime;
        preferences.edit().putLong(KEY_QCONF_LAST_UPDATE_TIME, lastUpdateTime).apply();

        // The fetch goes through Tasks.postDelayed2Thread with a 5000 ms delay instead of running
        // on the caller's thread.
        Tasks.postDelayed2Thread(new Runnable() {
            @Override
            public void run() {
                requestPolicy(context);
            }
        }, 5000);
    }

    /**
     * Has no throttle of its own; AdProductManager calls it directly after a product config update
     * when forceUpdate is set. The result arrives in the listener given to
     * RequestApullPolicyNetwork, and fetch() starts the request.
     */
    public static void requestPolicy(final Context context) {
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "requestPolicy");
        }

        AdCloudPolicy policy = new AdCloudPolicy();
        RequestApullPolicyNetwork network = new RequestApullPolicyNetwork(context, policy, new RequestApullPolicyNetwork.Listener() {
            @Override
            public void onResponse(Context responseContext, long requestTime, long responseTime, RequestApullPolicy policy, String responseStr, int extend) {
                try {
                    if (MSAdPlugin.sDEBUG) {
                        Log.d(TAG, "responseStr = " + responseStr);
                    }

                    if (TextUtils.isEmpty(responseStr)) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(responseStr);
                    // optInt gives 0 when error_code is absent, so such a response is handled as
                    // success.
                    int errorCode = jsonObject.optInt("error_code");
                    if (errorCode == 0) {
                        String strategyEncode = jsonObject.optString("client_strategy_result");
                        // The payload is wrapped twice: client_strategy_result is Base64 of a JSON
                        // object whose "data" field is itself a JSON string. Only that inner
                        // string is saved.
                        String strategy = new String(Base64.decode(strategyEncode, Base64.NO_WRAP));
                        JSONObject strategyJsonObject = new JSONObject(strategy);
                        String strategyDecode = strategyJsonObject.optString("data");
                        JSONObject jsonData = new JSONObject(strategyDecode);
                        if (MSAdPlugin.sDEBUG) {
                            Log.d(TAG, "json version = " + jsonData.optInt("v", 0) + ", currentVersion = " + getCurrentVersion(context));
                            Log.d(TAG, "json = " + jsonData);
                        }

                        // Only a strictly higher "v" is saved: with stored 3, server 3 is ignored
                        // and server 4 is written. A missing "v" reads as 0 and never wins, since
                        // getCurrentVersion returns at least 0.
                        if (jsonData.optInt("v", 0) > getCurrentVersion(context)) {
                            String tmpPath = context.getApplicationContext().getFilesDir().getAbsolutePath()
                                    + File.separator + "tmp.dat";
                            File tmpFile = new File(tmpPath);
                            boolean isDeleteSuccess = true;
                            // If an existing tmp.dat cannot be deleted, this update is dropped.
                            if (tmpFile.exists() && tmpFile.isFile()) {
                                isDeleteSuccess = tmpFile.delete();
                            }
                            if (isDeleteSuccess) {
                                FileWriter fileWriter = null;
                                try {
                                    fileWriter = new FileWriter(tmpFile);
                                    fileWriter.write(strategyDecode);
                                    // Flushed so the text is complete before replaceDataFile
                                    // renames the file.
                                    fileWriter.flush();

                                    if (replaceDataFile(tmpFile, context)) {
                                        if (MSAdPlugin.sDEBUG) {
                                            Log.d(TAG, "sending broadcast");
                                        }
                                        // The permission string is built from the host package
                                        // name, so only receivers holding that permission get the
                                        // broadcast.
                                        context.getApplicationContext()
                                                .sendBroadcast(new Intent(ACTION_AD_POLICY_DOWNLOADED),
                                                        MSAdPlugin.sAppContext.getPackageName() + ".permission.receive_ACTION_V5_UPDATE");
                                    } else {
                                        if (MSAdPlugin.sDEBUG) {
                                            Log.d(TAG, "replace failed. return");
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    IoUtils.closeSilently(fileWriter);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        network.fetch();
    }

    /**
     * Moves an existing config to its name plus ".bak", deleting an older .bak first, then renames
     * newFile onto the config path. On success it records the file's timestamp through
     * PackageFilesUtil. If the rename fails, the .bak is renamed back so the previous config
     * stays. Returns false on rename failure or on an exception thrown before result is set.
     */
    static boolean replaceDataFile(File newFile, Context context) {
        boolean result = false;
        try {
            File filesDirectory = context.getApplicationContext().getFilesDir();
            String configPath = filesDirectory.getAbsolutePath() + File.separator + AdStubsUpdater.STUB_CONFIG_FILE;
            File configFile = new File(configPath);
            File backupFile = new File(configFile.getAbsolutePath() + TMP_FILE_SUFFIX);
            if (configFile.exists() && configFile.isFile()) {
                if (backupFile.exists() && backupFile.isFile()) {
                    backupFile.delete();
                }
                configFile.renameTo(backupFile);

            }
            if (newFile.renameTo(configFile)) {
                result = true;

                PackageFilesUtil.extractTimestampForFile(context, AdStubsUpdater.STUB_CONFIG_FILE);
            } else {
                if (backupFile.exists()) {
                    backupFile.renameTo(configFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads "v" from the latest stub config via PackageFilesUtil.openLatestInputFile. A missing
     * file, empty text, unparsable JSON or absent field all give 0.
     */
    static int getCurrentVersion(Context context) {
        int v = 0;
        InputStream stream = null;
        try {
            stream = PackageFilesUtil.openLatestInputFile(context.getApplicationContext(), AdStubsUpdater.STUB_CONFIG_FILE);
            if (stream != null) {
                String data = IoStreamUtils.readUTF8New(stream);
                if (TextUtils.isEmpty(data)) {
                    return v;
                }

                JSONObject jsonObject = new JSONObject(data);
                // 非正数的版本号按 0 处理
                v = Math.max(jsonObject.optInt("v", 0), 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeSilently(stream);
        }
        return v;
    }
}
