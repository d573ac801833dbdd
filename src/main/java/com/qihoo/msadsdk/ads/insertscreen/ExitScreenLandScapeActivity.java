package com.qihoo.msadsdk.ads.insertscreen;

/**
 * 退屏界面 横屏Activity 以横屏标识配置使用
 */

public class ExitScreenLandScapeActivity extends ExitScreenActivity {
}
