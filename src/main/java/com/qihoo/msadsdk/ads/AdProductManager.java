/*
 * Keeps the product config in ad_cloud_config.json: a map of product keys to product paths plus a
 * list of paths shown in landscape. requestAdData starts a thread that runs requestPolicy.
 * requestPolicy sends a ProductCloudPolicy request and unwraps the Base64
 * "client_strategy_result". It saves the inner "data" string only when its "v" beats
 * getCurrentVersion, going through tmp.dat and replaceDataFile with a .bak fallback. With
 * forceUpdate it also re-fetches the ad strategy and broadcasts. parseProductConfig reads the
 * saved file back into the caller's collections.
 */
package com.qihoo.msadsdk.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.utils.IoStreamUtils;
import com.qihoo.msadsdk.utils.PackageFilesUtil;
import com.qihoo360.newssdk.control.policy.RequestApullPolicy;
import com.qihoo360.newssdk.control.policy.RequestApullPolicyNetwork;
import com.qihoo360.newssdk.utils.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品列表和横竖屏模式的
 */
public class AdProductManager {
    private static final String TAG = "Product";

    /**
     * Sent after a successful product config update, and only when forceUpdate is true.
     */
    public final static String ACTION_PRODUCT_POLICY_DOWNLOADED = "ACTION_PRODUCT_POLICY_DOWNLOADED";

    //存在的本地的文件名称
    private static String STUB_CONFIG_FILE = "ad_cloud_config.json";

    //存在的本地的文件名称后缀
    private final static String TMP_FILE_SUFFIX = ".bak";

    /**
     * 在新线程中请求产品配置（产品路径和横屏列表）
     *
     * @param context       上下文
     * @param forceUpdate 更新成功后是否同时请求广告策略并发送广播
     */
    public static void requestAdData(final Context context, final boolean forceUpdate) {
        // Unlike AdPolicyManager.requestAdData, there is no product-key check or hourly throttle
        // here; each call starts a new thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                requestPolicy(context, forceUpdate);
            }
        }.start();
    }

    /**
     * 解析本地保存的产品配置和横竖屏模式
     *
     * @param productActivitys 所有产品的 activity
     * @param hsIsLandscape    哪些是横屏模式
     */
    public static void parseProductConfig(HashMap<String, String> productActivitys, HashSet<String> hsIsLandscape) {
        // Entries are added to the caller's collections, which are not cleared first; an existing
        // key with a new path is overwritten. On any read or parse error, the error is logged in
        // debug mode and whatever was added before the failure is kept.
        InputStream stream = null;
        try {
            stream = PackageFilesUtil.openLatestInputFile(MSAdPlugin.sAppContext, STUB_CONFIG_FILE);
            if (stream != null) {
                String data = IoStreamUtils.readUTF8New(stream);

                if (MSAdPlugin.sDEBUG) {
                    Log.d(TAG, "parseProductConfig latest product config \n" + data);
                }

                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    // "product_keys" maps product key to product path: {"k1":"p1","k2":""} puts
                    // k1→p1 and skips k2 because its path is empty.
                    JSONObject jsonObjectProductInfo = jsonObject.optJSONObject("product_keys");
                    if (null != jsonObjectProductInfo) {
                        Iterator<String> strings = jsonObjectProductInfo.keys();
                        while (null != strings && strings.hasNext()) {
                            String productkey = strings.next();
                            if (TextUtils.isEmpty(productkey)) {
                                continue;
                            }
                            String productPath = jsonObjectProductInfo.optString(productkey);
                            if (TextUtils.isEmpty(productPath)) {
                                continue;
                            }

                            productActivitys.put(productkey, productPath);
                        }
                    }

                    // "landscape" is an array of product paths; each element is added to the set
                    // as a string.
                    JSONArray jsonObjectOrientation = jsonObject.optJSONArray("landscape");
                    if (null != jsonObjectOrientation) {
                        int len = jsonObjectOrientation.length();
                        for (int i = 0; i < len; i++) {
                            String productPath = jsonObjectOrientation.optString(i);
                            hsIsLandscape.add(productPath);
                        }
                    }

                    if (MSAdPlugin.sDEBUG) {
                        Log.d(TAG, "parseProductConfig result \n productinfos " + productActivitys + "  \n landscape " + hsIsLandscape);
                    }
                }
            }
        } catch (Throwable e) {
            if (MSAdPlugin.sDEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        } finally {
            IoStreamUtils.closeSilently(stream);
        }
    }

    /**
     * Follows the same steps as AdPolicyManager.requestPolicy, but uses ProductCloudPolicy and
     * this class's config file and version.
     */
    static void requestPolicy(final Context context, final boolean forceUpdate) {
        ProductCloudPolicy policy = new ProductCloudPolicy();
        if (MSAdPlugin.sDEBUG) {
            Log.d(TAG, "requestProductPolicy " + policy.getURI());
        }
        RequestApullPolicyNetwork network = new RequestApullPolicyNetwork(context, policy, new RequestApullPolicyNetwork.Listener() {
            @Override
            public void onResponse(Context responseContext, long requestTime, long responseTime, RequestApullPolicy policy, String responseStr, int extend) {
                try {
                    if (MSAdPlugin.sDEBUG) {
                        Log.d(TAG, "requestProductPolicy responseStr = " + responseStr);
                    }

                    if (TextUtils.isEmpty(responseStr)) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(responseStr);
                    int errorCode = jsonObject.optInt("error_code");
                    if (MSAdPlugin.sDEBUG) {
                        Log.d(TAG, "requestProductPolicy errorCode = " + errorCode);
                    }

                    if (errorCode == 0) {
                        String strategyEncode = jsonObject.optString("client_strategy_result");
                        // client_strategy_result is Base64 of a JSON object whose "data" field
                        // holds the config JSON as a string; only that inner string is written to
                        // disk.
                        String strategy = new String(Base64.decode(strategyEncode, Base64.NO_WRAP));
                        JSONObject strategyJsonObject = new JSONObject(strategy);
                        String strategyDecode = strategyJsonObject.optString("data");
                        JSONObject jsonData = new JSONObject(strategyDecode);

                        if (MSAdPlugin.sDEBUG) {
                            Log.d(TAG, "requestProductPolicy json version = " + jsonData.optInt("v", 0) + ", currentVersion = " + getCurrentVersion(context));
                            Log.d(TAG, "requestProductPolicy json = " + jsonData);
                        }
                        // Only a strictly higher "v" is saved: stored 5 and server 5 does nothing,
                        // server 6 is written. A missing "v" reads as 0 and never beats the stored
                        // value, which is at least 0.
                        if (jsonData.optInt("v", 0) > getCurrentVersion(context)) {
                            String tmpPath = context.getApplicationContext().getFilesDir().getAbsolutePath()
                                    + File.separator + "tmp.dat";
                            File tmpFile = new File(tmpPath);
                            boolean isDeleteSuccess = true;

                            if (tmpFile.exists() && tmpFile.isFile()) {
                                // If an existing tmp.dat cannot be deleted, the update is dropped.
                                isDeleteSuccess = tmpFile.delete();
                            }

                            if (isDeleteSuccess) {
                                FileWriter fileWriter = null;
                                try {
                                    fileWriter = new FileWriter(tmpFile);
                                    fileWriter.write(strategyDecode);
                                    // Flushed so the full text is on disk before the rename in
                                    // replaceDataFile; the writer is closed only in finally.
                                    fileWriter.flush();

                                    if (replaceDataFile(tmpFile, context)) {
                                        if (MSAdPlugin.sDEBUG) {
                                            String sDebugInfo = " requestProductPolicy  update product forceUpdate " + forceUpdate;
                                            Log.d(TAG, sDebugInfo);
                                        }

                                        // With forceUpdate, the ad strategy is fetched at once
                                        // through AdPolicyManager.requestPolicy, which skips its
                                        // hourly throttle, and then the broadcast goes out.
                                        // Without it, the new file is only saved for the next
                                        // parseProductConfig.
                                        if (forceUpdate) {
                                            AdPolicyManager.requestPolicy(context);

                                            context.getApplicationContext()
                                                    .sendBroadcast(new Intent(ACTION_PRODUCT_POLICY_DOWNLOADED),
                                                            MSAdPlugin.sAppContext.getPackageName() + ".permission.receive_ACTION_V5_UPDATE");
                                        }
                                    } else {
                                        if (MSAdPlugin.sDEBUG) {
                                            Log.d(TAG, "requestProductPolicy replace failed. return");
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
     * Moves an existing ad_cloud_config.json to the same name plus ".bak", deleting an older .bak
     * first, then renames newFile onto the config path. If that rename fails, the .bak is renamed
     * back so the old config stays.
     */
    static boolean replaceDataFile(File newFile, Context context) {
        boolean result = false;
        try {
            File filesDirectory = context.getApplicationContext().getFilesDir();
            String configPath = filesDirectory.getAbsolutePath() + File.separator + STUB_CONFIG_FILE;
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
                // result is already true here, so an exception from this call still reports
                // success.
                PackageFilesUtil.extractTimestampForFile(context, STUB_CONFIG_FILE);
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
     * Reads "v" from the latest ad_cloud_config.json via PackageFilesUtil.openLatestInputFile. A
     * missing file, empty text, unparsable JSON or absent field all give 0.
     */
    static int getCurrentVersion(Context context) {
        int v = 0;
        InputStream stream = null;
        try {
            stream = PackageFilesUtil.openLatestInputFile(context.getApplicationContext(), STUB_CONFIG_FILE);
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
