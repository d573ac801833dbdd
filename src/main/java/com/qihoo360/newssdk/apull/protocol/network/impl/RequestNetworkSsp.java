/*
 * Fetches a response string over the ProtocolRequest channel on the shared executor and hands it
 * to a Listener together with timing and a result code. fetchImpl gets the request from
 * IRequestCreater, serializes its RequestMessage and queries the URI. It parses a RespondMessage
 * from the reply and Base64-decodes the commercial promotion result into a string. It also records
 * the elapsed time and outcome in NetworkPerformance, except when no request could be created.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.apull.protocol.support.RespondMessage;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;

public class RequestNetworkSsp extends ApullNetworkRequestBase {
    private final IRequestCreater requestCreate;
    private final Listener mListener;
    /**
     * Created lazily and kept, so a second fetch on the same instance reuses the first request
     * without calling createRequest again.
     */
    private ApullRequestBase mRequest;
    private final Context mContext;
    /**
     * Read once at construction, so changes to the debug flag later do not affect this instance.
     */
    private boolean DEBUG = NewsSDK.isDebug();

    public RequestNetworkSsp(Context context, IRequestCreater requestCreate, Listener listener) {
        mContext = context.getApplicationContext();
        this.requestCreate = requestCreate;
        mListener = listener;
    }

    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {
        int resultCode = NetworkPerformance.NetworkPerf.HTTP_FAIL;
        String result = null;
        long startTime = System.currentTimeMillis();
        try {
            if (mRequest == null && requestCreate != null) {
                mRequest = requestCreate.createRequest();
            }
        } catch (Exception e) {
            if(DEBUG)e.printStackTrace();
        }
        // If no request could be created, the method returns before recording performance, after
        // telling the listener with a null request and HTTP_FAIL.
        if (mRequest == null) {
            if(DEBUG)Log.d("NEWS_SDK_NETWORK","RequestNetworkSsp request fail: request == null");
            if (mListener != null) {
                mListener.onResponse(mContext, startTime, System.currentTimeMillis(), null, null, resultCode);
            }
            return;
        }
        if(DEBUG)
        {
            Log.d("NEWS_SDK_NETWORK", "RequestNetworkSsp fetch begin:" + startTime);
            Log.d("NEWS_SDK_NETWORK", "RequestNetworkSsp fetch URI:" + mRequest.getURI());
        }
        try {
            // mRequest must be a RequestApull; a mismatch is caught below and reported as a
            // failure.
            RequestMessage requestMessage = ((RequestApull) mRequest).getApullRequestMessage(mContext);

            // A new ProtocolRequest is built for each fetch, unlike the report classes, which
            // share a static one.
            ProtocolRequest protocolRequest = new ProtocolRequest(mRequest.getURI(), null, false);
            ProtocolRequest.CheckResult protocolResult = protocolRequest.query(requestMessage.toByteArray());
            if (protocolResult != null && protocolResult.mData != null) {
                RespondMessage respond = RespondMessage.parseFrom(protocolResult.mData);
                if (respond.hasCommercial_promotion_result) {
                    byte[] promot = respond.commercial_promotion_result.toByteArray();
                    // The decoded bytes are turned into text with the platform default charset.
                    result = new String(Base64.decode(promot, Base64.NO_WRAP));
                    if (NewsSDK.isDebug())
                        Log.d("NEWS_SDK_NETWORK", "RequestNetworkSsp apullresponse:" + result);
                }
            }

            // Success only means nothing threw: an empty reply or one without a promotion result
            // still counts as HTTP_SUCCESS, and result stays null.
            resultCode = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
        } catch (Exception e) {
            if(DEBUG)e.printStackTrace();
        }
        if (resultCode == NetworkPerformance.NetworkPerf.HTTP_FAIL) {
            long current = System.currentTimeMillis();
            long delta = current - startTime;
            // A failure counts as a timeout once 15000 ms have passed: failing after 16000 ms
            // records HTTP_TIMEOUT, while failing after 3000 ms stays HTTP_FAIL.
            if (delta >= 15000) {
                resultCode = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
            }
        }
        NetworkPerformance.add(System.currentTimeMillis() - startTime, 0, resultCode);
        long endTime = System.currentTimeMillis();
        if(DEBUG)
        {
            Log.d("NEWS_SDK_NETWORK", "RequestNetworkSsp fetch end:" + endTime);
            Log.d("NEWS_SDK_NETWORK","RequestNetworkSsp fetch time:"+(endTime -startTime));
        }
        if (mListener != null) {
            mListener.onResponse(mContext, startTime, endTime, mRequest, result, resultCode);
        }
    }


    /**
     * Returning null or throwing both lead to the early onResponse with a null request and
     * HTTP_FAIL.
     */
    public interface IRequestCreater {
        ApullRequestBase createRequest();
    }

    /**
     * Called on the executor thread, so implementations must switch threads themselves before
     * touching UI.
     */
    public interface Listener {
        void onResponse(Context context, long startTime, long endTime, ApullRequestBase request, String result, int resultCode);
    }

    /**
     * Does nothing before fetch. cancel(true) interrupts a running fetch, and a task cancelled
     * before it starts never reaches the listener.
     */
    public void cancel() {
        if (mTask == null) {
            return;
        }
        mTask.cancel(true);
    }
}
