/*
 * Sends synchronous GET and form POST requests through one shared OkHttpClient. Each call reads
 * the whole response body into memory, closes the network response, and returns a copy backed by
 * those bytes. An HTTP error status still comes back as a Response, while network failures surface
 * as IOException.
 */
package com.qihoo360.mobilesafe.support;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp 的简单封装：同步 GET / 表单 POST。返回的 Response 已读完并缓存了响应体，调用方不必关闭。
 */
public class OKHttpHelper {

    /**
     * One client for all calls so its connection pool is shared: 15 s to connect, 30 s per read.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static Response doGet(String url) throws IOException {
        return doGet(url, null);
    }

    public static Response doGet(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    /** 参数按表单（application/x-www-form-urlencoded）提交 */
    public static Response doPost(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key or value are skipped instead of being sent.
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                // header() replaces any earlier value for the same name; null keys or values are
                // skipped.
                builder.header(e.getKey(), e.getValue());
            }
        }
    }

    private static Response execute(Request request) throws IOException {
        Response response = sClient.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // bytes() loads the entire body, so a very large response is held in memory at once.
            byte[] bytes = body == null ? new byte[0] : body.bytes();
            return response.newBuilder()
                    .body(ResponseBody.create(bytes, body == null ? null : body.contentType()))
                    .build();
        } finally {
            // Closing the original releases the connection; the returned copy no longer depends on
            // it.
            response.close();
        }
    }
}
