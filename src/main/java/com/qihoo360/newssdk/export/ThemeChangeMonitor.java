/*
 * Callback that receives the new theme id for one scene and subscene.
 */
package com.qihoo360.newssdk.export;

/**
 * 宿主监听场景主题变化。
 */
public interface ThemeChangeMonitor {
    void onSceneThemeChanged(int scene, int subscene, int themeId);
}
