/*
 * Builds the endpoint and the JSON body of the personalized policy query that
 * RequestApullPolicyNetwork sends. getURI picks the test or production address from
 * NewsSDK.getMixAdPolicyTestEnv(), and getData gathers product, client and device fields plus a
 * Base64 strategy query.
 */
package com.qihoo360.newssdk.control.policy;

import android.util.Base64;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class RequestApullPolicy {

    public RequestApullPolicy() {
    }

    public String getURI() {
        if (NewsSDK.getMixAdPolicyTestEnv()) {
            // 测试环境地址
            return ApullSdkConst.getAdPolicyTestUrl();
        } else {
            // 线上环境地址
            return ApullSdkConst.getAdPolicyUrl();
        }
    }

    public String getData() {
        JSONObject joAll = new JSONObject();
        JsonHelper.putStringJo(joAll, "product", NewsSDK.getHulkProductInterface().getHulkProduct());
        JsonHelper.putStringJo(joAll, "combo", "cli_stgy");
        JsonHelper.putStringJo(joAll, "client_version", NewsSDK.getVersion());
        JsonHelper.putStringJo(joAll, "mid", NewsSDK.getMid());
        JsonHelper.putIntJo(joAll, "uv", 1);
        JsonHelper.putIntJo(joAll, "req_id", 1);
        // The strategy query is nested JSON, Base64-encoded and carried as a plain string value.
        JsonHelper.putStringJo(joAll, "client_strategy_query", buildStrategy());

        return joAll.toString();
    }

    private String buildStrategy() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "apull_sdk_version", NewsSDK.getApullSdkVersion());

        // NO_WRAP keeps the encoded text on one line; getBytes uses the platform default charset.
        return Base64.encodeToString(jo.toString().getBytes(), Base64.NO_WRAP);
    }
}
