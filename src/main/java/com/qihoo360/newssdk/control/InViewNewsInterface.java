package com.qihoo360.newssdk.control;

/**
 * Views are offered a news item in registration order until one returns true.
 */
public interface InViewNewsInterface {
	/**
	 * @param taskId
	 * @param jsonStr
	 * @return boolean 返回true的话则中断事件传递
	 */
	boolean showNews(long taskId, String jsonStr);
}
