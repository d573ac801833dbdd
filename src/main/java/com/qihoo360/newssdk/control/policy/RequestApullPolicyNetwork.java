/*
 * Runs the personalized policy query on the executor inherited from ApullNetworkRequestBase and
 * passes the raw response text to a Listener. fetch submits fetchImpl and keeps the Future in
 * mTask so that cancel can stop it. fetchImpl posts the request body through ProtocolRequest,
 * labels the outcome as success, failure or timeout, records it with NetworkPerformance, and then
 * calls the listener on the executor thread, even when the response is null.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.utils.LogX;

public class RequestApullPolicyNetwork extends ApullNetworkRequestBase {

    private final Context mContext;
    private final RequestApullPolicy mRequest;
    private final Listener mListener;

    public RequestApullPolicyNetwork(Context context, RequestApullPolicy request, Listener listener) {
        // Only the application context is kept, so a fetch still queued or running does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
        mRequest = request;
        mListener = listener;
    }

    public void fetch() {
        // mTask is replaced on each call, so cancel reaches only the most recently submitted task.
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {
        long tsStart = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch begin:" + tsStart);
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch URI:" + mRequest.getURI());
        }

        String response = null;
        ProtocolRequest pcRequest = new ProtocolRequest(mRequest.getURI(), null, false);
        // Starts as HTTP_FAIL and becomes HTTP_SUCCESS once query returns without throwing.
        int performance = NetworkPerformance.NetworkPerf.HTTP_FAIL;
        try {
            if (ApullNetworkRequestBase.DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 1");
            }
            if (ApullNetworkRequestBase.DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork request" + mRequest.getData());
            }
            ProtocolRequest.CheckResult pcResult = pcRequest.query(mRequest.getData().getBytes());
            if (ApullNetworkRequestBase.DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 2");
            }
            if (ApullNetworkRequestBase.DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check checkResult=" + pcResult);
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check checkResult.mData=" + (pcResult != null ? pcResult.mData : null));
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 6 checkResult.mErrcode=" + (pcResult != null ? pcResult.mErrcode : null));
            }
            if (pcResult != null && pcResult.mData != null) {
                if (ApullNetworkRequestBase.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 3");
                    Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 6 checkResult.mErrcode=" + pcResult.mErrcode);
                }
                // response stays null when query returns no result or no data, and the listener
                // then receives null.
                response = new String(pcResult.mData);
                if (DEBUG) {
                    LogX.printLongLog("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork:", response);
                }
            }
            performance = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("NEWS_SDK_NETWORK", e.toString());
            }
        }
        // 失败且耗时超过 15 秒视为超时
        if (performance == NetworkPerformance.NetworkPerf.HTTP_FAIL && (System.currentTimeMillis() - tsStart >= 15000)) {
            performance = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
        }
        // Each fetch adds one sample of its elapsed time and outcome.
        NetworkPerformance.add(System.currentTimeMillis() - tsStart, 0, performance);
        if (ApullNetworkRequestBase.DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 5");
        }

        long tsEnd = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch end:" + tsEnd);
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch time:" + (tsEnd - tsStart));
        }

        // The listener gets the start and end timestamps in milliseconds; tsEnd is taken after the
        // performance sample is recorded.
        if (mListener != null) {
            mListener.onResponse(mContext, tsStart, tsEnd, mRequest, response, performance);
        }
    }

    /**
     * Does nothing before fetch has been called. cancel(true) interrupts a running task, and a
     * task that has not started never runs, so its listener is not called.
     */
    public void cancel() {
        if (mTask == null) {
            return;
        }
        mTask.cancel(true);
    }

    public interface Listener {
        void onResponse(Context context, long tsStart, long tsEnd, RequestApullPolicy request, String response, int networkPerfType);
    }
}
