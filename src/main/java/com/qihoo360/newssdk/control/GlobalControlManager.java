/*
 * Holds per-scene boolean display switches and pushes each change to listeners registered for that
 * scene. Each setter stores its value under the id from SceneKeyUtil.getSceneId and then calls
 * notifyStatusChange, which invokes the matching callback on every live listener whose
 * registration key starts with that id. Listeners can be registered under scene, channel, view or
 * detail-view keys; all are held weakly and collected ones are pruned during notification. Getters
 * return false for any scene whose switch was never set. All state is static, so values persist
 * for the life of the process.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GlobalControlManager {
	/**
	 * Status kinds passed to notifyStatusChange to choose which listener callback runs; each one
	 * matches exactly one setter.
	 */
	private final static int TYPE_FORCE_HIDE_IGNORE_BUTTON = 1;
	private final static int TYPE_FORCE_JUMP_VIDEO_DETAIL = 2;
	private final static int TYPE_FORCE_SHOW_ON_TOP = 3;
	private final static int TYPE_FORCE_SHOW_FULLSCREEN = 4;
	private final static int TYPE_ENABLE_NO_IMAGE_MODE = 5;
	
	/**
	 * One listener per key, so registering again under the same key replaces the earlier listener.
	 * Weak references let a view be collected without unregistering.
	 */
	private final static Map<String, WeakReference<GlobalControlInterface>> sGlobalChangeListeners = new HashMap<String, WeakReference<GlobalControlInterface>>();
	
	/**
	 * One map per switch, keyed by scene id; a scene missing from a map reads as false through its
	 * getter.
	 */
	private static final Map<String, Boolean> sForceHideIgnoreButtonStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sForceJumpVideoDetailStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sForceShowOnTopStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sForceShowFullscreenStatus = new HashMap<String, Boolean>();
	private static final Map<String, Boolean> sEnableNoImageModeStatus = new HashMap<String, Boolean>();
	
	/**
	 * Does nothing; all maps are created statically, so no setup call is required before use.
	 */
	public static void init() {
		
	}
	
	public static void uninit() {
		
	}
	
	public static void registerGlobalChange(int scene, int subscene, GlobalControlInterface listener) {
		if (listener != null) {
			sGlobalChangeListeners.put(SceneKeyUtil.getSceneId(scene, subscene), new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	public static void registerGlobalChangeByChannel(int scene, int subscene, String channel, GlobalControlInterface listener) {
		if (listener != null) {
			sGlobalChangeListeners.put(SceneKeyUtil.getChannelId(scene, subscene, channel), new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	public static void registerGlobalChangeByUniqueid(int scene, int subscene, String uniqueid, GlobalControlInterface listener) {
		if (listener != null) {
			sGlobalChangeListeners.put(SceneKeyUtil.getSceneViewId(scene, subscene, uniqueid), new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	public static void registerGlobalChangeByUniqueidInDetail(int scene, int subscene, String uniqueid, GlobalControlInterface listener) {
		if (listener != null) {
			// The _detail suffix keeps a detail-page listener from overwriting the one registered
			// by registerGlobalChangeByUniqueid for the same view.
			sGlobalChangeListeners.put(SceneKeyUtil.getSceneViewId(scene, subscene, uniqueid) + "_detail", new WeakReference<GlobalControlInterface>(listener));
		}
	}
	
	/**
	 * The value is stored before notifying, so a listener that calls the getter from inside its
	 * callback already sees the new value.
	 */
	public static void forceHideIgnoreButton(int scene, int subscene, boolean bHide) {
		String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
		sForceHideIgnoreButtonStatus.put(sceneId, bHide);
		notifyStatusChange(scene, subscene, bHide, TYPE_FORCE_HIDE_IGNORE_BUTTON);
	}
	
	public static void forceJumpVideoDetail(int scene, int subscene, boolean bJump) {
		String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
		sForceJumpVideoDetailStatus.put(sceneId, bJump);
		notifyStatusChange(scene, subscene, bJump, TYPE_FORCE_JUMP_VIDEO_DETAIL);
	}
	
	public static void forceShowOnTop(int scene, int subscene, boolean bForce) {
		String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
		sForceShowOnTopStatus.put(sceneId, bForce);
		notifyStatusChange(scene, subscene, bForce, TYPE_FORCE_SHOW_ON_TOP);
	}
	
	public static void forceShowFullscreen(int scene, int subscene, boolean bForce) {
		String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
		sForceShowFullscreenStatus.put(sceneId, bForce);
		notifyStatusChange(scene, subscene, bForce, TYPE_FORCE_SHOW_FULLSCREEN);
	}
	
	public static void enableNoImageMode(int scene, int subscene, boolean bEnable) {
		String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
		sEnableNoImageModeStatus.put(sceneId, bEnable);
		notifyStatusChange(scene, subscene, bEnable, TYPE_ENABLE_NO_IMAGE_MODE);
	}
	
	public static boolean getForceHideIgnoreButtonStatus(int scene, int subscene) {
		if (sForceHideIgnoreButtonStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))) {
			// containsKey guards the lookup and every stored value comes from a primitive boolean,
			// so the unboxing here never meets a null.
			return sForceHideIgnoreButtonStatus.get(SceneKeyUtil.getSceneId(scene, subscene));
		}
		return false;
	}
	
	public static boolean getForceJumpVideoDetailStatus(int scene, int subscene) {
		if (sForceJumpVideoDetailStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))) {
			return sForceJumpVideoDetailStatus.get(SceneKeyUtil.getSceneId(scene, subscene));
		}
		return false;
	}
	
	public static boolean getForceShowOnTopStatus(int scene, int subscene) {
		if (sForceShowOnTopStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))) {
			return sForceShowOnTopStatus.get(SceneKeyUtil.getSceneId(scene, subscene));
		}
		return false;
	}

	public static boolean getForceShowFullscreenStatus(int scene, int subscene) {
		if (sForceShowFullscreenStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))) {
			return sForceShowFullscreenStatus.get(SceneKeyUtil.getSceneId(scene, subscene));
		}
		return false;
	}
	
	public static boolean getEnableNoImageModeStatus(int scene, int subscene) {
		if (sEnableNoImageModeStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))) {
			return sEnableNoImageModeStatus.get(SceneKeyUtil.getSceneId(scene, subscene));
		}
		return false;
	}

	/**
	 * Only the scene id is used for matching; bForce is passed unchanged to the callback selected
	 * by statusType, and an unknown statusType calls nothing.
	 */
	private static void notifyStatusChange(int scene, int subscene, boolean bForce, int statusType) {
		String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
		
		Iterator<Map.Entry<String, WeakReference<GlobalControlInterface>>> iter = sGlobalChangeListeners.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, WeakReference<GlobalControlInterface>> entry = iter.next();
			String key = entry.getKey();
			WeakReference<GlobalControlInterface> value = entry.getValue();
			// A prefix test rather than equality lets one scene-level change reach listeners whose
			// keys extend the scene id, such as those registered by channel or view.
			if (TextUtils.isEmpty(key) || !key.startsWith(sceneId)) {
				continue;
			}
			
			// Removing through the iterator avoids ConcurrentModificationException while pruning
			// entries whose referent was collected.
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
