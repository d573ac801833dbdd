/*
 * Host callback naming the scene and subscene where return home was tapped.
 */
package com.qihoo360.newssdk.export;

/**
 * 列表中点击“返回首页”时通知宿主。
 */
public interface ReturnHomeInterface {
    void onReturnHome(int scene, int subscene);
}
