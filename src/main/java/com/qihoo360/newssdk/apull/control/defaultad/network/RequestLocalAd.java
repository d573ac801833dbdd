/*
 * Builds the request for the ad policy service: the endpoint URL and a JSON body describing the
 * product, client version and device id. The body also carries a Base64-encoded strategy query
 * that names the SDK version. RequestLocalAdNetwork reads both getURI and getData.
 */
package com.qihoo360.newssdk.apull.control.defaultad.network;

import android.util.Base64;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class RequestLocalAd {

    /**
     * The SDK's test-environment flag picks between the test URL and the production URL.
     */
    public String getURI() {
        if(NewsSDK.getMixAdPolicyTestEnv()) {
            return ApullSdkConst.getAdPolicyTestUrl();
        } else {
            return ApullSdkConst.getAdPolicyUrl();
        }
    }

    public String getData() {
        JSONObject jsonObject = new JSONObject();

        // The product name gets an "_adlocal" suffix; uv and req_id below are always sent as 1.
        JsonHelper.putStringJo(jsonObject, "product"               , NewsSDK.getProduct() + "_adlocal");
        JsonHelper.putStringJo(jsonObject, "combo"                 , "cli_stgy"              );
        JsonHelper.putStringJo(jsonObject, "client_version"        , NewsSDK.getVersion());
        JsonHelper.putStringJo(jsonObject, "mid"                   , NewsSDK.getMid());
        JsonHelper.putIntJo(jsonObject, "uv", 1);
        JsonHelper.putIntJo(jsonObject, "req_id", 1);
        JsonHelper.putStringJo(jsonObject, "client_strategy_query" , buildStrategy());

        return jsonObject.toString();
    }

    /**
     * Wraps the SDK version in a small JSON object and Base64-encodes it. NO_WRAP keeps line
     * breaks out of the string value. getBytes uses the platform default charset.
     */
    private String buildStrategy() {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.putStringJo(jsonObject, "apull_sdk_version"   , NewsSDK.getApullSdkVersion());
        return Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
    }
}
