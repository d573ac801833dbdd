/*
 * Tracks a theme id per scene, maps it to an Android style resource, saves it through
 * SceneThemeStatus and notifies listeners. It keeps two maps: the current theme, and the last
 * non-night theme, so a scene in night mode still knows which day theme to return to. init reloads
 * both maps from preferences. setThemeIdWithScene updates them, notifies weakly held listeners
 * whose key starts with the scene key plus the SDK-wide ThemeChangeMonitor, and forwards the id to
 * ApullThemeManager.
 */
package com.qihoo360.newssdk.control.display;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.display.ApullThemeManager;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.pref.SceneThemeStatus;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThemeManager {

	/**
	 * Ids stored and saved per scene; getThemeRStyleWithThemeId maps each one to a style constant
	 * below.
	 */
	public static final int THEME_ID_DEFAULT = 0;
	public static final int THEME_ID_TRANSPARENT = 1;
	public static final int THEME_ID_BLUE = 2;
	public static final int THEME_ID_NIGHT = 3;
	public static final int THEME_ID_RED = 4;
	public static final int THEME_ID_TRANSPARENT_BLUE = 5;

	public static final int THEME_R_STYLE_DEFAULT = R.style.DefaultTheme;
	public static final int THEME_R_STYLE_TRANSPARENT = R.style.TransparentTheme;
	public static final int THEME_R_STYLE_BLUE = R.style.BlueTheme;
	public static final int THEME_R_STYLE_NIGHT = R.style.NightTheme;
	public static final int THEME_R_STYLE_RED = R.style.RedTheme;
	public static final int THEME_R_STYLE_TRANSPARENT_BLUE = R.style.TransparentBlueTheme;

	/**
	 * A second registration under the same key replaces the first, and cleared references are
	 * pruned during notification.
	 */
	private static final Map<String, WeakReference<ThemeChangeInterface>> sChangeListeners = new HashMap<>();
	private static final Map<String, ThemeItem> sSceneThemeItems = new HashMap<>();
	/**
	 * Last non-night theme per scene; setThemeIdWithScene never puts THEME_ID_NIGHT here.
	 */
	private static final Map<String, ThemeItem> sSceneThemeItemsDay = new HashMap<>();

	/**
	 * Styles are recomputed from the stored ids rather than saved. A Throwable aborts loading
	 * quietly and can leave the day map empty while the current map is filled.
	 */
	public static void init() {
		try {
			Context context = NewsSDK.getContext();
			List<SceneThemeStatus.SceneThemePair> allSceneTheme = SceneThemeStatus
					.getAllSceneThemes(context);
			if (allSceneTheme != null && allSceneTheme.size() > 0) {
				for (SceneThemeStatus.SceneThemePair pair : allSceneTheme) {
					ThemeItem item = new ThemeItem(pair.themeId);
					sSceneThemeItems.put(pair.sceneKey, item);
				}
			}

			List<SceneThemeStatus.SceneThemePair> allDaySceneTheme = SceneThemeStatus
					.getAllDaySceneThemes(context);
			if (allDaySceneTheme != null && allDaySceneTheme.size() > 0) {
				for (SceneThemeStatus.SceneThemePair pair : allDaySceneTheme) {
					ThemeItem item = new ThemeItem(pair.themeId);
					sSceneThemeItemsDay.put(pair.sceneKey, item);
				}
			}
		} catch (Throwable e) {
		}
	}

	public static void uninit() {
	}

	public static void registerSceneThemeChange(int typeId, int subType, ThemeChangeInterface changeListener) {
		if (changeListener != null) {
			String uniqueKey = SceneKeyUtil.getSceneId(typeId, subType);
			sChangeListeners.put(uniqueKey, new WeakReference<>(changeListener));
		}
	}

	public static void registerSceneThemeChangeByChannel(int typeId, int subType, String channelId,
														 ThemeChangeInterface changeListener) {
		if (changeListener != null) {
			String uniqueKey = SceneKeyUtil.getChannelId(typeId, subType, channelId);
			sChangeListeners.put(uniqueKey, new WeakReference<>(changeListener));
		}
	}

	public static void registerSceneThemeChangeByUniqueid(int typeId, int subType, String uniqueid,
														  ThemeChangeInterface changeListener) {
		if (changeListener != null) {
			String uniqueKey = SceneKeyUtil.getSceneViewId(typeId, subType, uniqueid);
			sChangeListeners.put(uniqueKey, new WeakReference<>(changeListener));
		}
	}

	public static void registerSceneThemeChangeByUniqueidInDetail(int typeId, int subType, String uniqueid,
																  ThemeChangeInterface changeListener) {
		if (changeListener != null) {
			String uniqueKey = SceneKeyUtil.getSceneViewId(typeId, subType, uniqueid);
			// The _detail suffix keeps a detail-view listener from replacing the one registered by
			// registerSceneThemeChangeByUniqueid for the same id, while it keeps the shared
			// prefix.
			sChangeListeners.put(uniqueKey + "_detail", new WeakReference<>(changeListener));
		}
	}

	/**
	 * A negative themeId skips both maps, the notification and persistence. It is still passed to
	 * ApullThemeManager, which ignores it too.
	 */
	public static void setThemeIdWithScene(int typeId, int subType, int themeId) {
		// Memory is updated before notification, so listeners reading getThemeIdWithScene see the
		// new id; saving follows.
		if (themeId >= 0) {
			String scenekey = SceneKeyUtil.getSceneId(typeId, subType);
			ThemeItem themeItem = new ThemeItem(themeId);
			sSceneThemeItems.put(scenekey, themeItem);
			notifySceneThemeChange(typeId, subType, themeItem);
			SceneThemeStatus.setSceneTheme(NewsSDK.getContext(), scenekey, themeId);
		}

		// Night changes only the current map. After BLUE (2) and then NIGHT (3),
		// getThemeIdWithScene returns 3 while getDayThemeIdWithScene still returns 2.
		if (themeId >= 0 && themeId != THEME_ID_NIGHT) {
			String scenekey = SceneKeyUtil.getSceneId(typeId, subType);
			ThemeItem themeItem = new ThemeItem(themeId);
			sSceneThemeItemsDay.put(scenekey, themeItem);
			SceneThemeStatus.setDaySceneTheme(NewsSDK.getContext(), scenekey, themeId);
		}

		ApullThemeManager.setThemeIdWithScene(typeId, subType, themeId);
	}

	/**
	 * An unset scene falls back to THEME_ID_DEFAULT, so it looks the same as one set to 0.
	 */
	public static int getThemeIdWithScene(int typeId, int subType) {
		String uniqueKey = SceneKeyUtil.getSceneId(typeId, subType);
		ThemeItem themeItem = sSceneThemeItems.get(uniqueKey);
		if (themeItem != null) {
			return themeItem.themeId;
		}
		return THEME_ID_DEFAULT;
	}

	public static boolean inNightMode(int typeId, int subType) {
		return getThemeIdWithScene(typeId, subType) == THEME_ID_NIGHT;
	}

	/**
	 * Returns the style cached in ThemeItem, or the default style for an unset scene.
	 */
	public static int getThemeRStyleWithScene(int typeId, int subType) {
		String uniqueKey = SceneKeyUtil.getSceneId(typeId, subType);
		ThemeItem themeItem = sSceneThemeItems.get(uniqueKey);
		if (themeItem != null) {
			return themeItem.themeRStyle;
		}
		return THEME_R_STYLE_DEFAULT;
	}

	public static int getDayThemeIdWithScene(int typeId, int subType) {
		String uniqueKey = SceneKeyUtil.getSceneId(typeId, subType);
		ThemeItem themeItem = sSceneThemeItemsDay.get(uniqueKey);
		if (themeItem != null) {
			return themeItem.themeId;
		}
		return THEME_ID_DEFAULT;
	}

	/**
	 * Keys starting with the scene key receive the id and its style, and dead references are
	 * removed through the iterator. The monitor gets the id once after the loop, even when no
	 * listener matched.
	 */
	private static void notifySceneThemeChange(int typeId, int subType, ThemeItem themeItem) {
		String sceneKey = SceneKeyUtil.getSceneId(typeId, subType);
		Iterator<Map.Entry<String, WeakReference<ThemeChangeInterface>>> it = sChangeListeners.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, WeakReference<ThemeChangeInterface>> entry = it.next();
			String changeKey = entry.getKey();
			WeakReference<ThemeChangeInterface> changeRef = entry.getValue();
			if (!TextUtils.isEmpty(changeKey) && changeKey.startsWith(sceneKey)) {
				if (changeRef != null) {
					ThemeChangeInterface changeListener = changeRef.get();
					if (changeListener != null) {
						changeListener.onThemeChanged(themeItem.themeId, themeItem.themeRStyle);
					} else {
						it.remove();
					}
				} else {
					it.remove();
				}
			}
		}
		ThemeChangeMonitor changeMonitor = NewsSDK.getThemeChangeMonitor();
		if (changeMonitor != null) {
			changeMonitor.onSceneThemeChanged(typeId, subType, themeItem.themeId);
		}
	}

	/**
	 * An unknown non-negative id such as 6 falls through to the default style while ThemeItem
	 * keeps 6. getThemeIdWithScene then returns 6 alongside the default style.
	 */
	private static int getThemeRStyleWithThemeId(int themeId) {
		if (themeId == THEME_ID_TRANSPARENT) {
			return THEME_R_STYLE_TRANSPARENT;
		} else if (themeId == THEME_ID_BLUE) {
			return THEME_R_STYLE_BLUE;
		} else if (themeId == THEME_ID_NIGHT) {
			return THEME_R_STYLE_NIGHT;
		} else if (themeId == THEME_ID_RED) {
			return THEME_R_STYLE_RED;
		} else if (themeId == THEME_ID_TRANSPARENT_BLUE) {
			return THEME_R_STYLE_TRANSPARENT_BLUE;
		}
		return THEME_R_STYLE_DEFAULT;
	}

	public static class ThemeItem {
		public final int themeId;
		public final int themeRStyle;

		/**
		 * The style is resolved once here, so the item never changes after construction.
		 */
		public ThemeItem(int themeId) {
			this.themeId = themeId;
			this.themeRStyle = getThemeRStyleWithThemeId(themeId);
		}
	}
}
