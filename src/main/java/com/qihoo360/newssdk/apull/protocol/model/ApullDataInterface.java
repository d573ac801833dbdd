package com.qihoo360.newssdk.apull.protocol.model;

/**
 * 一次 apull 请求解析出的广告数据（实现见 ApullContainer）。
 */
public interface ApullDataInterface {
}
