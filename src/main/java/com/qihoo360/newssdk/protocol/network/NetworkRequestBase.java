/*
 * Provides the shared machinery for every network request: a fixed pool of three threads that runs
 * all subclass work, and execute, which performs one blocking HTTP exchange and folds its outcome
 * into a Result. Subclasses store their submitted task in mTask from fetch, which lets cancel
 * reach it. execute never throws and reports failure through Result instead.
 */
package com.qihoo360.newssdk.protocol.network;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 新闻请求的网络基类：在共享线程池中执行，结果回调在工作线程。
 */
public abstract class NetworkRequestBase {
    public static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Static, so all request objects share these three threads; further submissions wait in the
     * pool's queue.
     */
    protected static final ExecutorService sExecutors = Executors.newFixedThreadPool(3);

    protected static final int CONNECT_TIMEOUT = 10000;
    protected static final int READ_TIMEOUT = 15000;

    /**
     * Null until fetch runs, and cancel does nothing before then; cancel(true) also requests an
     * interrupt of a running task.
     */
    protected Future<?> mTask;

    /** 一次请求的结果：内容（失败时为 null）和 NetworkPerf 结果 */
    protected static class Result {
        public String body;
        /**
         * Starts as HTTP_FAIL, so a non-2xx status or an unexpected exception needs no explicit
         * assignment.
         */
        public int perf = NetworkPerformance.NetworkPerf.HTTP_FAIL;
    }

    public abstract void fetch();

    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    /**
     * 发出请求并读取内容。post 为 null 时 GET，否则 POST 该内容。状态码不是 2xx 记为失败。
     */
    protected static Result execute(String uri, String cookie, byte[] post, String contentType) {
        Result result = new Result();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (post != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = conn.getOutputStream();
                out.write(post);
                out.close();
            }
            int code = conn.getResponseCode();
            // Only a 2xx status reads the body: 204 gives an empty string with HTTP_SUCCESS, while
            // 304 or 404 leaves body null and perf HTTP_FAIL.
            if (code >= 200 && code < 300) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                in.close();
                result.body = new String(bos.toByteArray(), "UTF-8");
                result.perf = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
            } else if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "http code " + code + " " + uri);
            }
        } catch (SocketTimeoutException e) {
            result.perf = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("NEWS_SDK_NETWORK", "" + e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
