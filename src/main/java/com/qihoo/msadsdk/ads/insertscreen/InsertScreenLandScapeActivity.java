package com.qihoo.msadsdk.ads.insertscreen;

/**
 * 全屏插屏界面 横屏Activity 以横屏标识配置使用
 */

public class InsertScreenLandScapeActivity extends InsertScreenActivity {
}
