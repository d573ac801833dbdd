/*
 * Sends tab selection to every view registered for a scene. Distinct ids let several views listen
 * at once, reusing an id replaces the earlier view, and all views are held weakly.
 */
package com.qihoo360.newssdk.page.sync;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

/**
 * 频道切换通知该场景下登记的视图。
 */
public class TabStatusSync {

    private static final SyncRegistry<TabControlInterface> sRegistry = new SyncRegistry<TabControlInterface>();

    public static void register(int scene, int subscene, String id, TabControlInterface view) {
        sRegistry.register(SyncRegistry.key(scene, subscene, id), view);
    }

    public static void notifyOnTabSelected(int scene, int subscene, int position, String channel) {
        for (TabControlInterface v : sRegistry.matching(SceneKeyUtil.getSceneId(scene, subscene))) {
            v.onTabSelected(position, channel);
        }
    }
}
