/*
 * Each public getter hands one of the private "key#value" constants to one of three parsers, which
 * take the text after the last '#' and return it as a String, an int or a Boolean. Nothing is
 * cached; every call parses its constant again. The three parsers treat a missing value
 * differently: the String parser returns an empty string when nothing follows '#', while the int
 * and Boolean parsers fall back to 0 and null.
 */
package com.qihoo360.newssdk.env.constant;

import android.text.TextUtils;

/**
 * SDK 自定义配置常量。
 * 每个常量的值写在 '#' 之后，为空时对应的读取方法返回默认值。
 */
public class SdkConfig {

    // 定义灯塔类型
    private static final String DEFINED_PRODUCT = "defined_product#";

    // 定义 TT 合作方排序
    private static final String DEFINED_TT_PARTENER = "defined_tt_partener#";

    // TT 密钥
    private static final String defined_tt_secret_key = "defined_tt_secret_key#";

    // 应用 ID
    private static final String defined_app_id = "defined_app_id#";

    // 应用 Key
    private static final String defined_app_key = "defined_app_key#";

    // 应用 Secret
    private static final String defined_app_secret = "defined_app_secret#";

    // 行为统计：appInfo 业务场景
    private static final String DEFINED_APP_INFO_PAGE_SCENE = "defined_app_info_page_scene#";

    // 行为统计：appInfo 子场景
    private static final String DEFINED_APP_INFO_PAGE_SUBSCENE = "defined_app_info_page_subscene#";

    // 行为统计：视频业务场景
    private static final String DEFINED_VIDEO_INFO_PAGE_SCENE = "defined_video_info_page_scene#";

    // 行为统计：视频子场景（新闻）
    private static final String DEFINED_VIDEO_INFO_PAGE_SUBSCENE_NEWS = "defined_video_info_page_subscene_news#";

    // 行为统计：视频子场景（广告）
    private static final String DEFINED_VIDEO_INFO_PAGE_SUBSCENE_AD = "defined_video_info_page_subscene_ad#";

    // 行为统计：资讯业务场景
    private static final String DEFINED_NEWS_INFO_PAGE_SCENE = "defined_news_info_page_scene#";

    // 行为统计：资讯子场景（新闻）
    private static final String DEFINED_NEWS_INFO_PAGE_SUBSCENE_NEWS = "defined_news_info_page_subscene_news#";

    // 行为统计：资讯子场景（广告）
    private static final String DEFINED_NEWS_INFO_PAGE_SUBSCENE_AD = "defined_news_info_page_subscene_ad#";

    //  Demo 调试信息显示
    private static final String defined_debug = "defined_debug#";

    //  Demo 测试环境开关
    private static final String defined_test_env = "defined_test_env#";

    // Demo 运行模式
    private static final String defined_demo_mode = "defined_demo_mode#";

    // Demo 是否支持自定义 Web 页面
    private static final String defined_support_nativeweb = "defined_support_nativeweb#";

    // Demo 是否支持自定义 mvad 广告直接下载
    private static final String defined_support_custom_mvad_download = "defined_support_custom_mvad_download#";

    // Demo 是否支持 SDK 混投广告策略
    private static final String defined_support_mix_ad_policy = "defined_support_mix_ad_policy#";

    //  混投广告是否使用测试环境
    private static final String defined_mix_ad_policy_test_env = "defined_mix_ad_policy_test_env#";

    // 是否禁用云端下发策略
    private static final String defined_disable_cloud_policy = "defined_disable_cloud_policy#";

    // Demo 是否使用新闻开放平台
    private static final String defined_open_sdk_mode = "defined_open_sdk_mode#";

    /**
     * 获取是否为 开放平台 SDK 模式
     */
    public static final Boolean getOpenSdkMode() {
        // Returns a nullable Boolean from getSubBooleanByIndex, which is null when no text follows
        // '#', so a caller that unboxes it into a boolean must check for null first.
        return getSubBooleanByIndex(defined_open_sdk_mode);
    }

    /**
     *  获取 App ID
     */
    public static final String getAppId() {
        // Like the other String getters, this yields whatever follows the last '#', which can be
        // an empty string; it returns null only if the constant has no '#' or has it only at index
        // 0.
        return getSubStringByIndex(defined_app_id);
    }

    /**
     *  获取 App Key
     */
    public static final String getAppKey() {
        return getSubStringByIndex(defined_app_key);
    }

    /**
     *  获取 App Secret
     */
    public static final String getAppSecret() {
        return getSubStringByIndex(defined_app_secret);
    }
    
    /**
     *  获取 Product
     */
    public static final String getProduct() {
        return getSubStringByIndex(DEFINED_PRODUCT);
    }

    /**
     *  获取 TT 合作方排序定义
     */
    public static final String getTtPartener() {
        return getSubStringByIndex(DEFINED_TT_PARTENER);
    }

    /**
     *  获取 TT 密钥
     */
    public static final String getTtSecretKey() {
        return getSubStringByIndex(defined_tt_secret_key);
    }

    public static final int getAppInfoPageScene() {
        // Yields 0 both when no value is given and when the text is not a valid int, so a result
        // of 0 cannot be told apart from an unset scene.
        return getSubIntByIndex(DEFINED_APP_INFO_PAGE_SCENE);
    }

    public static final int getAppInfoPageSubscene() {
        return getSubIntByIndex(DEFINED_APP_INFO_PAGE_SUBSCENE);
    }

    public static final int getVideoInfoPageScene() {
        return getSubIntByIndex(DEFINED_VIDEO_INFO_PAGE_SCENE);
    }

    public static final int getVideoInfoPageSubsceneNews() {
        return getSubIntByIndex(DEFINED_VIDEO_INFO_PAGE_SUBSCENE_NEWS);
    }

    public static final int getVideoInfoPageSubsceneAd() {
        return getSubIntByIndex(DEFINED_VIDEO_INFO_PAGE_SUBSCENE_AD);
    }

    public static final int getNewsInfoPageScene() {
        return getSubIntByIndex(DEFINED_NEWS_INFO_PAGE_SCENE);
    }

    public static final int getNewsInfoPageSubsceneNews() {
        return getSubIntByIndex(DEFINED_NEWS_INFO_PAGE_SUBSCENE_NEWS);
    }

    public static final int getNewsInfoPageSubsceneAd() {
        return getSubIntByIndex(DEFINED_NEWS_INFO_PAGE_SUBSCENE_AD);
    }

    /**
     * The Boolean getters follow the same null rule; any non-empty text other than "true" parses
     * to false.
     */
    public static final Boolean getDebug() {
        return getSubBooleanByIndex(defined_debug);
    }

    public static final Boolean getTestEnv() {
        return getSubBooleanByIndex(defined_test_env);
    }

    public static final Boolean getDemoMode() {
        return getSubBooleanByIndex(defined_demo_mode);
    }

    public static final Boolean getSupportNativeweb() {
        return getSubBooleanByIndex(defined_support_nativeweb);
    }

    public static final Boolean getSupportCustomMvadDownload() {
        return getSubBooleanByIndex(defined_support_custom_mvad_download);
    }

    public static final Boolean getDisableCloudPolicy() {
        return getSubBooleanByIndex(defined_disable_cloud_policy);
    }

    public static final Boolean getSupportMixAdPolicy() {
        return getSubBooleanByIndex(defined_support_mix_ad_policy);
    }

    public static final Boolean getMixAdPolicyTestEnv() {
        return getSubBooleanByIndex(defined_mix_ad_policy_test_env);
    }

    /**
     * Takes the substring after the last '#'. For "k#abc", lastIndexOf gives 1 and substring(2)
     * gives "abc"; for "k#a#b" only "b" is kept. The index > 0 check returns null both when there
     * is no '#' (-1) and when '#' sits at position 0; a trailing '#' gives "" instead.
     */
    private static final String getSubStringByIndex(String sourceValue) {
        String destString = null;
        int index = sourceValue.lastIndexOf("#");
        if (index > 0) {
            destString = sourceValue.substring(index + 1);
        }

        return destString;
    }

    /**
     * Splits the same way as getSubStringByIndex, but skips an empty suffix and otherwise defaults
     * to 0.
     */
    private static final int getSubIntByIndex(String sourceValue) {
        int destValue = 0;
        try {
            int index = sourceValue.lastIndexOf("#");
            if (index > 0) {
                String stringValue = sourceValue.substring(index + 1);
                if (!TextUtils.isEmpty(stringValue)) {
                    // Integer.valueOf throws NumberFormatException for text such as "12a" or
                    // "3000000000" (beyond int range). The catch below swallows it and leaves
                    // destValue at 0. A sign is accepted, so "-5" gives -5.
                    destValue = Integer.valueOf(stringValue);
                }
            }
        } catch (Exception e) {
        }

        return destValue;
    }

    /**
     * Returns null rather than false when the suffix is missing or empty, so "unset" stays
     * distinct from an explicit "false".
     */
    private static final Boolean getSubBooleanByIndex(String sourceValue) {
        Boolean destValue = null;
        try {
            int index = sourceValue.lastIndexOf("#");
            if (index > 0) {
                String stringValue = sourceValue.substring(index + 1);
                if (!TextUtils.isEmpty(stringValue)) {
                    // Boolean.valueOf compares against "true" ignoring case: "TRUE" gives TRUE,
                    // while "false", "1" or " true" with a leading space all give FALSE.
                    destValue = Boolean.valueOf(stringValue);
                }
            }
        } catch (Exception e) {
        }

        return destValue;
    }
}
