package com.qihoo360.newssdk.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.RequestBase;

/**
 * POST 请求，内容为 RequestBase.getPostData()（没有时为空内容）。回调规则与 NetworkHttpGet 相同。
 */
public class NetworkHttpPost extends NetworkRequestBase {

    public interface Listener {
        void onResponse(Context context, long startTime, long endTime, RequestBase request, String response, int networkPerfType);
    }

    private final Context mContext;
    private final RequestBase mRequest;
    private final Listener mListener;

    public NetworkHttpPost(Context context, RequestBase request, Listener listener) {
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
            Log.d("NEWS_SDK_NETWORK", "NetworkHttpPost URI:" + uri);
        }
        String data = mRequest.getPostData();
        byte[] body = data == null ? new byte[0] : data.getBytes();
        Result result = execute(uri, mRequest.getCookie(), body, "application/x-www-form-urlencoded");
        long end = System.currentTimeMillis();
        NetworkPerformance.add(end - start, result.body == null ? 0 : result.body.length(), result.perf);
        if (mListener != null) {
            mListener.onResponse(mContext, start, end, mRequest, result.body, result.perf);
        }
    }
}
