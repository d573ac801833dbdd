package com.qihoo.msadsdk.ads.insertscreen;

/**
 * 退屏 广点通视频 横屏Activity 以横屏标识配置使用
 */

public class GDTRewardVideoLandScapeActivity extends GDTRewardVideoActivity {

}
