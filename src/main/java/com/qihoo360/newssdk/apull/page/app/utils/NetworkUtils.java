package com.qihoo360.newssdk.apull.page.app.utils;

import android.content.Context;

import com.qihoo360.newssdk.utils.NetUtil;

import org.json.JSONObject;

/**
 * 详情页的接口请求：GET 一个地址并把返回解析成 JSON（HttpDataRequest）。
 */
public class NetworkUtils {

    /**
     * @param checkNetwork 为 true 时无网络直接返回 null，不发请求
     * @return 解析出的 JSON；无网络、请求失败或返回不是 JSON 时为 null
     */
    public static JSONObject get(Context context, String url, boolean checkNetwork) {
        if (checkNetwork && !NetUtil.isConnected(context)) {
            return null;
        }
        return HttpDataRequest.getJSONObjectByGet(url);
    }
}
