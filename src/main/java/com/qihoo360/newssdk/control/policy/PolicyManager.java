/*
 * Fetches ad policies from one of two server endpoints, chosen by NewsSDK.isSupportMixAdPolicy(),
 * and hands the parsed Policy list to the caller's Listener. The mixed branch sends a
 * RequestApullPolicy through RequestApullPolicyNetwork, which runs on an executor, and decodes the
 * Base64-wrapped JSON answer here. The other branch issues a GET for RequestNewssdkPolicy and
 * leaves parsing to PolicySimple.createList.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.Base64;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import java.util.List;

import org.json.JSONObject;

public class PolicyManager {

    /**
     * Receives the parsed policies and the network performance code that the fetch reported.
     */
    public interface Listener {
        void onResponse(List<Policy> policyList, int networkPerfType);
    }

    /**
     * A null listener is allowed: the request is still sent, but its result is dropped.
     */
    public static void requestPolicy(Context context, final Listener listener) {
        if (NewsSDK.isSupportMixAdPolicy()) {
            // 拉取个性化策略
            RequestApullPolicy request = new RequestApullPolicy();
            RequestApullPolicyNetwork network = new RequestApullPolicyNetwork(context, request, new RequestApullPolicyNetwork.Listener() {
                @Override
                public void onResponse(Context context, long startTime, long endTime, RequestApullPolicy request, String response, int networkPerfType) {
                    // client_strategy_result 为 Base64 编码的 JSON
                    try {
                        JSONObject joAll = new JSONObject(response);
                        // A nonzero error_code skips the listener, and so does any exception from
                        // a malformed response, bad Base64 or bad inner JSON, because the empty
                        // catch swallows it; in these cases the caller gets no callback at all.
                        if (joAll.optInt("error_code") == 0) {
                            String client_strategy_result = joAll.optString("client_strategy_result");
                            // The answer is unwrapped in layers: the decoded text is JSON whose
                            // data field is itself a JSON string, which is parsed again to reach
                            // the policys array.
                            String dataStr = new String(Base64.decode(client_strategy_result, Base64.NO_WRAP));
                            JSONObject joGet = new JSONObject(dataStr);
                            String strData = joGet.optString("data");
                            JSONObject joData = new JSONObject(strData);
                            List<Policy> datas = Policy.createList(joData.optJSONArray("policys"));
                            if (listener != null) {
                                listener.onResponse(datas, networkPerfType);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            network.fetch();
        } else {
            // 拉取统一策略 newssdk
            RequestNewssdkPolicy request = new RequestNewssdkPolicy();
            // 走 get 请求
            NetworkHttpGet network = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long startTime, long endTime, RequestBase request, String response, int networkPerfType) {
                    // Unlike the mixed branch, this one calls a non-null listener even when
                    // parsing fails, with an empty list, because PolicySimple.createList catches
                    // its own errors.
                    if (listener != null) {
                        List<Policy> datas = PolicySimple.createList(response);
                        listener.onResponse(datas, networkPerfType);
                    }
                }
            });
            network.fetch();
        }
    }
}
