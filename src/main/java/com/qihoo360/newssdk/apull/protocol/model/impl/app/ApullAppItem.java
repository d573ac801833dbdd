package com.qihoo360.newssdk.apull.protocol.model.impl.app;

public class ApullAppItem {
}
