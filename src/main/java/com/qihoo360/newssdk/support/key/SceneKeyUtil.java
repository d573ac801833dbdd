package com.qihoo360.newssdk.support.key;

/**
 * 获取与业务相关的id
 */
public class SceneKeyUtil {

	/**
	 * 获取sceneId(8_8)
	 *
	 * @param appId
	 * @param sceneId
	 * @return
	 */
	public static String getSceneId(int appId, int sceneId) {
		return String.format("%08d%08d", appId, sceneId);
	}

	/**
	 * 生成用于统计的actionId(8_8_8)
	 *
	 * @param appId  业务ID
	 * @param sceneId  埋点场景ID
	 * @return
	 */
	public static String getActionId(int appId, int sceneId, int actionId) {
		return String.format("%08d%08d%08d", appId, sceneId, actionId);
	}

	/**
	 * 获取阅读的文章在这个渠道的唯一的channelId(8_8_s)
	 *
	 * @param appId 业务ID
	 * @param sceneId 埋点场景ID
	 * @param channel 渠道
	 * @return
	 */
	public static String getChannelId(int appId, int sceneId, String channel) {
		return String.format("%08d%08d%s", appId, sceneId, channel);
	}

	/**
	 * 用于广告生成统计的key(8_8_8_s)
	 * @param appId 业务ID
	 * @param sceneId 埋点场景ID
	 * @param actionId 动作ID(btnId)
	 * @param channel 生成候选的渠道
	 * @return
	 */
	public static String getFullId(int appId, int sceneId, int actionId, String channel) {
		return String.format("%08d%08d%08d%s", appId, sceneId, actionId, channel);
	}

	/**
	 * 用于广告序列化key(8_8_s)
	 * @param appId 业务ID
	 * @param sceneId 埋点场景ID
	 * @param sceneViewId 广告唯一id
	 * @return
	 */
	public static String getSceneViewId(int appId, int sceneId, String sceneViewId) {
		return String.format("%08d%08d%s", appId, sceneId, sceneViewId);
	}

	/**
	 * 获取channelKey(8_8_s)
	 * @param appId 业务ID
	 * @param sceneId 埋点场景ID
	 * @param channel 渠道
	 * @return
	 */
	public static String getSceneChannelKey(int appId, int sceneId, String channel) {
		return String.format("%08d%08d%s", appId, sceneId, channel);
	}
}
