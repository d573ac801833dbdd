package com.qihoo360.newssdk.export.splash;

/**
 * Splash动作监听
 */
public interface SplashAction {

    /**
     * 结束时调用
     *
     * @param action 结束状态码
     */
    void onEnd(int action);

    /**
     * Splash点击回调
     */
    void onClick();

    /**
     * 跳过按钮点击
     */
    void onSkip();
}
