package com.qihoo360.newssdk.apull.protocol.model.impl.tongcheng;

public class ApullTcItem {
}
