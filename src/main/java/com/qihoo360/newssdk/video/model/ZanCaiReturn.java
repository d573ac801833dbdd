/*
 * Wraps a reply with errno, errmsg and an integer data field. create returns null for null input
 * and otherwise uses 0 or "" for missing keys.
 */
package com.qihoo360.newssdk.video.model;

import org.json.JSONObject;

public class ZanCaiReturn {
    public int errno;
    public String errmsg;
    public int data;

    public static ZanCaiReturn create(JSONObject json) {
        if (null == json) {
            return null;
        }
        ZanCaiReturn ret = new ZanCaiReturn();
        ret.errno = json.optInt("errno");
        ret.errmsg = json.optString("errmsg");
        ret.data = json.optInt("data");
        return ret;
    }
}
