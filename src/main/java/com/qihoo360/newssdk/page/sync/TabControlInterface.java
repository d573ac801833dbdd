/*
 * Callback for views that are told the position and channel of the selected tab.
 */
package com.qihoo360.newssdk.page.sync;

/**
 * 关心频道切换的视图。
 */
public interface TabControlInterface {
    void onTabSelected(int position, String channel);
}
