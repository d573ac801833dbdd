/*
 * Keeps a static map from scene key to background (a color or an image path) and a map of weakly
 * held listeners keyed by scene, channel or view. setBackground stores the new item and then
 * notifies every listener whose key starts with that scene's key. Stale listeners are pruned
 * during notification. init can preload backgrounds from JSON strings.
 */
package com.qihoo360.newssdk.apull.control.display;

import android.text.TextUtils;

import com.qihoo360.newssdk.control.display.BackgroundChangeInterface;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ApullBackgroundManager {

    /**
     * Each non-empty entry is parsed with createFromJsonString. An invalid value stores null under
     * its key, so getBackground later returns null for it. Any exception stops the loop but keeps
     * the entries already stored.
     */
    public static void init(Map<String, String> backgroundItemMapStr) {
        try {
            if (backgroundItemMapStr != null && backgroundItemMapStr.size() > 0) {
                Set<Map.Entry<String, String>> set = backgroundItemMapStr.entrySet();
                if (set != null) {
                    for (Map.Entry<String, String> entry : set) {
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                            sBackgroundItems.put(entry.getKey(), BackgroundItem.createFromJsonString(entry.getValue()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    public static void uninit() {

    }

    /**
     * One listener per key: registering again for the same scene replaces the earlier listener.
     * The WeakReference lets the listener be collected without unregistering.
     */
    public static void registerBackgroundChange(int sceneId, int subSceneId,
                                            BackgroundChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getSceneId(sceneId, subSceneId), new WeakReference<>(listener));
    }

    public static void registerBackgroundChangeByChannel(int sceneId, int subSceneId, String channel,
                                             BackgroundChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getChannelId(sceneId, subSceneId, channel), new WeakReference<>(listener));
    }

    public static void registerBackgroundChangeByUniqueid(int sceneId, int subSceneId, String uniqueid,
                                             BackgroundChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getSceneViewId(sceneId, subSceneId, uniqueid), new WeakReference<>(listener));
    }

    /**
     * The "_detail" suffix keeps a detail-view listener separate from the plain view listener with
     * the same unique id.
     */
    public static void registerBackgroundChangeByUniqueidInDetail(int sceneId, int subSceneId, String uniqueid,
                                                 BackgroundChangeInterface listener) {
        if (null != listener)
            sChangeListeners.put(SceneKeyUtil.getSceneViewId(sceneId, subSceneId, uniqueid) + "_detail", new WeakReference<>(listener));
    }

    /**
     * The store happens before the notify step, so listeners that call getBackground during the
     * callback already see the new item.
     */
    public static void setBackground(int sceneId, int subSceneId, int backgroundType, String background) {
        String key = SceneKeyUtil.getSceneId(sceneId, subSceneId);
        BackgroundItem backgroundItem = new BackgroundItem(backgroundType, background);
        sBackgroundItems.put(key, backgroundItem);
        notifyBackgroundChange(sceneId, subSceneId, backgroundItem);
    }

    /**
     * Returns null when nothing has been set for the scene.
     */
    public static BackgroundItem getBackground(int sceneId, int subSceneId) {
        return sBackgroundItems.get(SceneKeyUtil.getSceneId(sceneId, subSceneId));
    }


    /**
     * Matching is by prefix, so a listener whose key begins with the scene key is notified too.
     * Entries whose reference is null or cleared are removed through the iterator, which avoids
     * ConcurrentModificationException while iterating.
     */
    private static void notifyBackgroundChange(int sceneId, int subSceneId, BackgroundItem backgroundItem) {
        String sceneKey = SceneKeyUtil.getSceneId(sceneId, subSceneId);
        Iterator<Map.Entry<String, WeakReference<BackgroundChangeInterface>>> it = sChangeListeners
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<BackgroundChangeInterface>> entry = it.next();
            String key = entry.getKey();
            WeakReference<BackgroundChangeInterface> value = entry.getValue();
            if (!TextUtils.isEmpty(key) && key.startsWith(sceneKey)) {
                if (value != null) {
                    BackgroundChangeInterface listener = value.get();
                    if (null != listener) {
                        listener.onBackgroundChanged(backgroundItem.backgroundType, backgroundItem.background);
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
     * Values for backgroundType: 0 means background holds a color, 1 means it holds an image path.
     */
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_IMAGE_PATH = 1;

    private static final Map<String, WeakReference<BackgroundChangeInterface>> sChangeListeners = new HashMap<>();
    private static final Map<String, BackgroundItem> sBackgroundItems = new HashMap<>();

    /**
     * Immutable pair of type and value; toJson and createFromJsonString use the same
     * "backgroundType" and "background" keys.
     */
    public static class BackgroundItem {

        public final int backgroundType;
        public final String background;

        public BackgroundItem(int backgroundType, String background) {
            this.backgroundType = backgroundType;
            this.background = background;
        }

        public String toJsonString() {
            String str = null;
            JSONObject json = toJson();
            if(json != null) {
                str = json.toString();
            }
            return str;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            JsonHelper.putIntJo(jsonObject, "backgroundType", backgroundType);
            JsonHelper.putStringJo(jsonObject, "background", background);
            return jsonObject;
        }

        /**
         * Returns null on malformed JSON, a negative type, or an empty background. A missing
         * "backgroundType" reads as 0 (TYPE_COLOR), so {"background":"x"} gives a color item with
         * value "x".
         */
        public static BackgroundItem createFromJsonString(String jsonString) {
            BackgroundItem backgroundItem = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int backgroundType = jsonObject.optInt("backgroundType");
                String background = jsonObject.optString("background");
                if(backgroundType >= 0 && !TextUtils.isEmpty(background)) {
                    backgroundItem = new BackgroundItem(backgroundType, background);
                }
            } catch (Exception e) {
                // Nothing
            }
            return backgroundItem;
        }
    }

}
