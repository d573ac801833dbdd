/*
 * Tracks a theme id per scene in two static maps: the current theme and the last daytime
 * (non-night) theme. It also keeps weakly held listeners keyed by scene, channel or view.
 * setThemeIdWithScene updates both maps and pushes the new id and style resource to every listener
 * whose key starts with the scene key. Getters fall back to the default theme when a scene has no
 * entry. Each ApullThemeItem derives its style resource from its id.
 */
package com.qihoo360.newssdk.apull.control.display;

import android.text.TextUtils;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApullThemeManager {

    /**
     * Theme ids accepted by setThemeIdWithScene; getThemeRStyleWithThemeId maps each one to the
     * style resource below.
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

    public interface ApullThemeFilter {
        int fileter();
    }

    /**
     * Entries are copied as given, without checking the ids. An exception stops filling but keeps
     * the entries already added to either map.
     */
    public static void init(Map<String, Integer> themeIdMap, Map<String, Integer> dayThemeIdMap) {
        try {
            if( themeIdMap != null && !themeIdMap.isEmpty()) {
                for (Map.Entry<String, Integer> entry : themeIdMap.entrySet()) {
                    sSceneThemeItems.put(entry.getKey(), new ApullThemeItem(entry.getValue()));
                }
            }
            if( dayThemeIdMap != null && !dayThemeIdMap.isEmpty()) {
                for (Map.Entry<String, Integer> entry : dayThemeIdMap.entrySet()) {
                    sSceneThemeItemsDay.put(entry.getKey(), new ApullThemeItem(entry.getValue()));
                }
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    public static void uninit() {

    }

    /**
     * One listener per key: a later registration for the same key replaces the earlier one.
     */
    public static void registerSceneThemeChange(int sceneId, int subSceneId,
                                            com.qihoo360.newssdk.control.display.ThemeChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getSceneId(sceneId, subSceneId), new WeakReference<>(listener));
    }

    public static void registerSceneThemeChangeByChannel(int sceneId, int subSceneId, String channel,
                                                 com.qihoo360.newssdk.control.display.ThemeChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getChannelId(sceneId, subSceneId, channel), new WeakReference<>(listener));
    }

    public static void registerSceneThemeChangeByUniqueid(int sceneId, int subSceneId, String uniqueid,
                                                      com.qihoo360.newssdk.control.display.ThemeChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getSceneViewId(sceneId, subSceneId, uniqueid), new WeakReference<>(listener));
    }

    public static void registerSceneThemeChangeByUniqueidInDetail(int sceneId, int subSceneId, String uniqueid,
                                                                  com.qihoo360.newssdk.control.display.ThemeChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getSceneViewId(sceneId, subSceneId, uniqueid) + "_detail", new WeakReference<>(listener));
    }

    /**
     * Negative ids are ignored. Any other id becomes the current theme and is broadcast. The day
     * map skips THEME_ID_NIGHT, so it keeps the last non-night theme. For example, setting 2 and
     * then 3 leaves the current theme at 3 and the day theme at 2.
     */
    public static void setThemeIdWithScene(int sceneId, int subSceneId, int themeId){
        try {
            if(themeId >= 0){
                String key = SceneKeyUtil.getSceneId(sceneId, subSceneId);
                ApullThemeItem item = new ApullThemeItem(themeId);
                sSceneThemeItems.put(key, item);
                notifySceneThemeChange(sceneId, subSceneId, item);
            }

            if(themeId >= 0 && themeId != THEME_ID_NIGHT) {
                String key = SceneKeyUtil.getSceneId(sceneId, subSceneId);
                ApullThemeItem item = new ApullThemeItem(themeId);
                sSceneThemeItemsDay.put(key, item);
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    /**
     * Returns THEME_ID_DEFAULT (0) when the scene has no entry.
     */
    public static int getThemeIdWithScene(int sceneId, int subSceneId){
        int themeId = THEME_ID_DEFAULT;
        ApullThemeItem item = sSceneThemeItems.get(SceneKeyUtil.getSceneId(sceneId, subSceneId));
        if (item != null) {
            themeId = item.themeId;
        } else {
            // 如果这里为空 那么可能sdk没有初始化 这里给默认值
        }
        return themeId;
    }

    /**
     * True only when the scene's current theme id is THEME_ID_NIGHT.
     */
    public static boolean inNightMode(int sceneId, int subSceneId){
        int themeId = getThemeIdWithScene(sceneId, subSceneId);
        return themeId == THEME_ID_NIGHT;
    }

    /**
     * Returns the style stored with the item, which was resolved when the item was created, or the
     * default style when the scene has no entry.
     */
    public static int getThemeRStyleWithScene(int sceneId, int subSceneId){
        int themeRStyle = THEME_R_STYLE_DEFAULT;
        ApullThemeItem item = sSceneThemeItems.get(SceneKeyUtil.getSceneId(sceneId, subSceneId));
        if (item != null) {
            themeRStyle = item.themeRStyle;
        } else {
            // 如果这里为空 那么可能sdk没有初始化 这里给默认值
        }
        return themeRStyle;
    }

    /**
     * Reads the day map, which never holds THEME_ID_NIGHT after setThemeIdWithScene.
     */
    public static int getDayThemeIdWithScene(int sceneId, int subSceneId){
        int themeId = THEME_ID_DEFAULT;
        ApullThemeItem item = sSceneThemeItemsDay.get(SceneKeyUtil.getSceneId(sceneId, subSceneId));
        if (item != null) {
            themeId = item.themeId;
        } else {
            // 如果这里为空 那么可能sdk没有初始化 这里给默认值
        }
        return themeId;
    }

    /**
     * Only notifies; it does not store the item. Matching is by key prefix, and listeners that are
     * null or have been collected are removed through the iterator during the loop.
     */
    public static void notifySceneThemeChange(int sceneId, int subSceneId, ApullThemeItem item){
        String sceneKey = SceneKeyUtil.getSceneId(sceneId, subSceneId);
        Iterator<Map.Entry<String, WeakReference<com.qihoo360.newssdk.control.display.ThemeChangeInterface>>> it = sChangeListeners
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<com.qihoo360.newssdk.control.display.ThemeChangeInterface>> entry = it.next();
            String key = entry.getKey();
            WeakReference<com.qihoo360.newssdk.control.display.ThemeChangeInterface> value = entry.getValue();
            if (!TextUtils.isEmpty(key) && key.startsWith(sceneKey)) {
                if (value != null) {
                    com.qihoo360.newssdk.control.display.ThemeChangeInterface listener = value.get();
                    if (null != listener) {
                        listener.onThemeChanged(item.themeId, item.themeRStyle);
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        }
    }

    /**
     * Ids without a match, including THEME_ID_DEFAULT and values such as 7, fall through to the
     * default style.
     */
    private static int getThemeRStyleWithThemeId(int themeId){
        if(themeId == THEME_ID_TRANSPARENT){
            return THEME_R_STYLE_TRANSPARENT;
        } else if(themeId == THEME_ID_BLUE){
            return THEME_R_STYLE_BLUE;
        } else if(themeId == THEME_ID_NIGHT){
            return THEME_R_STYLE_NIGHT;
        } else if(themeId == THEME_ID_RED){
            return THEME_R_STYLE_RED;
        } else if(themeId == THEME_ID_TRANSPARENT_BLUE){
            return THEME_R_STYLE_TRANSPARENT_BLUE;
        }
        return THEME_R_STYLE_DEFAULT;
    }

    private static final Map<String, WeakReference<com.qihoo360.newssdk.control.display.ThemeChangeInterface>> sChangeListeners = new HashMap<>();
    private static final Map<String, ApullThemeItem> sSceneThemeItems = new HashMap<>();
    private static final Map<String, ApullThemeItem> sSceneThemeItemsDay = new HashMap<>();

    /**
     * Pairs a theme id with its style resource. The style is resolved once, in the constructor,
     * from the id.
     */
    public static class ApullThemeItem {

        public final int themeId;
        public final int themeRStyle;

        public ApullThemeItem(int themeId) {
            this.themeId = themeId;
            this.themeRStyle = getThemeRStyleWithThemeId(themeId);
        }
    }

}
