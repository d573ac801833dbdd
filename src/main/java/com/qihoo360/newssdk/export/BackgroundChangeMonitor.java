/*
 * Host callback for a background change, tagged with the scene and subscene.
 */
package com.qihoo360.newssdk.export;

/**
 * 宿主监听场景背景变化。
 */
public interface BackgroundChangeMonitor {
    void onBackgroundChanged(int scene, int subscene, int backgroundType, String background);
}
