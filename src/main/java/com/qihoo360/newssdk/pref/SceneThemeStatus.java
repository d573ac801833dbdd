package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 各场景的主题 id，日间主题单独存放。
 */
public class SceneThemeStatus {

    public static final String XML = "newssdk_scene_theme";
    public static final String XML_DAY = "newssdk_scene_theme_day";

    public static void setSceneTheme(Context context, String sceneKey, int themeId) {
        PrefWrapper.setInt(context, sceneKey, themeId, XML);
    }

    public static int getSceneTheme(Context context, String sceneKey, int defValue) {
        return PrefWrapper.getInt(context, sceneKey, defValue, XML);
    }

    public static void setDaySceneTheme(Context context, String sceneKey, int themeId) {
        PrefWrapper.setInt(context, sceneKey, themeId, XML_DAY);
    }

    public static int getDaySceneTheme(Context context, String sceneKey, int defValue) {
        return PrefWrapper.getInt(context, sceneKey, defValue, XML_DAY);
    }
}
