/*
 * Keeps one background per scene (a color or an image path), holds it in memory, saves it as JSON
 * through SceneBackgroundStatus and pushes changes to listeners. init reloads the saved JSON into
 * sBackgroundItems. setBackground updates memory, notifies, then saves, while getBackground reads
 * memory only. Listeners are held weakly under string keys built by SceneKeyUtil. A scene change
 * reaches every listener whose key starts with that scene's key, and then the SDK-wide
 * BackgroundChangeMonitor.
 */
package com.qihoo360.newssdk.control.display;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.BackgroundChangeMonitor;
import com.qihoo360.newssdk.pref.SceneBackgroundStatus;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BackgroundManager {
    /**
     * Values for BackgroundItem.backgroundType; nothing here enforces them, since
     * createFromJsonString accepts any non-negative type.
     */
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_IMAGE_PATH = 1;

    /**
     * One listener per key: registering again under the same key replaces the earlier one. Cleared
     * references are pruned only when notifyBackgroundChange walks past them.
     */
    private static final Map<String, WeakReference<BackgroundChangeInterface>> sChangeListeners = new HashMap<>();
    /**
     * Maps a scene key to its current background. A missing key and a null value both read as no
     * background in getBackground.
     */
    private static final Map<String, BackgroundItem> sBackgroundItems = new HashMap<>();

    /**
     * Pairs with an empty scene key or background string are skipped. JSON that
     * createFromJsonString rejects is stored as null. Any Throwable silently ends the loop, and
     * entries added before it are kept.
     */
    public static void init() {
        try {
            Context context = NewsSDK.getContext();
            List<SceneBackgroundStatus.SceneBackgroundPair> allSceneBackground = SceneBackgroundStatus
                    .getAllSceneBackgrounds(context);
            if (allSceneBackground != null && allSceneBackground.size() > 0) {
                for (SceneBackgroundStatus.SceneBackgroundPair pair : allSceneBackground) {
                    if (!TextUtils.isEmpty(pair.sceneKey)) {
                        if (!TextUtils.isEmpty(pair.backgroundStr)) {
                            BackgroundItem item = BackgroundItem.createFromJsonString(pair.backgroundStr);
                            sBackgroundItems.put(pair.sceneKey, item);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void uninit() {
    }

    public static void registerBackgroundChange(int typeId, int subType, BackgroundChangeInterface changeListener) {
        if (changeListener != null) {
            String scenekey = SceneKeyUtil.getSceneId(typeId, subType);
            sChangeListeners.put(scenekey, new WeakReference<>(changeListener));
        }
    }

    public static void registerBackgroundChangeByChannel(int typeId, int subType, String channelId,
                                                         BackgroundChangeInterface changeListener) {
        if (changeListener != null) {
            String uniqueKey = SceneKeyUtil.getChannelId(typeId, subType, channelId);
            sChangeListeners.put(uniqueKey, new WeakReference<>(changeListener));
        }
    }

    public static void registerBackgroundChangeByUniqueid(int typeId, int subType, String uniqueid,
                                                          BackgroundChangeInterface changeListener) {
        if (changeListener != null) {
            String uniqueKey = SceneKeyUtil.getSceneViewId(typeId, subType, uniqueid);
            sChangeListeners.put(uniqueKey, new WeakReference<>(changeListener));
        }
    }

    public static void registerBackgroundChangeByUniqueidInDetail(int typeId, int subType, String uniqueid,
                                                                  BackgroundChangeInterface changeListener) {
        if (changeListener != null) {
            String uniqueKey = SceneKeyUtil.getSceneViewId(typeId, subType, uniqueid);
            // The _detail suffix gives a detail-view listener its own key, so it does not replace
            // the listener registered by registerBackgroundChangeByUniqueid for the same id. Both
            // keys still share the prefix that notification matches.
            sChangeListeners.put(uniqueKey + "_detail", new WeakReference<>(changeListener));
        }
    }

    /**
     * Memory is updated before notifying, so a listener that calls getBackground sees the new
     * value. Type and string are not checked here, but a negative type or an empty string reads
     * back as null after the next init.
     */
    public static void setBackground(int typeId, int subType, int backgroundType, String background) {
        String scenekey = SceneKeyUtil.getSceneId(typeId, subType);
        BackgroundItem backgroundItem = new BackgroundItem(backgroundType, background);
        sBackgroundItems.put(scenekey, backgroundItem);
        notifyBackgroundChange(typeId, subType, backgroundItem);
        SceneBackgroundStatus.setSceneBackground(NewsSDK.getContext(), scenekey, backgroundItem.toJsonString());
    }

    public static BackgroundItem getBackground(int typeId, int subType) {
        String scenekey = SceneKeyUtil.getSceneId(typeId, subType);
        return sBackgroundItems.get(scenekey);
    }


    /**
     * Removing through the iterator rather than the map avoids ConcurrentModificationException.
     * The monitor is called once after the loop, even when no listener matched.
     */
    private static void notifyBackgroundChange(int typeId, int subType, BackgroundItem backgroundItem) {
        String sceneKey = SceneKeyUtil.getSceneId(typeId, subType);
        Iterator<Map.Entry<String, WeakReference<BackgroundChangeInterface>>> it = sChangeListeners.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<BackgroundChangeInterface>> entry = it.next();
            String changeKey = entry.getKey();
            WeakReference<BackgroundChangeInterface> changeRef = entry.getValue();
            if (!TextUtils.isEmpty(changeKey) && changeKey.startsWith(sceneKey)) {
                if (changeRef != null) {
                    BackgroundChangeInterface changeListener = changeRef.get();
                    if (changeListener != null) {
                        changeListener.onBackgroundChanged(backgroundItem.backgroundType, backgroundItem.background);
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        }
        BackgroundChangeMonitor changeMonitor = NewsSDK.getBackgroundChangeMonitor();
        if (changeMonitor != null) {
            changeMonitor.onBackgroundChanged(typeId, subType, backgroundItem.backgroundType, backgroundItem.background);
        }
    }

    /**
     * Immutable pair whose background string is read according to backgroundType.
     */
    public static class BackgroundItem {
        public final int backgroundType;
        public final String background;

        public BackgroundItem(int backgroundType, String background) {
            this.backgroundType = backgroundType;
            this.background = background;
        }

        public String toJsonString() {
            JSONObject jo = toJson();
            if (jo != null) {
                return jo.toString();
            }
            return null;
        }

        /**
         * Uses the same two keys that createFromJsonString reads back.
         */
        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            JsonHelper.putIntJo(jo, "backgroundType", backgroundType);
            JsonHelper.putStringJo(jo, "background", background);
            return jo;
        }

        /**
         * A missing backgroundType reads as 0 (TYPE_COLOR), and a missing background reads as an
         * empty string, which is rejected. Malformed JSON throws inside the try and yields null.
         */
        public static BackgroundItem createFromJsonString(String jsonStr) {
            try {
                JSONObject jo = new JSONObject(jsonStr);
                int backgoundType = jo.optInt("backgroundType");
                String backgroundStr = jo.optString("background");
                if (backgoundType >= 0 && !TextUtils.isEmpty(backgroundStr)) {
                    return new BackgroundItem(backgoundType, backgroundStr);
                }
            } catch (Throwable ignore) {
            }
            return null;
        }
    }
}
