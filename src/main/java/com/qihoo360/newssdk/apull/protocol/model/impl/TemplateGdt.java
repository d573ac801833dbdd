package com.qihoo360.newssdk.apull.protocol.model.impl;

public class TemplateGdt extends ApullTemplateBase {
    public String toJsonString() { return null; }
    public org.json.JSONObject toJson() { return null; }
    public int getItemCount() { return 0; }
}
