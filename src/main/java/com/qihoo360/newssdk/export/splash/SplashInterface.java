/*
 * Splash contract in which the three type constants give the codes for getSplashType, and actions
 * arrive through the registered SplashAction.
 */
package com.qihoo360.newssdk.export.splash;

public interface SplashInterface {

    int SPLASH_TYPE_NONE = 0;
    int SPLASH_TYPE_FULL = 1;
    int SPLASH_TYPE_HALF = 2;

    /**
     * 注册事件监听
     */
    void registerActionListener(SplashAction action);

    /**
     * 获取splash样式
     */
    int getSplashType();

}
