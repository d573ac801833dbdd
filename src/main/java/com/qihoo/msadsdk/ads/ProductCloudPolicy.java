/*
 * Builds the request sent to the ad policy endpoint. The URL comes from ApullSdkConst. The body is
 * a JSON object with fixed product, combo, version, uv and req_id values, the device mid from
 * NewsSDK, and a nested strategy query.
 */
package com.qihoo.msadsdk.ads;

import android.util.Base64;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.control.policy.RequestApullPolicy;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

class ProductCloudPolicy extends RequestApullPolicy {

    @Override
    public String getURI() {
        return ApullSdkConst.getAdPolicyUrl();
    }

    @Override
    public String getData() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "product", "gamesdk");
        JsonHelper.putStringJo(jo, "combo", "cli_stgy");
        JsonHelper.putStringJo(jo, "client_version", getVersion());
        JsonHelper.putStringJo(jo, "mid", NewsSDK.getMid());
        JsonHelper.putIntJo(jo, "uv", 1);
        JsonHelper.putIntJo(jo, "req_id", 1);
        JsonHelper.putStringJo(jo, "client_strategy_query", buildStrategy());
        return jo.toString();
    }

    /**
     * Wraps the SDK version in its own JSON object and Base64-encodes it. NO_WRAP keeps the result
     * free of line breaks, so it fits into one JSON string field.
     */
    private String buildStrategy() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "apull_sdk_version", NewsSDK.getApullSdkVersion());
        return Base64.encodeToString(jo.toString().getBytes(), Base64.NO_WRAP);
    }

    private String getVersion() {
        return "1.0.0.1001";
    }
}
