/*
 * Holds an access token together with its lifetime and creation time, both in seconds, as
 * RequestTtNews compares them.
 */
package com.qihoo360.newssdk.tt.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenModel {
    public String accessToken = "";
    public long expiresIn;
    public long createTime;

    /**
     * Missing keys give "" or 0, so an expiresIn of 0 makes the token count as expired once its
     * createTime is reached; unparsable text returns null.
     */
    public static TokenModel createToken(String tokenStr){
        try {
            JSONObject json = new JSONObject(tokenStr);
            TokenModel tokenModel = new TokenModel();
            tokenModel.accessToken = json.optString("access_token");
            tokenModel.expiresIn = json.optLong("expires_in");
            tokenModel.createTime = json.optLong("createTime");
            return tokenModel;
        }catch (Exception e){
        }
        return null;
    }

    public String getTokenStr(){
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("expiresIn", expiresIn);
            json.put("createTime", createTime);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
