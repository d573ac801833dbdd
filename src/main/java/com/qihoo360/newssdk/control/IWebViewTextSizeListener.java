/*
 * Callback for a web view text size change in one scene and subscene.
 */
package com.qihoo360.newssdk.control;

/**
 * 网页字号变化的监听。
 */
public interface IWebViewTextSizeListener {
	void onWebViewTextSizeChanged(int scene, int subscene, int status);
}
