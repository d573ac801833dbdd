/*
 * Integer codes grouped by prefix: filter types, filter protocols, policy types and source types,
 * each group numbered from 1 upward with no gaps. The groups reuse the same numbers, so 5 is both
 * FILTER_PROTOCOL_TONGCHENG and SOURCE_TYPE_GDT, and a bare int only has meaning once the caller
 * knows which group it came from.
 */
package com.qihoo360.newssdk.apull.control.policy;

public class PolicyConst {


    public static final int FILTER_TYPE_PACKAGE = 1;
    public static final int FILTER_TYPE_MATERIAL = 2;
    public static final int FILTER_TYPE_TEXT = 3;
    public static final int FILTER_TYPE_ACTION = 4;

    public static final int FILTER_PROTOCOL_APP = 1;
    public static final int FILTER_PROTOCOL_NEWS = 2;
    public static final int FILTER_PROTOCOL_MV = 3;
    public static final int FILTER_PROTOCOL_ACTIVITY = 4;
    public static final int FILTER_PROTOCOL_TONGCHENG = 5;
    public static final int FILTER_PROTOCOL_INMOBI = 6;

    /**
     * Protocol codes continue at 7 after INMOBI's 6, so the whole protocol range is 1 to 9.
     */
    public static final int FILTER_PROTOCOL_NEWSSDK_MV = 7;
    public static final int FILTER_PROTOCOL_NEWSSDK_GDT = 8;
    public static final int FILTER_PROTOCOL_NEWSSDK_ADX = 9;

    public static final int POLICY_TYPE_FIXED = 1;  // 按照固定比例分配
    public static final int POLICY_TYPE_RANDOM = 2; // 完全随机
    public static final int POLICY_TYPE_BUCKET = 3;
    public static final int POLICY_TYPE_PRIORITY = 4;   //优先级模式

    public static final int SOURCE_TYPE_NEWS = 1;  // content sdk
    public static final int SOURCE_TYPE_SSP = 2;  // ssp sdk
    public static final int SOURCE_TYPE_MV = 3;   // mv 广告
    public static final int SOURCE_TYPE_TT = 4;  // TT 广告

    public static final int SOURCE_TYPE_GDT = 5;  //gdt sdk
    public static final int SOURCE_TYPE_ADX = 6;   // adx 广告
    public static final int SOURCE_TYPE_SSP_SPLASH = 7;   // ssp 开屏广告
    public static final int SOURCE_TYPE_GDT_SPLASH = 8;   // gdt 开屏广告
    public static final int SOURCE_TYPE_ADX_SPLASH= 9;   // adx 开屏广告

}
