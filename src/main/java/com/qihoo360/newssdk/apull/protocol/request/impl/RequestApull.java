/*
 * Builds the protobuf RequestMessage for an ad request. Device and product fields come from
 * NewsSDK. The request fields inherited from the base class go into a JSON query, which is Base64
 * encoded and stored as bytes. Callers set the inherited fields and jsb before calling
 * getApullRequestMessage, because buildQuery reads them at that moment. getURI gives the ssp
 * request address.
 */
package com.qihoo360.newssdk.apull.protocol.request.impl;

import android.content.Context;
import android.util.Base64;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.NetUtil;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONObject;

/**
 * 商业化推广（apull 广告）请求：查询内容为 JSON，Base64 后放进 RequestMessage 的 commercial_promotion_query。
 */
public class RequestApull extends ApullRequestBase {
    private static final String COMBO_SUFFIX = "_ad";
    /**
     * Shared by every instance and never reset, so the first message built gets req_id 1 and the
     * next gets 2, across all instances.
     */
    private static int sCount = 0;

    // H5 页面带来的请求参数（H5NativeBridge），没有时为 null
    public JSONObject jsb;

    @Override
    public String getURI() {
        return ApullSdkConst.getAdSspRequestUrl();
    }

    public RequestMessage getApullRequestMessage(Context context) {
        RequestMessage.Builder builder = RequestMessage.newBuilder();
        builder.setReq_id(++sCount);
        builder.setMid(NewsSDK.getMid());
        builder.setImei(NewsSDK.getImei());
        builder.setImsi(NewsSDK.getImsi());
        builder.setSim_id(0);
        builder.setProduct(NewsSDK.getProduct());
        // The suffix is appended to the SDK combo, so a combo of abc is sent as abc_ad.
        builder.setCombo(NewsSDK.getCombo() + COMBO_SUFFIX);
        builder.setUv(1);
        builder.setClient_version(NewsSDK.getVersion());
        String query = buildQuery(context).toString();
        // NO_WRAP keeps the Base64 text on one line. What is stored is the UTF-8 bytes of that
        // Base64 text, not the raw JSON bytes.
        builder.setCommercial_promotion_query(ByteString.copyFromUtf8(Base64.encodeToString(query.getBytes(), Base64.NO_WRAP)));
        return builder.build();
    }

    /**
     * 查询 JSON：场景、来源场景、动作、渠道、条数、来源类型、网络类型和透传信息
     */
    JSONObject buildQuery(Context context) {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "apull_sdk_ver", ApullSdkConst.APULL_SDK_VER);
        JsonHelper.putStringJo(jo, "apull_ver", ApullSdkConst.APULL_VERSION);
        // Without scene data, all six page ids are left out of the query rather than sent as zero.
        if (sceneCommData != null) {
            JsonHelper.putIntJo(jo, "page_id", sceneCommData.scene);
            JsonHelper.putIntJo(jo, "sub_page_id", sceneCommData.subscene);
            JsonHelper.putIntJo(jo, "refer_page_id", sceneCommData.referScene);
            JsonHelper.putIntJo(jo, "refer_sub_page_id", sceneCommData.referSubscene);
            JsonHelper.putIntJo(jo, "root_page_id", sceneCommData.rootScene);
            JsonHelper.putIntJo(jo, "root_sub_page_id", sceneCommData.rootSubscene);
        }
        JsonHelper.putIntJo(jo, "action", action);
        JsonHelper.putIntJo(jo, "apull_action", apullAction);
        JsonHelper.putStringJo(jo, "channel", channel);
        JsonHelper.putIntJo(jo, "ad_num", count);
        JsonHelper.putIntJo(jo, "source_type", sourceType);
        JsonHelper.putStringJo(jo, "net", NetUtil.getNetTypeString(context));
        JsonHelper.putStringJo(jo, "pkg", NewsSDK.getPkgName());
        JsonHelper.putLongJo(jo, "ts", System.currentTimeMillis());
        // up_report and jsb are nested as JSON objects and are left out when null.
        if (upReport != null) {
            JsonHelper.putJsonObjectJo(jo, "up_report", upReport);
        }
        if (jsb != null) {
            JsonHelper.putJsonObjectJo(jo, "jsb", jsb);
        }
        return jo;
    }
}
