/*
 * Keeps a bounded, lock-guarded history of request outcomes. add appends and trims the history to
 * the newest MAX_COUNT, and getBase64NetworkPerf drains the whole history into an encoded string,
 * so each record is reported at most once.
 */
package com.qihoo360.newssdk.protocol.network;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * 网络请求的耗时与结果统计，随策略请求（performance 参数）上报。只保留最近 MAX_COUNT 条。
 */
public class NetworkPerformance {

    /** 请求结果 */
    public static class NetworkPerf {
        public static final int HTTP_SUCCESS = 0;
        public static final int HTTP_FAIL = 1;
        public static final int HTTP_TIMEOUT = 2;
        public static final int HTTP_SUCCESS_NODATA = 3;

        public final long duration;
        public final int size;
        public final int result;

        NetworkPerf(long duration, int size, int result) {
            this.duration = duration;
            this.size = size;
            this.result = result;
        }
    }

    private static final int MAX_COUNT = 20;
    private static final LinkedList<NetworkPerf> sPerfs = new LinkedList<NetworkPerf>();

    /**
     * 记一次请求：耗时毫秒、数据大小、结果。
     */
    public static void add(long duration, int size, int result) {
        synchronized (sPerfs) {
            sPerfs.add(new NetworkPerf(duration, size, result));
            // After 25 adds without a drain only the last 20 remain; the oldest 5 have been
            // removed from the front.
            while (sPerfs.size() > MAX_COUNT) {
                sPerfs.removeFirst();
            }
        }
    }

    /**
     * 取出统计并清空，JSON 数组（每项 d 耗时、s 大小、r 结果）经 Base64（URL 安全、无换行）编码；
     * 没有统计时为空串。
     */
    public static String getBase64NetworkPerf() {
        JSONArray ja = new JSONArray();
        synchronized (sPerfs) {
            for (NetworkPerf p : sPerfs) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("d", p.duration);
                    jo.put("s", p.size);
                    jo.put("r", p.result);
                    ja.put(jo);
                } catch (Exception e) {
                }
            }
            // The history is cleared even if some records failed to serialize, so those records
            // are lost rather than retried.
            sPerfs.clear();
        }
        if (ja.length() == 0) {
            return "";
        }
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP leaves out line breaks, so the
        // result fits in one query parameter.
        return Base64.encodeToString(ja.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
