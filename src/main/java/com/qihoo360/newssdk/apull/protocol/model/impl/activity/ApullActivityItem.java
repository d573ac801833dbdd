package com.qihoo360.newssdk.apull.protocol.model.impl.activity;

public class ApullActivityItem {
}
