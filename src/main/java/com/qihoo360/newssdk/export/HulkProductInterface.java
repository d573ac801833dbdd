package com.qihoo360.newssdk.export;

/**
 * 
 * SDK 设置宿主 Hulk 的 product。
 *
 */
public interface HulkProductInterface {

	/**
	 * 获取 SDK 宿主的 Hulk product。
	 */
	String getHulkProduct();
}
