/*
 * Callback that receives a scene's new theme id and its style value.
 */
package com.qihoo360.newssdk.control.display;

/**
 * 场景主题变化的监听。
 */
public interface ThemeChangeInterface {
    void onThemeChanged(int themeId, int themeRStyle);
}
