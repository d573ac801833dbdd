package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 各场景的背景设置，键为场景 id，值为 BackgroundItem 的 JSON。
 */
public class SceneBackgroundStatus {

    public static final String XML = "newssdk_scene_background";

    public static void setSceneBackground(Context context, String sceneKey, String backgroundJson) {
        PrefWrapper.setString(context, sceneKey, backgroundJson, XML);
    }

    public static String getSceneBackground(Context context, String sceneKey) {
        return PrefWrapper.getString(context, sceneKey, "", XML);
    }
}
