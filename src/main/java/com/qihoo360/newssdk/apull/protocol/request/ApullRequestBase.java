package com.qihoo360.newssdk.apull.protocol.request;

import com.qihoo360.newssdk.export.support.SceneCommData;

import org.json.JSONObject;

/**
 * apull 请求的公共字段：场景、动作、渠道、条数和来源类型，响应回来后按这些字段找回请求方。
 */
public abstract class ApullRequestBase {
    // 场景数据
    public SceneCommData sceneCommData;
    // 刷新动作
    public int action;
    // 该场景下的第几次 apull 请求（ApullActionCalc）
    public int apullAction;
    // 子渠道号
    public String channel;
    // 请求条数
    public int count;
    // 来源类型 PolicyConst.SOURCETYPE
    public int sourceType;
    // 透传给服务端的附加信息
    public JSONObject upReport;

    public abstract String getURI();
}
