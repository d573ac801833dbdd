/*
 * Holds the SDK version strings and the fixed server addresses the ad code talks to: ad request,
 * two report endpoints, a strategy endpoint with a test variant, and page-view and click report
 * endpoints for two separate reporting channels. Every address is a private constant reached only
 * through a matching static getter, and each getter returns its constant unchanged.
 */
package com.qihoo360.newssdk.apull;

/**
 * apull静态配置项
 */
public class ApullSdkConst {
    public static final String APULL_SDK_VER = "1.2.2";
    public static final String APULL_VERSION = "1";

    private static final String PRO_AD_SSP_REQUEST_URL = "http://commercial.adsdk.example/Commercial";
    private static final String PRO_AD_SSP_REPORT_URL = "http://commercial.adsdk.example/CommercialDoting";

    private static final String PRO_AD_SSP_SDK_REPORT_URL = "http://commercial.adsdk.example/CommercialDotingSdk";
    private static final String PRO_AD_POLICY_URL = "http://commercial.adsdk.example/ClientStrategyJson";
    private static final String PRO_AD_POLICY_TEST_URL = "http://commercial.adsdk.example/ClientStrategyJson?test=1";

    // wifi助手广告点金上报地址
    private static final String PRO_AD_WIFIDJ_PV_REPORT_URL = "http://e.wifi.adsdk.example/b/pv";
    private static final String PRO_AD_WIFIDJ_CLICK_REPORT_URL = "http://e.wifi.adsdk.example/b/click";

    // 桌面广告点金上报地址
    private static final String PRO_AD_DJ_PV_REPORT_URL = "http://e.tf.adsdk.example/b/pv";
    private static final String PRO_AD_DJ_CLICK_REPORT_URL = "http://e.tf.adsdk.example/b/click";

    public static final String getAdPolicyUrl() {
        return PRO_AD_POLICY_URL;
    }

    /**
     * Returns the same strategy path as getAdPolicyUrl with one added query parameter; this class
     * has no runtime switch between the two, so callers choose by which getter they call.
     */
    public static final String getAdPolicyTestUrl() {
        return PRO_AD_POLICY_TEST_URL;
    }

    public static final String getAdSspRequestUrl() {
        return PRO_AD_SSP_REQUEST_URL;
    }

    public static final String getAdSspReportUrl() {
        return PRO_AD_SSP_REPORT_URL;
    }

    public static final String getAdSspSdkReportUrl() {
        return PRO_AD_SSP_SDK_REPORT_URL;
    }

    public static final String getAdWifidjPvReportUrl() {
        return PRO_AD_WIFIDJ_PV_REPORT_URL;
    }

    public static final String getAdWifidjClickReportUrl() {
        return PRO_AD_WIFIDJ_CLICK_REPORT_URL;
    }

    public static final String getAdDjPvReportUrl() {
        return PRO_AD_DJ_PV_REPORT_URL;
    }

    public static final String getAdDjClickReportUrl() {
        return PRO_AD_DJ_CLICK_REPORT_URL;
    }

}
