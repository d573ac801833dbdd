// Part of the stand-in for the Torch ad SDK (com.ak.torch, not served by any registry): what its
// classes share - the main-thread handler, the rule for an ad space without ads, the ads' URLs on
// the stand-in server's hosts, the apps of the ads handed out (by ad key) and their app status.
package com.ak.torch.common.base;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TorchSupport {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 没有广告：广告位 id 为空或全是空白。 */
    public static final int ERROR_NO_AD = 10001;
    /** 没有这个 key 的广告（下载时）。 */
    public static final int ERROR_UNKNOWN_AD = 10002;
    /** 下载失败。 */
    public static final int ERROR_DOWNLOAD = 10003;

    /** 应用状态：0 未下载，1 下载中，2 已下载，3 已安装。 */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_INSTALLED = 3;

    private static final int MAX_ADS = 200;

    /** 下载类广告安装包的大小（字节）：第 index 条是 APP_SIZE + index * 4 KiB，服务器按地址里的 size 给出这么大的文件。 */
    public static final int APP_SIZE = 64 * 1024;

    /** TorchAd.initSdk 给的 key，SDK 自己处理点击时用作下载的 appId。 */
    public static volatile String sAppKey = "";

    /** 发出去的下载类广告：key -> 应用信息。只留最近 MAX_ADS 条。 */
    private static final Map<String, JSONObject> sApps = new LinkedHashMap<String, JSONObject>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, JSONObject> eldest) {
            return size() > MAX_ADS;
        }
    };
    private static final Map<String, Integer> sStatusByKey = new HashMap<String, Integer>();
    private static final Map<String, Integer> sStatusByPackage = new HashMap<String, Integer>();

    private TorchSupport() {
    }

    public static boolean hasNoAd(String adSpaceId) {
        return TextUtils.isEmpty(adSpaceId) || adSpaceId.trim().length() == 0;
    }

    public static String imageUrl(String adSpaceId, int index, int width, int height) {
        return "http://p0.images.example/torch/" + Uri.encode(adSpaceId) + "/" + index + ".jpg?w=" + width + "&h=" + height;
    }

    public static String logoUrl(String adSpaceId, int index) {
        return "http://p0.images.example/torch/" + Uri.encode(adSpaceId) + "/" + index + "_logo.png";
    }

    public static String landingUrl(String adSpaceId, int index) {
        return "http://landing.ads.example/torch/" + Uri.encode(adSpaceId) + "/" + index;
    }

    /** 下载类广告的应用信息，按 key 记下，供 DownloadUtils 下载。 */
    public static JSONObject registerApp(String key, String adSpaceId, int index, String title) {
        String pkg = "com.example.ad.torch" + index + ".s" + adSpaceId.replaceAll("[^A-Za-z0-9]", "_").toLowerCase();
        int appSize = APP_SIZE + index * 4096;
        String apkUrl = "http://down.adsdk.example/apk/" + pkg + ".apk?size=" + appSize;
        JSONObject app = new JSONObject();
        try {
            app.put("path", apkUrl);
            app.put("app_pkg", pkg);
            app.put("app_name", title);
            app.put("app_md5", md5(apkUrl));
            app.put("app_vc", index + 1);
            app.put("app_size", appSize);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (sApps) {
            sApps.put(key, app);
        }
        return app;
    }

    public static JSONObject findApp(String key) {
        synchronized (sApps) {
            return key == null ? null : sApps.get(key);
        }
    }

    public static synchronized void setStatus(String key, String pkg, int status) {
        if (key != null) {
            sStatusByKey.put(key, status);
        }
        if (pkg != null) {
            sStatusByPackage.put(pkg, status);
        }
    }

    /** 先按广告 key 查，没有再按包名查（宿主自己下载时按包名报给 SDK）。 */
    public static synchronized int getStatus(String key, String pkg) {
        Integer status = key == null ? null : sStatusByKey.get(key);
        if (status == null && pkg != null) {
            status = sStatusByPackage.get(pkg);
        }
        return status == null ? STATUS_IDLE : status;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
