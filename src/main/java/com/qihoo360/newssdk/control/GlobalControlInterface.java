package com.qihoo360.newssdk.control;

/**
 * 全局显示开关的监听，每个布尔值打开或关闭对应的强制行为。
 */
public interface GlobalControlInterface {
	/* 是否强制气泡显示在顶部 */
	void forceShowOnTopNotify(boolean showOnTop);

	/* 是否强制无右上角不感兴趣按钮 */
	void forceHideIgnoreButtonNotify(boolean hide);

	/* 是否强制容器全屏显示 */
	void forceShowFullscreenNotify(boolean fullscreen);

	/* 是否强制视频落地页主动跳转详情页 */
	void forceJumpVideoDetailNotify(boolean jump);

	/* 是否开启无图模式 */
	void enableNoImageModeNotify(boolean no);
}
