package com.qihoo360.newssdk.apull.protocol;

import com.qihoo360.newssdk.apull.protocol.model.ApullDataInterface;

/**
 * 只关心成功结果的 apull 请求回调。
 */
public abstract class SimpleOnApullCallback {
    /**
     * @param apullData      解析出的广告数据（ApullContainer）
     * @param protocol_infos 服务端返回的原始内容
     */
    public abstract void onSuccess(ApullDataInterface apullData, String protocol_infos);
}
