/*
 * Describes the ad strategy request for the policy network layer. getURI gives the endpoint from
 * ApullSdkConst. getData builds the JSON body from the host package's product key, the fixed combo
 * "cli_stgy", a constant client version, the mid and a Base64-wrapped strategy query.
 */
package com.qihoo.msadsdk.ads;

import android.util.Base64;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.control.policy.RequestApullPolicy;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 获取广告策略 data 的入口
 */
class AdCloudPolicy extends RequestApullPolicy {

    @Override
    public String getURI() {
        return ApullSdkConst.getAdPolicyUrl();
    }

    @Override
    public String getData() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "product", MSAdPlugin.sProdectKey.get(MSAdPlugin.sAppContext.getPackageName()));
        JsonHelper.putStringJo(jo, "combo", "cli_stgy");
        JsonHelper.putStringJo(jo, "client_version", getVersion());

        JsonHelper.putStringJo(jo, "mid", NewsSDK.getMid());
        JsonHelper.putIntJo(jo, "uv", 1);
        JsonHelper.putIntJo(jo, "req_id", 1);
        // buildStrategy returns Base64 text, so the nested query JSON travels as a single string
        // field.
        JsonHelper.putStringJo(jo, "client_strategy_query", buildStrategy());
        return jo.toString();
    }

    private String buildStrategy() {
        JSONObject joStrategy = new JSONObject();
        JsonHelper.putStringJo(joStrategy, "apull_sdk_version", NewsSDK.getApullSdkVersion());
        // NO_WRAP keeps the encoded text on one line, with no newline characters.
        return Base64.encodeToString(joStrategy.toString().getBytes(), Base64.NO_WRAP);
    }

    private String getVersion() {
        return "1.0.0.1001";
    }

}
