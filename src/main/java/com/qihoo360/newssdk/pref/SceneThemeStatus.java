/*
 * Stores an int theme id per scene key in two separate preferences files, one for the ordinary
 * theme and one for the day theme. Each file is written one key at a time, and either file can be
 * read back whole as scene/theme pairs through one shared loader.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 各场景的主题 id，键为场景 id；日间主题单独存放。
 */
public class SceneThemeStatus {

    public static final String XML = "newssdk_scene_theme";
    /**
     * Because this is a separate file, one scene key can hold a different theme id here than in
     * XML without either value overwriting the other.
     */
    public static final String XML_DAY = "newssdk_scene_theme_day";

    /**
     * An immutable pair holding a scene key and the theme id stored for it.
     */
    public static class SceneThemePair {
        public final String sceneKey;
        public final int themeId;

        public SceneThemePair(String sceneKey, int themeId) {
            this.sceneKey = sceneKey;
            this.themeId = themeId;
        }
    }

    public static void setSceneTheme(Context context, String sceneKey, int themeId) {
        PrefWrapper.setInt(context, sceneKey, themeId, XML);
    }

    public static void setDaySceneTheme(Context context, String sceneKey, int themeId) {
        PrefWrapper.setInt(context, sceneKey, themeId, XML_DAY);
    }

    public static List<SceneThemePair> getAllSceneThemes(Context context) {
        return getAll(context, XML);
    }

    public static List<SceneThemePair> getAllDaySceneThemes(Context context) {
        return getAll(context, XML_DAY);
    }

    /**
     * Lists every key in the given file with its int value. The order is that of the preferences
     * key set, and the list is empty when there is no Context.
     */
    private static List<SceneThemePair> getAll(Context context, String xml) {
        List<SceneThemePair> list = new ArrayList<SceneThemePair>();
        for (String key : PrefWrapper.getKeys(context, xml)) {
            // The default 0 only applies to a missing key. Values in these files must have been
            // written with setInt, because SharedPreferences does not convert between types.
            list.add(new SceneThemePair(key, PrefWrapper.getInt(context, key, 0, xml)));
        }
        return list;
    }
}
