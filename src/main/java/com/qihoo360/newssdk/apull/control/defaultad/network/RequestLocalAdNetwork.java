/*
 * Runs one ad policy request off the caller's thread. fetch submits fetchImpl to the shared
 * executor from the base class. fetchImpl posts the request body from RequestLocalAd, classifies
 * the outcome as success, failure or timeout, and records the timing in NetworkPerformance. It
 * then hands the raw response text to the Listener. cancel interrupts a pending or running task.
 */
package com.qihoo360.newssdk.apull.control.defaultad.network;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.video.net.Logger;

public class RequestLocalAdNetwork extends ApullNetworkRequestBase {

    private final RequestLocalAd mRequest;
    private final Context mContext;
    private final Listener mListener;

    /**
     * Keeps the application context rather than the given one, so a long-running request holds no
     * reference to an Activity.
     */
    public RequestLocalAdNetwork(Context context, RequestLocalAd request, Listener listener) {
        mContext = context.getApplicationContext();
        mRequest = request;
        mListener = listener;
    }

    /**
     * Stores the Future in mTask so that cancel can reach it later.
     */
    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    /**
     * Runs on the executor thread, and so does the listener callback at the end.
     */
    final void fetchImpl() {
        long startTs = System.currentTimeMillis();
        String URI = mRequest.getURI();
        String requestData = mRequest.getData();
        Logger.d("NEWS_SDK_NETWORK", "RequestLocalAdNetwork fetch begin:" + startTs);
        Logger.d("NEWS_SDK_NETWORK", "RequestLocalAdNetwork fetch URI:" + URI);
        Logger.d("NEWS_SDK_NETWORK", "RequestLocalAdNetwork fetch requestData:" + requestData);
        String result = null;
        ProtocolRequest request = new ProtocolRequest(URI, null, false);
        ProtocolRequest.CheckResult ret;
        // Starts as failure. It becomes success as soon as query returns without throwing, even
        // when the response or its data is null; in that case result stays null.
        int status = NetworkPerformance.NetworkPerf.HTTP_FAIL;
        try {
            ret = request.query(requestData.getBytes());
            if (ret != null && ret.mData != null) {
                result = new String(ret.mData);
                if (NewsSDK.isDebug()) {
                    Log.d("NEWS_SDK_NETWORK", "RequestLocalAdNetwork:" + result);
                }
            }
            status = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
        } catch (Exception e) {
            if (NewsSDK.isDebug()) {
                Log.e("NEWS_SDK_NETWORK", e.toString());
            }
        }
        // A failure is reclassified as a timeout when 15 seconds or more have passed. For example,
        // an exception after 16 000 ms reports HTTP_TIMEOUT, while one after 2 000 ms stays
        // HTTP_FAIL.
        if (status == NetworkPerformance.NetworkPerf.HTTP_FAIL) {
            long cost = System.currentTimeMillis() - startTs;
            if (cost >= 15 * 1000) {
                status = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
            }
        }
        NetworkPerformance.add(System.currentTimeMillis() - startTs, 0, status);
        long endTs = System.currentTimeMillis();
        Logger.d("NEWS_SDK_NETWORK", "RequestLocalAdNetwork fetch end:" + endTs);
        Logger.d("NEWS_SDK_NETWORK", "RequestLocalAdNetwork fetch time:" + (endTs - startTs));
        // The listener gets a null backData whenever there was no response body, so callers must
        // handle null.
        if(mListener != null) {
            mListener.onResponse(mContext, startTs, endTs, mRequest, result, status);
        }
    }

    /**
     * Does nothing if fetch was never called. cancel(true) interrupts the worker thread if the
     * task is already running.
     */
    public void cancel() {
        if (mTask == null) {
            return;
        }
        mTask.cancel(true);
    }

    public static interface Listener {
        void onResponse(Context context, long startTs, long endTs, RequestLocalAd request, String backData, int status);
    }
}
