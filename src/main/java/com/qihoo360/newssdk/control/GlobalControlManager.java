package com.qihoo360.newssdk.control;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps per-scene display switches and pushes every change to listeners whose key starts with that
 * scene id.
 */
public class GlobalControlManager {
	private final static int TYPE_FORCE_HIDE_IGNORE_BUTTON = 1;
	private final static int TYPE_FORCE_JUMP_VIDEO_DETAIL = 2;
	private final static int TYPE_FORCE_SHOW_ON_TOP = 3;
	private final static int TYPE_FORCE_SHOW_FULLSCREEN = 4;
	private final static int TYPE_ENABLE_NO_IMAGE_MODE = 5;
	
	/**
	 * Values are weak, so a listener only stays registered while its owner holds it, and a key
	 * registered again replaces the earlier listener.
	 */
	private final static Map<String, WeakReference<GlobalControlInterface>> sGlobalChangeListeners = new HashMap<String, WeakReference<GlobalControlInterface>>();
	
	private static final Map<String, Boolean> sForceHideIgnoreButtonStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sForceJumpVideoDetailStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sForceShowOnTopStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sForceShowFullscreenStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sEnableNoImageModeStatus = new HashMap<String, Boolean>();
	
	public static void init() {
		
	}
	
	public static void uninit() {
		
	}
	
	public static void registerGlobalChange(int channelId, int style, GlobalControlInterface listener) {
		if (listener != null) {
			sGlobalChangeListeners.put(SceneKeyUtil.getSceneId(channelId, style), new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	public static void registerGlobalChangeByChannel(int channelId, int style, String channel, GlobalControlInterface listener) {
		if (listener != null) {
			sGlobalChangeListeners.put(SceneKeyUtil.getChannelId(channelId, style, channel), new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	/**
	 * This key and the "_detail" key below both start with the scene id, so scene-level changes
	 * reach them too.
	 */
	public static void registerGlobalChangeByUniqueid(int channelId, int style, String uniqueid, GlobalControlInterface listener) {
		if (listener != null) {
			sGlobalChangeListeners.put(SceneKeyUtil.getSceneViewId(channelId, style, uniqueid), new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	public static void registerGlobalChangeByUniqueidInDetail(int channelId, int style, String uniqueid, GlobalControlInterface listener) {
		if (listener != null) {
			sGlobalChangeListeners.put(SceneKeyUtil.getSceneViewId(channelId, style, uniqueid) + "_detail", new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	/**
	 * The state is stored before notifying, so a listener that reads the getter during the
	 * callback sees the new value.
	 */
	public static void forceHideIgnoreButton(int channelId, int style, boolean bHide) {
		String sceneId = SceneKeyUtil.getSceneId(channelId, style);
		sForceHideIgnoreButtonStatus.put(sceneId, bHide);
		notifyStatusChange(channelId, style, bHide, TYPE_FORCE_HIDE_IGNORE_BUTTON);
	}
	
	public static void forceJumpVideoDetail(int channelId, int style, boolean bJump) {
		String sceneId = SceneKeyUtil.getSceneId(channelId, style);
		sForceJumpVideoDetailStatus.put(sceneId, bJump);
		notifyStatusChange(channelId, style, bJump, TYPE_FORCE_JUMP_VIDEO_DETAIL);
	}
	
	public static void forceShowOnTop(int channelId, int style, boolean bForce) {
		String sceneId = SceneKeyUtil.getSceneId(channelId, style);
		sForceShowOnTopStatus.put(sceneId, bForce);
		notifyStatusChange(channelId, style, bForce, TYPE_FORCE_SHOW_ON_TOP);
	}
	
	public static void forceShowFullscreen(int channelId, int style, boolean bForce) {
		String sceneId = SceneKeyUtil.getSceneId(channelId, style);
		sForceShowFullscreenStatus.put(sceneId, bForce);
		notifyStatusChange(channelId, style, bForce, TYPE_FORCE_SHOW_FULLSCREEN);
	}
	
	public static void enableNoImageMode(int channelId, int style, boolean bEnable) {
		String sceneId = SceneKeyUtil.getSceneId(channelId, style);
		sEnableNoImageModeStatus.put(sceneId, bEnable);
		notifyStatusChange(channelId, style, bEnable, TYPE_ENABLE_NO_IMAGE_MODE);
	}
	
	/**
	 * A scene whose switch was never set reads as false.
	 */
	public static boolean getForceHideIgnoreButtonStatus(int channelId, int style) {
		if (sForceHideIgnoreButtonStatus.containsKey(SceneKeyUtil.getSceneId(channelId, style))) {
			return sForceHideIgnoreButtonStatus.get(SceneKeyUtil.getSceneId(channelId, style));
		}
		return false;
	}
	
	public static boolean getForceJumpVideoDetailStatus(int channelId, int style) {
		if (sForceJumpVideoDetailStatus.containsKey(SceneKeyUtil.getSceneId(channelId, style))) {
			return sForceJumpVideoDetailStatus.get(SceneKeyUtil.getSceneId(channelId, style));
		}
		return false;
	}
	
	public static boolean getForceShowOnTopStatus(int channelId, int style) {
		if (sForceShowOnTopStatus.containsKey(SceneKeyUtil.getSceneId(channelId, style))) {
			return sForceShowOnTopStatus.get(SceneKeyUtil.getSceneId(channelId, style));
		}
		return false;
	}

	public static boolean getForceShowFullscreenStatus(int channelId, int style) {
		if (sForceShowFullscreenStatus.containsKey(SceneKeyUtil.getSceneId(channelId, style))) {
			return sForceShowFullscreenStatus.get(SceneKeyUtil.getSceneId(channelId, style));
		}
		return false;
	}
	
	public static boolean getEnableNoImageModeStatus(int channelId, int style) {
		if (sEnableNoImageModeStatus.containsKey(SceneKeyUtil.getSceneId(channelId, style))) {
			return sEnableNoImageModeStatus.get(SceneKeyUtil.getSceneId(channelId, style));
		}
		return false;
	}

	/**
	 * Notifies every listener whose key starts with the scene id, and drops entries whose listener
	 * has been collected.
	 */
	private static void notifyStatusChange(int channelId, int style, boolean bForce, int statusType) {
		String sceneId = SceneKeyUtil.getSceneId(channelId, style);
		
		Iterator<Map.Entry<String, WeakReference<GlobalControlInterface>>> iter = sGlobalChangeListeners.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, WeakReference<GlobalControlInterface>> entry = iter.next();
			String key = entry.getKey();
			WeakReference<GlobalControlInterface> value = entry.getValue();
			// Keys outside the scene are skipped before the reference checks, so dead listeners in
			// other scenes stay until their own scene changes.
			if (TextUtils.isEmpty(key) || !key.startsWith(sceneId)) {
				continue;
			}
			
			if (value == null) {
				iter.remove();
				continue;
			}
			
			GlobalControlInterface listener = value.get();
			if (listener == null) {
				iter.remove();
				continue;
			}
			
			if (statusType == TYPE_FORCE_HIDE_IGNORE_BUTTON) {
				listener.forceHideIgnoreButtonNotify(bForce);
			} else if (statusType == TYPE_FORCE_JUMP_VIDEO_DETAIL) {
				listener.forceJumpVideoDetailNotify(bForce);
			} else if (statusType == TYPE_FORCE_SHOW_ON_TOP) {
				listener.forceShowOnTopNotify(bForce);
			} else if (statusType == TYPE_FORCE_SHOW_FULLSCREEN) {
				listener.forceShowFullscreenNotify(bForce);
			} else if (statusType == TYPE_ENABLE_NO_IMAGE_MODE) {
				listener.enableNoImageModeNotify(bForce);
			}
		}
	}
}
