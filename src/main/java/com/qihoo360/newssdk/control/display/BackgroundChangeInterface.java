/*
 * Callback that receives a scene's new background type and background string.
 */
package com.qihoo360.newssdk.control.display;

/**
 * 场景背景变化的监听。
 */
public interface BackgroundChangeInterface {
    void onBackgroundChanged(int backgroundType, String background);
}
