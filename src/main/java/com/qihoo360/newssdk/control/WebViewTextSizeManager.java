/*
 * Stores a web view text size mode for each scene and pushes changes to registered listeners.
 * Listeners are held through weak references, keyed either by scene id or by a scene and view id.
 * setWebViewTextSize records the mode, then calls each listener whose key starts with the scene
 * id. Entries whose listener has been collected are dropped during that pass. getWebViewTextSize
 * returns the stored mode, or MODE_NORMAL when none has been set.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class WebViewTextSizeManager {

	private final static boolean DEBUG = NewsSDK.isDebug();

	private final static String TAG = WebViewTextSizeManager.class.getSimpleName();

	/**
	 * 最大偏移值
	 */
	public final static int MODE_MAX = 2;
	
	/**
	 * Neither bound is applied by setWebViewTextSize, which stores any int it is given.
	 */
	public final static int MODE_MIN = -2;
	
	/**
	 * 中
	 */
	public final static int MODE_NORMAL = 0;
	
	/**
	 * 小
	 */
	public final static int MODE_SMALLER = -1;
	
	/**
	 * 最小
	 */
	public final static int MODE_SMALLEST = -2;
	
	/**
	 * 大
	 */
	public final static int MODE_LARGER = 1;
	
	/**
	 * 最大
	 */
	public final static int MODE_LARGEST = 2;
	
	public final static int MODE_LARGEST2 = 3;
	
	public final static int MODE_LARGEST3 = 4;
	
	public final static int MODE_LARGEST4 = 5;
	
	public final static int MODE_LARGEST5 = 6;
	
	/**
	 * Weak references let registration not keep a listener alive; registering again under the same
	 * key replaces the earlier listener.
	 */
	private final static Map<String, WeakReference<IWebViewTextSizeListener>> sWebViewList = new HashMap<String, WeakReference<IWebViewTextSizeListener>>();
	
	/**
	 * Last mode set for each scene id.
	 */
	private final static Map<String, Integer> sSetWebViewTextSizeStatus = new HashMap<String, Integer>();
	
	public static void register(int scene, int subscene, IWebViewTextSizeListener listener) {
		if(listener != null) {
			String key = SceneKeyUtil.getSceneId(scene, subscene);
			sWebViewList.put(key, new WeakReference<IWebViewTextSizeListener>(listener));
		}
	}
	
	public static void register(int scene, int subscene, String viewId, IWebViewTextSizeListener listener) {
		if(listener != null) {
			// A view-keyed listener is reached by notifyStatusChange only if this key begins with
			// the plain scene id string.
			String key = SceneKeyUtil.getSceneViewId(scene, subscene, viewId);
			sWebViewList.put(key, new WeakReference<IWebViewTextSizeListener>(listener));
		}
	}
	
	public static void setWebViewTextSize(int scene, int subscene, int status) {
		String key = SceneKeyUtil.getSceneId(scene, subscene);
		// The mode is stored before notifying, so a listener that calls getWebViewTextSize from
		// its callback sees the new value.
		sSetWebViewTextSizeStatus.put(key, status);
		notifyStatusChange(scene, subscene, status);
	}
	
	public static int getWebViewTextSize(int scene, int subscene) {
		// The containsKey check avoids unboxing a null Integer for scenes never set.
		if(sSetWebViewTextSizeStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))) {
			return sSetWebViewTextSizeStatus.get(SceneKeyUtil.getSceneId(scene, subscene));
		}
		return MODE_NORMAL;
	}
	
	private static void notifyStatusChange(int scene, int subscene, int status) {
		if(DEBUG) {
			Log.d(TAG, "notifyStatusChange " + scene + " " + subscene + " " + status);
		}
		String key = SceneKeyUtil.getSceneId(scene, subscene);
		Iterator<Entry<String, WeakReference<IWebViewTextSizeListener>>> iterator = sWebViewList.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, WeakReference<IWebViewTextSizeListener>> map = iterator.next();
			String allKey = map.getKey();
			WeakReference<IWebViewTextSizeListener> listenerReference = map.getValue();
			if(!TextUtils.isEmpty(allKey)) {
				// A prefix match lets one change reach both the scene's own listener and its
				// view-specific ones.
				if(allKey.startsWith(key)) {
					if(listenerReference != null) {
						IWebViewTextSizeListener listenerTmp = listenerReference.get();
						if(listenerTmp != null) {
							listenerTmp.onWebViewTextSizeChanged(scene, subscene, status);
						} else {
							// Removing through the iterator avoids a
							// ConcurrentModificationException while the map is being traversed.
							iterator.remove();
						}
					} else {
						iterator.remove();
					}
				}
			}
		}
	}
}
