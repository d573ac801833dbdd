/*
 * Runs one request on the shared pool: fetch hands fetchImpl to the executor, and fetchImpl times
 * the exchange, records it in NetworkPerformance and then calls the listener. send is the only
 * step that differs between GET and POST, which is why NetworkHttpPost overrides just that method.
 */
package com.qihoo360.newssdk.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.RequestBase;

/**
 * GET 请求。listener 在工作线程里被调用一次；失败时内容为 null，状态为 HTTP_FAIL 或 HTTP_TIMEOUT。
 */
public class NetworkHttpGet extends NetworkRequestBase {

    public interface Listener {
        void onResponse(Context context, long startTime, long endTime, RequestBase request, String response, int networkPerfType);
    }

    private final Context mContext;
    final RequestBase mRequest;
    private final Listener mListener;

    public NetworkHttpGet(Context context, RequestBase request, Listener listener) {
        // Only the application context is kept, so a passed Activity is not held by the pending
        // task.
        mContext = context == null ? null : context.getApplicationContext();
        mRequest = request;
        mListener = listener;
    }

    @Override
    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {
        long start = System.currentTimeMillis();
        String uri = mRequest.getURI();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", getClass().getSimpleName() + " URI:" + uri);
        }
        Result result = send(uri);
        long end = System.currentTimeMillis();
        // The recorded size is the body's length in characters, 0 on failure, and the measured
        // time also covers building the URI.
        NetworkPerformance.add(end - start, result.body == null ? 0 : result.body.length(), result.perf);
        if (mListener != null) {
            mListener.onResponse(mContext, start, end, mRequest, result.body, result.perf);
        }
    }

    /**
     * 发出请求；NetworkHttpPost 改为 POST
     */
    Result send(String uri) {
        return execute(uri, mRequest.getCookie(), null, null);
    }
}
