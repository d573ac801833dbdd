/*
 * Loading indicators implement this; setVisibility has the same signature as View's own method.
 */
package com.qihoo360.newssdk.ui.common;

/**
 * 加载中视图的公共接口：页面只通过它开始/停止加载动画并控制显示。
 */
public interface ILoadingView {

    void startLoading();

    void stopLoading();

    void setVisibility(int visibility);
}
