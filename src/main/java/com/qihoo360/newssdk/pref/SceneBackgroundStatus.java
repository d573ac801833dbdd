/*
 * Keeps one background JSON string per scene in its own preferences file, with the scene id as the
 * key. It writes entries one at a time through PrefWrapper and reads the whole file back as
 * scene/background pairs.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 各场景的背景设置，键为场景 id，值为 BackgroundItem 的 JSON。
 */
public class SceneBackgroundStatus {

    /**
     * The file name is public, so other code can open the same preferences file directly.
     */
    public static final String XML = "newssdk_scene_background";

    /**
     * An immutable pair holding a scene key and its background JSON exactly as it was read from
     * the file.
     */
    public static class SceneBackgroundPair {
        public final String sceneKey;
        public final String backgroundStr;

        public SceneBackgroundPair(String sceneKey, String backgroundStr) {
            this.sceneKey = sceneKey;
            this.backgroundStr = backgroundStr;
        }
    }

    public static void setSceneBackground(Context context, String sceneKey, String backgroundJson) {
        PrefWrapper.setString(context, sceneKey, backgroundJson, XML);
    }

    public static List<SceneBackgroundPair> getAllSceneBackgrounds(Context context) {
        List<SceneBackgroundPair> list = new ArrayList<SceneBackgroundPair>();
        // Each stored key gives one pair, and the pairs come in the key set's order, which is not
        // sorted; if there is no Context the list is empty.
        for (String key : PrefWrapper.getKeys(context, XML)) {
            list.add(new SceneBackgroundPair(key, PrefWrapper.getString(context, key, "", XML)));
        }
        return list;
    }
}
