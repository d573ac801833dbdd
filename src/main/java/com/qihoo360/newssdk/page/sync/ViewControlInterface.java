/*
 * Callbacks that ViewStatusSync forwards from a page to each view registered for its scene.
 */
package com.qihoo360.newssdk.page.sync;

/**
 * 随页面生命周期变化的视图（列表、卡片）。
 */
public interface ViewControlInterface {
    void onResume();

    void onPause();

    void onDestroy();

    /** 处理了返回键时返回 true */
    boolean onBackPressed();

    void onFocus(boolean focus);

    /** 页面定时器的每次触发 */
    void onTimer();
}
