package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

public class EventTrack {
}
