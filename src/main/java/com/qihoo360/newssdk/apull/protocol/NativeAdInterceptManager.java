/*
 * Resolves the real download link for a GDT download ad. It fetches the default item's click URL,
 * parses the JSON reply, and writes the returned clickid and dstlink back into that item.
 * doIntercept returns a one-entry map from package name to link. It returns null on any missing
 * input, a non-zero ret, an empty dstlink or any exception. get is a blocking HTTP GET with a
 * 15-second limit on both connect and read, so callers must stay off the UI thread.
 */
package com.qihoo360.newssdk.apull.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.export.support.SceneCommData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广点通下载类广告在下载前先请求点击地址，由返回的 {"ret":0,"data":{"clickid":..,"dstlink":..}}
 * 得到真正的下载地址和上报用的 clickid。需在非 UI 线程调用。
 */
public class NativeAdInterceptManager {
    private static final String TAG = "NativeAdIntercept";
    /**
     * Milliseconds, applied to both the connect timeout and the read timeout in get.
     */
    private static final int TIMEOUT = 15000;

    /**
     * @return 包名到下载地址的映射；请求失败或返回不可用时为 null
     */
    public static Map<String, String> doIntercept(Context context, SceneCommData sceneCommData, TemplateGdt template) {
        if (template == null) {
            return null;
        }
        ApullGdtItem item = template.getDefaultItem();
        if (item == null) {
            return null;
        }
        String clickUrl = item.getReportUrl4Click(null);
        // With no click URL there is nothing to resolve, so it returns null without touching the
        // network.
        if (TextUtils.isEmpty(clickUrl)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(get(clickUrl));
            // A missing ret defaults to -1, so only an explicit 0 counts as success.
            if (jo.optInt("ret", -1) != 0) {
                return null;
            }
            JSONObject data = jo.optJSONObject("data");
            // If data is absent, dstlink stays null and the emptiness check below rejects the
            // reply.
            String dstlink = data == null ? null : data.optString("dstlink");
            if (TextUtils.isEmpty(dstlink)) {
                return null;
            }
            // The item is changed only after dstlink is validated, so a rejected reply leaves
            // clickid and downloadUrl as they were.
            item.clickid = data.optString("clickid");
            item.downloadUrl = dstlink;
            Map<String, String> map = new HashMap<String, String>();
            // The key is the item's pkgname as it stands; HashMap also accepts a null key.
            map.put(item.pkgname, dstlink);
            return map;
        } catch (Exception e) {
            if (NewsSDK.isDebug()) {
                Log.e(TAG, "doIntercept " + clickUrl, e);
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk is appended in
            // order.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs even when getInputStream throws, so the connection is always released.
            conn.disconnect();
        }
    }
}
