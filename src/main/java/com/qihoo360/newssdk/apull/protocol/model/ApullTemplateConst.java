package com.qihoo360.newssdk.apull.protocol.model;

/**
 * The tt values choose the subclass in ApullTemplateBase.createFromJsonString. Changing a number
 * breaks parsing of JSON already written with the old one.
 */
public class ApullTemplateConst {
    // APULL_APP
    public final static int TT_APULL_APP = 1;
    // 视频
    public final static int TT_APULL_MV = 6;
    // 活动
    public final static int TT_APULL_ACTIVITY = 8;
    // 资讯
    public final static int TT_APULL_NEWS = 9;
    // 同城
    public final static int TT_APULL_TC = 13;
    // inmobi
    public final static int TT_APULL_IMB = 16;
    // 视频SDK
    public final static int TT_MV_SDK = 10;
    // adx
    public final static int TT_ADX_SDK = 15;
    // adx splash
    public final static int TT_ADX_SPLASH = 19;
    // GDT广点通
    public final static int TT_GDT = 14;
    // splash
    public final static int TT_GDT_SPLASH = 18;
    // 资讯
    public final static int TT_NEWS = 3;
    // 相关视频
    public final static int TT_RELATE_VIDEO = 4;
    // 媒体
    public final static int TT_MEDIA = 5;
    // 相关资讯 图集
    public final static int TT_RELATE_IMAGE = 7;
    // 相关资讯 新闻
    public final static int TT_RELATE_NEWS = 11;
    // 头条资讯
    public final static int TT_TT_NEWS = 12;
    // 天气
    public final static int TT_WEATHER = 17;
}
